/*
 * Checks whether the user is already signed in to Play Games and reports the answer to the runner
 * as async event maps. run builds a sign-in client, stores it on the shared User_login and starts
 * a task whose result is an AuthenticationResult; the kind 0 listener brings that task to
 * onAuthResult. On success, onAuthResult also requests the current player through a kind 1
 * listener, so onPlayerLoaded runs later and sends a second event carrying the player id.
 */
package com.jaldania.toysmaster;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.Player;
import com.google.android.gms.internal.games_v2.zzaw;
import com.google.android.gms.internal.games_v2.zzbc;
import com.google.android.gms.internal.games_v2.zzbe;
import com.google.android.gms.internal.games_v2.zzby;
import com.google.android.gms.internal.games_v2.zzcv;
import com.google.android.gms.internal.games_v2.zzdw;
import com.google.android.gms.tasks.Task;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.atomic.AtomicReference;

class StatusLoginTask implements Runnable {
    /**
     * Shared with the caller; run and both callbacks write its client, flags and uID.
     */
    final User_login userLogin;

    public StatusLoginTask(User_login user_login) {
        this.userLogin = user_login;
    }

    @Override
    public void run() {
        // Build the Play Games sign-in client; PlayGamesSdk must already be initialized
        AtomicReference<zzby> sdkRef = zzby.d;
        // checkState throws IllegalStateException while zzby.d is null, so run then stops before
        // any client, listener or event is created.
        Preconditions.checkState(sdkRef.get() != null,
                "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
        Preconditions.checkState(sdkRef.get() != null,
                "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
        zzbc internalClient = zzbe.a(sdkRef.get().a);
        Preconditions.checkState(sdkRef.get() != null,
                "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
        zzbe.a(sdkRef.get().a);
        userLogin.gamesSignInClient = new zzcv(internalClient);
        // Nothing is sent from run itself; the outcome reaches the runner only once onAuthResult
        // runs.
        userLogin.gamesSignInClient.a().addOnCompleteListener(new LoginTaskListener(this, 0));
    }

    void onAuthResult(Task task) {
        // Success needs a task that finished without error and a result whose field a is true; &&
        // stops early, so a failed task is never asked for its result.
        if (task.isSuccessful() &&((AuthenticationResult) task.getResult()).a) {
            userLogin.log("user is logined successful");
            userLogin.service_exist = true;
            // getFirstStatus is set on both branches, so it records only that a check finished,
            // not its outcome.
            userLogin.getFirstStatus = true;
            // Request the current player to report its id
            AtomicReference<zzby> sdkRef = zzby.d;
            Preconditions.checkState(sdkRef.get() != null,
                    "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
            Preconditions.checkState(sdkRef.get() != null,
                    "PlayGamesSdk has not been initialized. Ensure that PlayGamesSdk.initialize() has been called.");
            zzbc internalClient = zzbe.a(sdkRef.get().a);
            // The UserID event comes from onPlayerLoaded when this request completes, separately
            // from the StatusLogin event built below.
            internalClient.a(new zzaw(zzdw.a)).addOnCompleteListener(new LoginTaskListener(this, 1));
            // Each map carries id UserLogin and type StatusLogin, with status as a double: 1 here,
            // 0 in the failure branch.
            int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);
            RunnerJNILib.DsMapAddStringTs(dsMap, "id", "UserLogin");
            RunnerJNILib.DsMapAddStringTs(dsMap, "type", "StatusLogin");
            RunnerJNILib.DsMapAddDoubleTs(dsMap,"status", 1);
            RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, User_login.EVENT_OTHER_SOCIAL);
        } else {
            userLogin.log("user is not logined successful");
            userLogin.service_exist = false;
            userLogin.getFirstStatus = true;
            int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);
            RunnerJNILib.DsMapAddStringTs(dsMap, "id", "UserLogin");
            RunnerJNILib.DsMapAddStringTs(dsMap, "type", "StatusLogin");
            RunnerJNILib.DsMapAddDoubleTs(dsMap,"status", 0);
            RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, User_login.EVENT_OTHER_SOCIAL);
        }
    }

    void onPlayerLoaded(Task task) {
        // A failed load has no player to read, so no UserID event follows.
        if (!task.isSuccessful()) {
            return;
        }
        // uID keeps the value from r1; if the load fails it keeps its earlier value, which is
        // empty at start.
        userLogin.uID = ((Player) task.getResult()).r1();
        int dsMap = RunnerJNILib.jCreateDsMapTs(null,null,null);
        RunnerJNILib.DsMapAddStringTs(dsMap, "id", "UserLogin");
        RunnerJNILib.DsMapAddStringTs(dsMap, "type", "UserID");
        RunnerJNILib.DsMapAddStringTs(dsMap, "result", userLogin.uID);
        RunnerJNILib.CreateAsynEventWithDSMapTs(dsMap, User_login.EVENT_OTHER_SOCIAL);
    }
}
