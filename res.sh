#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aar, puts their classes into target/classes
# (on both class paths) and makes R for the app and every library with resources, with Debian's
# aapt, in the same run that makes target/jcdjb.ap_, the resources that Robolectric loads.
set -e
cd "$(dirname "$0")"
res=""
pkgs=""
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J target/generated-sources/r -F target/jcdjb.ap_
# aapt writes a Manifest.java for the <permission>: the project keeps its own com.free.jcdjb.Manifest.
find target/generated-sources/r -name Manifest.java -delete
