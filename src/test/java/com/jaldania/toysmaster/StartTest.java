/*
 * Robolectric test of launch: Engine.start takes RunnerActivity through its lifecycle, then the
 * test checks CurrentActivity, the extension order, that analytics accepts an event, and that each
 * resume sends one afterResume.
 */
package com.jaldania.toysmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchInitialisesBothExtensionsAndEachResumeSendsAfterResume() {
        ActivityController<RunnerActivity> controller = Engine.start();
        RunnerActivity activity = controller.get();

        assertSame(activity, RunnerActivity.CurrentActivity);
        // Index order matters because Init, resume and pause reach the extensions in this order.
        assertTrue(activity.extensions[0] instanceof gme_firebase);
        assertTrue(activity.extensions[1] instanceof User_login);
        // gme_firebase's Init set up analytics, so an event goes through.
        Engine.extension(gme_firebase.class).AnalyticsEvent("started");
        List<String> events = FirebaseAnalytics.getInstance(activity).eventNames;
        assertEquals("started", events.get(events.size() - 1));

        // Launch's own resume sent the first afterResume; pausing and resuming adds a second,
        // which carries event code 70.
        assertEquals(1, Engine.events("afterResume").size());
        controller.pause().resume();
        assertEquals(2, Engine.events("afterResume").size());
        assertEquals(70, Engine.events("afterResume").get(1).get("event"));
    }
}
