/*
 * Robolectric tests of User_login's sign-in flow. Each launches RunnerActivity, calls userInit,
 * logIn or getStatusLogin, idles the main looper, then checks the UserLogin events, which all
 * carry event code 70. userInit must come first: calls made before it fail when their queued work
 * runs.
 */
package com.jaldania.toysmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.internal.games_v2.zzby;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private User_login userLogin;

    @Before
    public void setUp() {
        Engine.start();
        userLogin = Engine.extension(User_login.class);
    }

    /**
     * UserID events put the id under result; every other type puts a double status under status.
     */
    private static void assertEvent(String type, Object value, Map<String, Object> event) {
        assertEquals(70, event.get("event"));
        assertEquals(type, event.get("type"));
        assertEquals(value, event.get(type.equals("UserID") ? "result" : "status"));
    }

    @Test
    public void userInitInitialisesTheSdkAndReportsIt() {
        userLogin.userInit();
        Engine.idle();
        // Engine.start set zzby.d to null, so a non-null value shows that userInit set it.
        assertNotNull(zzby.d.get());
        List<Map<String, Object>> events = Engine.events("UserLogin");
        assertEquals(1, events.size());
        assertEvent("initialize", 1.0, events.get(0));
    }

    @Test
    public void statusWhileSignedOutIsZeroWithNoUserId() {
        userLogin.userInit();
        userLogin.getStatusLogin();
        Engine.idle();
        List<Map<String, Object>> events = Engine.events("UserLogin");
        assertEquals(2, events.size());
        // Event 0 is the initialize report; signed out, status is 0.0, service_exist is false and
        // uID is empty.
        assertEvent("StatusLogin", 0.0, events.get(1));
        assertFalse(userLogin.service_exist);
        assertEquals("", userLogin.uID);
    }

    @Test
    public void logInThenStatusReportsOneThenThePlayersId() {
        userLogin.userInit();
        // After logIn, status is 1.0 and a UserID event follows, carrying the same uID the
        // extension stores.
        userLogin.logIn();
        userLogin.getStatusLogin();
        Engine.idle();
        List<Map<String, Object>> events = Engine.events("UserLogin");
        assertEquals(3, events.size());
        assertEvent("StatusLogin", 1.0, events.get(1));
        assertFalse(userLogin.uID.isEmpty());
        assertEvent("UserID", userLogin.uID, events.get(2));
    }

    @Test
    public void aFailedPlayerLoadSendsNoUserId() {
        // Completes a LoginTaskListener of kind 1 directly with a failed task; this sends no event
        // and leaves uID empty.
        new LoginTaskListener(new StatusLoginTask(userLogin), 1).onComplete(Task.forException(new Exception("timeout")));
        assertEquals(0, Engine.events("UserLogin").size());
        assertEquals("", userLogin.uID);
    }

    @Test
    public void logInOrStatusBeforeUserInitIsRefused() {
        userLogin.logIn();
        // The refusal surfaces when idle runs the queued work, as the SDK's IllegalStateException.
        IllegalStateException refused = assertThrows(IllegalStateException.class, Engine::idle);
        assertEquals("PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.",
                refused.getMessage());
        userLogin.getStatusLogin();
        assertThrows(IllegalStateException.class, Engine::idle);
        assertEquals(0, Engine.events("UserLogin").size());
    }
}
