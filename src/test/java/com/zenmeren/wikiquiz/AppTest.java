/*
 * Gives every test a fresh server seeded from stubs/seed.json. Its base URL is set as the
 * wikiquiz.base_url system property before each test. The helpers drive Robolectric's main looper:
 * await polls a condition while idling it, and the dialog and activity helpers build on await to
 * read dialog messages and to launch the activities the app starts.
 */
package com.zenmeren.wikiquiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenmeren.wikiquiz.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: the app in Robolectric against the stand-in server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static so the static helpers and subclasses reach the server of the running test; it is
     * replaced before each test.
     */
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start("stubs/seed.json");
        System.setProperty("wikiquiz.base_url", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (replies arrive from other threads).
     */
    protected static void await(BooleanSupplier condition) {
        // Gives up after ten seconds with a failed assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs work posted to the main thread, such as reply callbacks, and the short
            // sleep gives other threads time to deliver.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle runs any work queued by the step that made the condition true.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The message of the newest dialog once one showing a message is up.
     */
    protected static String dialogMessage() {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A progress dialog shown while a request runs does not count.
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog);
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits for the activity to start another one, and launches it.
     */
    protected static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
        // peek leaves the intent queued, so next can still take it.
        await(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /**
     * The next activity the app started, launched.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
