package com.free.jcdjb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.LeanCloudStub;

/**
 * Starts the app in its host here (README): the LeanCloud stand-in with the rows of -Drows=FILE,
 * then the launcher activity that the manifest names, and reports the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String port = String.valueOf(URI.create(Constant.LC_SERVER_URL).getPort());
        String rows = System.getProperty("rows");
        LeanCloudStub.main(rows == null ? new String[] {port} : new String[] {port, rows});

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> type = Class.forName(launcher.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(type.asSubclass(Activity.class), launcher).setup().get();
        for (int i = 0; i < 100; i++) { // the SDK's answer comes back on the main looper
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            System.out.println("The app shows " + type.getSimpleName() + ", loading dialog showing: "
                    + ShadowDialog.getLatestDialog().isShowing());
        } else {
            System.out.println("The app shows " + next.getComponent().getShortClassName()
                    + (next.hasExtra("url") ? " with url " + next.getStringExtra("url") : ""));
        }
    }
}
