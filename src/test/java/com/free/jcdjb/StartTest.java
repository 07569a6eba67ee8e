package com.free.jcdjb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.free.jcdjb.ui.app.Start;
import com.free.jcdjb.ui.app.Target;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends AppTestBase {
    private Start startWithSwitch(String value) throws InterruptedException {
        stub.put("iframe", fields("objectId", Constant.LC_SWITCH_OBJID, "switch", value, "url", "http://127.0.0.1/page"));
        Start start = launch(Start.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> value.equals(ReflectionHelpers.getField(start, "switchValue")));
        // Runs posted and delayed main-looper tasks up to two seconds ahead, so the callers'
        // checks see what Start does after the value arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return start;
    }

    @Test
    public void switchOneOpensTargetWithTheUrl() throws InterruptedException {
        startWithSwitch("1");
        Intent intent = next();
        assertEquals(Target.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", intent.getStringExtra("url"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void afterTheDeadlineItStaysOnTheLoadingScreen() throws InterruptedException {
        startWithSwitch("0");
        assertNull(next());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void targetShowsThePageAtItsUrl() {
        Target target = launch(Target.class, new Intent().putExtra("url", "http://127.0.0.1/page"));
        // The WebView is taken as the first child of the content frame, so this cast holds only
        // while Target puts its page there.
        WebView page = (WebView) ((ViewGroup) target.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/page", shadowOf(page).getLastLoadedUrl());
    }
}
