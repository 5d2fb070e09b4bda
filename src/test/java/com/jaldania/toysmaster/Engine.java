package com.jaldania.toysmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.internal.games_v2.zzby;
import com.yoyogames.runner.RunnerJNILib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Does the engine's part for the tests and the example: starts the game, runs its queue, answers dialogs. */
public final class Engine {
    private Engine() {
    }

    /** Launches RunnerActivity as Android does, with nothing received and the games SDK not yet initialised. */
    public static ActivityController<RunnerActivity> start() {
        RunnerJNILib.received.clear();
        zzby.d.set(null);
        return Robolectric.buildActivity(RunnerActivity.class).setup();
    }

    public static <T extends RunnerSocial> T extension(Class<T> type) {
        for (RunnerSocial extension : RunnerActivity.CurrentActivity.extensions) {
            if (type.isInstance(extension)) {
                return type.cast(extension);
            }
        }
        throw new IllegalArgumentException("No extension " + type.getSimpleName());
    }

    /** Runs what is queued on the main thread, as the app's looper would. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types each text into the showing dialog's fields in order, then presses the button labelled so. */
    public static void press(String label, String... typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        collectFields(dialog.getWindow().getDecorView(), fields);
        for (int i = 0; i < typed.length; i++) {
            fields.get(i).setText(typed[i]);
        }
        for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
            Button button = dialog.getButton(which);
            if (button != null && label.contentEquals(button.getText())) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new IllegalArgumentException("The dialog has no button " + label);
    }

    /** The async events the engine received with the given id, in order. */
    public static List<Map<String, Object>> events(String id) {
        List<Map<String, Object>> events = new ArrayList<>();
        synchronized (RunnerJNILib.received) {
            for (Map<String, Object> item : RunnerJNILib.received) {
                if (id.equals(item.get("id"))) {
                    events.add(item);
                }
            }
        }
        return events;
    }

    public static Map<String, Object> last() {
        return RunnerJNILib.received.get(RunnerJNILib.received.size() - 1);
    }

    private static void collectFields(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFields(group.getChildAt(i), fields);
            }
        }
    }
}
