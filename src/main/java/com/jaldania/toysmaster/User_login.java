/*
 * Gives the runner Play Games setup, explicit sign-in and sign-in status checks, each posted to
 * RunnerActivity.ViewHandler so the work runs on that handler's thread. userInit calls zzby.a with
 * the current activity and then reports status 1. logIn and getStatusLogin both need zzby.d to be
 * non-null, which their checkState calls enforce. logIn builds a client and calls b on it without
 * reporting anything, while getStatusLogin hands the check to StatusLoginTask, which fills the
 * public fields.
 */
package com.jaldania.toysmaster;

import util.Logs;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.internal.games_v2.zzbc;
import com.google.android.gms.internal.games_v2.zzbe;
import com.google.android.gms.internal.games_v2.zzby;
import com.google.android.gms.internal.games_v2.zzcv;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.atomic.AtomicReference;

public class User_login extends RunnerSocial {
    /**
     * Replaced by every logIn and every status check that passes its checks; null until one of
     * them does.
     */
    public GamesSignInClient gamesSignInClient;
    public String uID = "";
    /**
     * Holds the outcome of the latest status check; false before any check completes.
     */
    public boolean service_exist = false;
    /**
     * Turns true after the first status check finishes, whatever its result, and nothing here
     * resets it.
     */
    public boolean getFirstStatus = false;
    /**
     * Async event type for every map sent from here and from StatusLoginTask.
     */
    static final int EVENT_OTHER_SOCIAL = 70;
    private static final String TAG = "yoyo";

    public void log(String message) {
        Logs.logTagged("UserLogin: ", message, TAG);
    }
    public void logIn() {
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                log("show login dialog");
                // Build the Play Games sign-in client; PlayGamesSdk must already be initialized
                AtomicReference<zzby> sdkRef = zzby.d;
                Preconditions.checkState(sdkRef.get() != null,
                        "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                Preconditions.checkState(sdkRef.get() != null,
                        "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                zzbc internalClient = zzbe.a(sdkRef.get().a);
                Preconditions.checkState(sdkRef.get() != null,
                        "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
                zzbe.a(sdkRef.get().a);
                gamesSignInClient = new zzcv(internalClient);
                // b is called on the new client with no listener, so no async event reports how
                // this attempt ends.
                gamesSignInClient.b();

            }
        });
    }
    public void userInit() {
        RunnerActivity.ViewHandler.post(new Runnable() {
            public void run() {
                log("start initialize");
                zzby.a(RunnerActivity.CurrentActivity);
                int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);
                RunnerJNILib.DsMapAddStringTs(dsMap, "id", "UserLogin");
                RunnerJNILib.DsMapAddStringTs(dsMap, "type", "initialize");
                // Status is always 1, because the map is built only after zzby.a returns and its
                // outcome is not checked; an exception from zzby.a ends the runnable before any
                // event is sent.
                RunnerJNILib.DsMapAddDoubleTs(dsMap,"status", 1);
                RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, EVENT_OTHER_SOCIAL);
                log("finish initialize");
            }
        });

    }
    public void getStatusLogin() {
        // Returns at once; the check runs later on the handler and answers only through async
        // events.
        RunnerActivity.ViewHandler.post(new StatusLoginTask(this));
    }
}
