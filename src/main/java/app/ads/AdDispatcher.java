/*
 * One class carries many unrelated callback interfaces, and the kind field picks what the
 * switching methods do. c builds components for kinds 1, 8, 11 and 14, resolveEnvironment reads
 * device or app facts for 15 to 17, parseJson builds models for 0 and 2, invoke acts for 22, and
 * then(Object) switches on 12. Any other kind falls into that method's default branch. The
 * remaining methods ignore kind, including the Task continuation, which turns a failed task into
 * an I3.n_2.
 */
package app.ads;

import R3.q_2;

import X.O_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.creative.MediaFile;
import app.creative.TrackingEvent;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.firestore.FirestoreRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;
import com.unity3d.services.ads.token.INativeTokenGeneratorListener;
import com.unity3d.services.ads.token.InMemoryTokenStorage;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;

import f4.M_2;

import java.util.Set;

import k5.n0_2;
import k5.o0_2;

import n3.r_2;

import org.json.JSONObject;

public final class AdDispatcher implements n3.c_2, R3.n_2, OnSuccessListener, Continuation, T6.c_2, n0.e_2, SuccessContinuation, INativeTokenGeneratorListener, IInvocationCallbackInvoker, W2.g_2, a0.g_2 {
    // Selects which of the combined callbacks this instance carries out.
    public final int kind;

    /**
     * kind is stored once and never checked, so a value no switch lists takes the default branch
     * of each method.
     */
    public AdDispatcher(int kind) {
        this.kind = kind;
    }

    /**
     * Both arguments are ignored. Kind 29 appears in no case, so every switch on this instance
     * takes its default branch.
     */
    public AdDispatcher(f0.a_2 source, Exception error) {
        kind = 29;
    }

    @Override
    public void a(int i, String str) {
        int status = T6.d_2.e;
    }

    @Override
    public Object apply(Object obj) {
        return new f0.g_2((a0.o_2) obj);
    }

    /**
     * Each call returns a new one-element array holding a new r0.h.
     */
    @Override
    public final n0.c_2[] b() {
        r0.h[] result = new r0.h[1];
        result[0] = new r0.h();
        return result;
    }

    @Override
    public final Object c(r_2 container) {
        // Kinds 1, 8 and 14 hand the container to a registrar. Any kind other than 1, 8, 11 and 14
        // gets the AbtRegistrar result.
        switch (this.kind) {
            case 1:
                return FirestoreRegistrar.a(container);
            case 8:
                return FirebaseInstallationsRegistrar.a(container);
            case 11: {
                // Reads a set from the container keyed on the a4.a_2 class and pairs it with one
                // shared a4.c_2.
                Set versions = container.b(n3.p_2.a(a4.a_2.class));
                a4.c_2 registrar = a4.c_2.c;
                // The shared a4.c_2 is created lazily. The field is checked again under the class
                // lock so that two threads arriving together do not both create one.
                if (registrar == null) {
                    synchronized (a4.c_2.class) {
                        registrar = a4.c_2.c;
                        if (registrar == null) {
                            registrar = new a4.c_2(0);
                            a4.c_2.c = registrar;
                        }
                    }
                }
                return new a4.b_2(versions, registrar);
            }
            case 14:
                return RemoteConfigRegistrar.a(container);
            default:
                return AbtRegistrar.a(container);
        }
    }

    @Override
    public final void d(J3.e_2 errorCode) {
        String str = String.valueOf(errorCode);
    }

    public final String resolveEnvironment(Context context) {
        // Returns an empty string whenever the value cannot be found. Kind 15 gives the target
        // SDK, 16 the minimum SDK, 17 the device type, and any other kind a form of the
        // installer's package name.
        switch (this.kind) {
            case 15:
                ApplicationInfo targetSdkInfo = context.getApplicationInfo();
                return targetSdkInfo != null ? String.valueOf(targetSdkInfo.targetSdkVersion) : "";
            case 16:
                ApplicationInfo minSdkInfo = context.getApplicationInfo();
                return minSdkInfo != null ? String.valueOf(minSdkInfo.minSdkVersion) : "";
            case 17:
                int sdkInt = Build.VERSION.SDK_INT;
                PackageManager packageManager = context.getPackageManager();
                // The checks run in a fixed order, so a device reporting both the television and
                // watch features gives "tv".
                if (packageManager.hasSystemFeature("android.hardware.type.television")) {
                    return "tv";
                } else if (packageManager.hasSystemFeature("android.hardware.type.watch")) {
                    return "watch";
                } else if (packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                    return "auto";
                } else if (!(sdkInt >= 26) || !packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                    return "";
                }
                return "embedded";
            default:
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // The installer name can be null, in which case the result is an empty string.
                return installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
        }
    }

