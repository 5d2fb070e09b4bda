/*
 * Robolectric tests of gme_firebase, called the way the engine calls it. setUp launches
 * RunnerActivity through Engine.start and takes the extension; each test calls its public methods,
 * then Engine.idle drains the main looper so async results land in RunnerJNILib.received.
 * Analytics and Crashlytics are checked through the lists these classes expose here, Remote Config
 * through a JSON file named by SERVER_FILE_PROPERTY, and cloud save through Firestore events and
 * the "Firestore" shared preferences. tearDown clears that property and cancels any retry timer so
 * that neither carries into the next test.
 */
package com.jaldania.toysmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yoyogames.runner.RunnerJNILib;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {
    private RunnerActivity activity;
    private gme_firebase firebase;

    @Before
    public void setUp() {
        activity = Engine.start().get();
        firebase = Engine.extension(gme_firebase.class);
    }

    @After
    public void tearDown() {
        System.clearProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY);
        // time is set when a fetch fails; cancelling it keeps the retry from firing after this
        // test.
        if (firebase.time != null) {
            firebase.time.cancel();
        }
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Store events carry the operation in type and a double status: 1 on success, -1 for a missing
     * document.
     */
    private static void assertStore(String type, double status, Map<String, Object> event) {
        assertEquals(type, event.get("type"));
        assertEquals(status, event.get("status"));
    }

    @Test
    public void analyticsLogsEventsPairsAndUserProperties() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        // The pairs are comma-separated: item=car and price=3 become string params, and the
        // unpaired trailing odd is dropped, leaving 2 entries.
        firebase.AnalyticsEvent("purchase", "item,car,price,3,odd");
        assertEquals("purchase", last(analytics.eventNames));
        Bundle params = last(analytics.eventParams);
        assertEquals(2, params.size());
        assertEquals("car", params.getString("item"));
        assertEquals("3", params.getString("price"));

        firebase.AnalyticsEvent("level up");
        assertEquals("level_up", last(analytics.eventNames));

        firebase.AnalyticsSetUserProperty("tier", "gold");
        assertEquals("gold", analytics.userProperties.get("tier"));
    }

    @Test
    public void cloudSaveWritesReadsAndClears() {
        firebase.dataBaseInit("player-" + UUID.randomUUID());
        // Idling after each call delivers its result before the next call, so the events arrive as
        // write, read, clear, read.
        firebase.write_dataBase("{\"toys\":3}");
        Engine.idle();
        firebase.read_dataBase();
        Engine.idle();
        assertEquals("{\"toys\":3}", firebase.get_lastData());
        firebase.clear_dataBase();
        Engine.idle();
        firebase.read_dataBase();
        Engine.idle();

        List<Map<String, Object>> events = Engine.events("Firestore");
        assertEquals(4, events.size());
        assertStore("write", 1, events.get(0));
        assertStore("read", 1, events.get(1));
        assertEquals("{\"toys\":3}", events.get(1).get("result"));
        assertStore("clear", 1, events.get(2));
        // After clear, a read returns the text clearData, and that same text is what the
        // "Firestore" preferences cache under lastData.
        assertEquals("clearData", events.get(3).get("result"));
        assertEquals("clearData", activity.getSharedPreferences("Firestore", Context.MODE_PRIVATE).getString("lastData", null));
    }

    @Test
    public void readingAMissingDocumentGivesMinusOneAndKeepsTheCachedCopy() {
        // commit writes at once, so the cached copy is in place before any call below.
        activity.getSharedPreferences("Firestore", Context.MODE_PRIVATE).edit().putString("lastData", "{\"cached\":1}").commit();
        firebase.dataBaseInit("nobody-" + UUID.randomUUID());
        firebase.read_dataBase();
        Engine.idle();
        Map<String, Object> event = last(Engine.events("Firestore"));
        assertStore("read", -1, event);
        assertEquals("", event.get("result"));
        // A missing document reports -1 with an empty result and leaves the cached text in
        // get_lastData.
        assertEquals("{\"cached\":1}", firebase.get_lastData());
    }

    @Test
    public void cloudSaveWithoutUserIdSendsNothing() {
        // An empty user id makes write, read and clear send no Firestore event.
        firebase.dataBaseInit("");
        firebase.write_dataBase("{}");
        firebase.read_dataBase();
        firebase.clear_dataBase();
        Engine.idle();
        assertEquals(0, Engine.events("Firestore").size());
    }

    @Test
    public void remoteConfigFetchesActivatesAndFallsBackToDefaults() throws Exception {
        File server = File.createTempFile("remote", ".json");
        server.deleteOnExit();
        Files.write(server.toPath(), "{\"rc_sale\":true,\"rc_coins\":25.5,\"rc_motd\":\"Remote hello\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_FILE_PROPERTY, server.getPath());

        // Defaults are semicolon-separated key;value pairs; rc_odd has no value and reads back as
        // an empty string. The second call sends no second fetch event and does not replace
        // rc_local.
        firebase.Init_with_block("rc_sale;false;rc_coins;1;rc_local;kept;rc_odd", 1);
        firebase.Init_with_block("rc_local;second", 1);
        Engine.idle();
        List<Map<String, Object>> events = Engine.events("remote_config");
        assertEquals(1, events.size());
        assertEquals(1.0, events.get(0).get("fetch"));
        // Fetched values win over defaults (true gives 1.0, coins gives 25.5), while rc_local,
        // absent from the file, keeps its default.
        assertEquals(1.0, firebase.getRemoteBool("rc_sale"), 0);
        assertEquals(25.5, firebase.getRemoteDouble("rc_coins"), 0);
        assertEquals("Remote hello", firebase.getRemoteString("rc_motd"));
        assertEquals("kept", firebase.getRemoteString("rc_local"));
        assertEquals("", firebase.getRemoteString("rc_odd"));
    }

    @Test
    public void failedFetchReportsZeroAndSetsTheRetryTimer() {
        // No server file is set, so the fetch fails: 0.0 is reported, the retry timer exists and
        // the default is still served, with "default" read as a bool giving 0.0.
        firebase.Init_with_block("rc_offline;default", 1);
        Engine.idle();
        assertEquals(0.0, last(Engine.events("remote_config")).get("fetch"));
        assertNotNull(firebase.time);
        assertEquals("default", firebase.getRemoteString("rc_offline"));
        assertEquals(0.0, firebase.getRemoteBool("rc_offline"), 0);
    }

    @Test
    public void crashReportsLogMessagesAndRecordOrThrowErrors() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        firebase.CrashReport_putMessage("reached level 3");
        assertEquals("GML: reached level 3", last(crashlytics.logs));

        int recorded = crashlytics.recorded.size();
        // 0 records a non-fatal GMLException; 1 throws instead, so the recorded count stays one
        // above where it started.
        firebase.CrashReport_showError(0);
        assertEquals(recorded + 1, crashlytics.recorded.size());
        assertTrue(last(crashlytics.recorded) instanceof GMLException);

        assertThrows(GMLException.class, () -> firebase.CrashReport_showError(1));
        assertEquals(recorded + 1, crashlytics.recorded.size());
    }

    @Test
    public void afterResumeIsSentOnlyWithACurrentActivity() {
        // Launch already sent one afterResume, so received is cleared first; with CurrentActivity
        // null, onResume sends none.
        RunnerJNILib.received.clear();
        firebase.onResume();
        assertEquals(1, Engine.events("afterResume").size());
        RunnerActivity.CurrentActivity = null;
        firebase.onResume();
        assertEquals(1, Engine.events("afterResume").size());
    }

    @Test
    public void jsonHelpersConvertBothWaysAndRefuseMalformedJson() throws Exception {
        // A whole JSON number comes back as Integer 3, and malformed text gives null rather than
        // an exception.
        Map<String, Object> map = gme_firebase.jsonToMap("{\"toys\":3,\"name\":\"car\"}");
        assertEquals(3, map.get("toys"));
        assertEquals("car", map.get("name"));
        assertNull(gme_firebase.jsonToMap("{not json"));

        JSONObject written = new JSONObject(firebase.mapToString(map));
        assertEquals(3, written.getInt("toys"));
        assertEquals("car", written.getString("name"));
        assertFalse(written.has("other"));
    }
}
