/*
 * Base for the Robolectric tests: each test runs the real application with the LeanCloud SDK
 * pointed at a LeanCloudStub HTTP server listening on the port of Constant.LC_SERVER_URL. setUpApp
 * starts that server on first use, takes the app instance and ends any SDK session. Seeding
 * helpers write rows straight into the stub, while UI helpers launch activities, type, click and
 * idle the main looper. SDK replies arrive off the main thread, so checks on them go through
 * await, which alternates idling and short sleeps until a condition holds.
 */
package com.free.jcdjb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.LeanCloudStub;

/** Runs the app as its manifest joins it, against the LeanCloud stand-in at Constant.LC_SERVER_URL. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so the server started by the first test is reused by later ones and the rows they
     * seed stay on it.
     */
    static LeanCloudStub stub;
    /**
     * Only feeds newUser's names; counting never resets within a run.
     */
    static int users;
    protected MyLeanCloudApp app;

    @Before
    public void setUpApp() {
        if (stub == null) {
            stub = LeanCloudStub.start(URI.create(Constant.LC_SERVER_URL).getPort());
        }
        app = (MyLeanCloudApp) RuntimeEnvironment.getApplication();
        // Logging out each time keeps a session from a previous test from leaking into this one.
        AVUser.logOut();
    }

    /** Idles the main looper until the SDK's answers make the condition true. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, so roughly five seconds plus idle time before
        // giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // One last check, so a condition met on the final sleep still passes; otherwise it fails
        // with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    interface Steps {
        void run() throws InterruptedException;
    }

    /**
     * Runs the steps while the stand-in's port answers every call with HTTP 503 and an error body
     * without a message; then a new, empty stand-in serves.
     */
    static void whileServerFails(Steps steps) throws IOException, InterruptedException {
        int port = stub.port();
        stub.stop();
        HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        down.createContext("/", exchange -> {
            // The length 2 matches the two bytes of "{}", the error body with no message.
            exchange.sendResponseHeaders(503, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        down.start();
        try {
            steps.run();
        } finally {
            down.stop(0);
            // The restarted stub is empty, so rows seeded before the failure are gone afterwards.
            stub = LeanCloudStub.start(port);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new user on the server, password "password1"; returns the name. */
    static String newUser() {
        // For example the third call at a given nanoTime gives "user3_" plus that number, unique
        // across tests.
        String name = "user" + (++users) + "_" + System.nanoTime();
        stub.put("_User", fields("username", name, "password", "password1"));
        return name;
    }

    /** Logs in through the SDK and sets the app's flag, as Login does. */
    AVUser logIn(String name) throws InterruptedException {
        // subscribe only starts the login; await polls until the SDK reports this user as current.
        AVUser.logIn(name, "password1").subscribe();
        await(() -> AVUser.getCurrentUser() != null && name.equals(AVUser.getCurrentUser().getUsername()));
        // The SDK login alone does not touch the app's flag, so it is set here the way the screens
        // expect.
        app.setNum(Constant.LOGIN);
        return AVUser.getCurrentUser();
    }

    static Map<String, Object> fields(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // A null value drops its pair, so fields("a", 1, "b", null) gives {a=1}; an odd count
            // of arguments reads past the end and throws.
            if (keyValues[i + 1] != null) {
                map.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return map;
    }

    /** An "alliance" record; shared null leaves the field out. */
    static String record(String username, String dataType, String shared, String date, String tag) {
        // Returns the id from stub.put, which tests pass on as the "objectId" extra; type and
        // content are always "t" and "c".
        return stub.put("alliance", fields("username", username, "dataType", dataType, "shared", shared,
                "date", date, "tag", tag, "type", "t", "content", "c"));
    }

    <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start, resume and visible; the idle then
        // runs work it posted.
        T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        idle();
        return activity;
    }

    <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent());
    }

    Intent next() {
        // Pops the next started intent, or null when the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    void awaitToast(int id) throws InterruptedException {
        await(() -> app.getString(id).equals(toast()));
    }

    /** The row the list's adapter binds at the position. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is created and bound for each call instead of using a laid-out child, so
        // any position can be read, off screen or not.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