    public final Object parseJson(Object jsonObject) {
        // Kind 0 only casts its input to String. Kind 2 builds a MediaFile, and every other kind
        // builds a TrackingEvent.
        switch (this.kind) {
            case 0:
                return (String) jsonObject;
            case 2:
                JSONObject mediaJson = (JSONObject) jsonObject;
                MediaFile mediaFile = new MediaFile();
                mediaFile.type = (String) null;
                mediaFile.url = (String) null;
                mediaFile.bitrate = 0;
                mediaFile.width = 0;
                mediaFile.height = 0;
                mediaFile.type = M_2.k(mediaJson, "type", (String) null);
                mediaFile.url = M_2.k(mediaJson, "url", (String) null);
                // Each integer is read in its own try block, so a missing or non-numeric key
                // becomes 0 without affecting the others. For example, {"width":640} gives bitrate
                // 0, width 640 and height 0.
                int bitrate = 0;
                try {
                    bitrate = mediaJson.getInt("bitrate");
                } catch (Exception ignored) {

                }
                mediaFile.bitrate = bitrate;
                int width = 0;
                try {
                    width = mediaJson.getInt("width");
                } catch (Exception ignored) {

                }
                mediaFile.width = width;
                int height = 0;
                try {
                    height = mediaJson.getInt("height");
                } catch (Exception ignored) {

                }
                mediaFile.height = height;
                return mediaFile;
            default:
                JSONObject eventJson = (JSONObject) jsonObject;
                TrackingEvent trackingEvent = new TrackingEvent(0);
                trackingEvent.event = (String) null;
                trackingEvent.url = (String) null;
                trackingEvent.event = M_2.k(eventJson, "event", (String) null);
                // This key is the upper-case "URL", unlike the lower-case "url" used for media
                // files. When it is absent, the value falls back to the null set above.
                trackingEvent.url = M_2.k(eventJson, "URL", trackingEvent.url);
                return trackingEvent;
        }
    }

    @Override
    public final void invoke(Object obj) {
        // Only kind 22 does any work: it passes the target an e0.j_2 wrapping a new I0.c_2. The
        // other cases only cast and call getClass, so an argument of the wrong type throws
        // ClassCastException and a null argument throws NullPointerException.
        switch (this.kind) {
            case 22:
                O_2 target = (O_2) obj;
                I0.c_2 command = new I0.c_2(1);
                target.c(new e0.j_2(2, command, 1003));
                return;
            case 23:
                ((O_2) obj).getClass();
                return;
            case 25:
                ((f0.k_2) obj).getClass();
                return;
            case 26:
                ((f0.k_2) obj).getClass();
                return;
            case 27:
                ((f0.k_2) obj).getClass();
                return;
            case 28:
                ((f0.k_2) obj).getClass();
                return;
            default:
                ((f0.k_2) obj).getClass();
                return;
        }
    }

    @Override
    public final void invokeCallback(Invocation invocation) {
        SharedInstances.a(invocation);
    }

    @Override
    public final void onReady(String str) {
        InMemoryTokenStorage.a(str);
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public void onSuccess(Object obj) {
        // kind is ignored here, and every success result is cast to k5.e_2 before b is called on
        // it.
        k5.e_2 item = (k5.e_2) obj;
        item.b();
    }

    @Override // com.google.android.gms.tasks.SuccessContinuation
    public final Task then(Object obj) {
        // Both branches return a task already completed with null. They differ only in the cast,
        // so an input of the wrong type fails with ClassCastException.
        switch (this.kind) {
            case 12:
                c4.c_2 result = (c4.c_2) obj;
                return Tasks.forResult(null);
            default:
                c4.e_2 removeResult = (c4.e_2) obj;
                return Tasks.forResult(null);
        }
    }

    @Override
    public final Object then(Task task) throws Exception {
        // A successful task passes its result through unchanged.
        if (task.isSuccessful()) {
            return (Void) task.getResult();
        }
        Exception exception = task.getException();
        // Status-carrying exceptions are converted before being reported.
        if (exception instanceof n0_2) {
            exception = q_2.f(((n0_2) exception).a);
        } else if (exception instanceof o0_2) {
            exception = q_2.f(((o0_2) exception).a);
        }
        // An exception that is already an I3.n_2 is rethrown as it is, so it is never wrapped
        // twice.
        if (exception instanceof I3.n_2) {
            throw exception;
        }
        // Any other failure is wrapped with code UNKNOWN, keeping its message and the original as
        // the cause. A cancelled task has no exception, so it has no message either.
        throw new I3.n_2(exception != null ? exception.getMessage() : null, I3.m_2.UNKNOWN, exception);
    }
}
