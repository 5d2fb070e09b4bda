/*
 * Entry activity for the game. onCreate fills the static fields with this instance, a main-looper
 * Handler and the runner context, then builds the extensions and calls Init on each in array
 * order. onResume and onPause forward to every extension after the superclass call.
 * setupUiVisibility applies UIVisibilityFlags to the window's decor view.
 */
package com.jaldania.toysmaster;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

/**
 * The game's activity. It creates the two extensions the engine calls, and holds the static
 * state that the runner's tasks and listeners read and write.
 */
public class RunnerActivity extends Activity {
    public static RunnerActivity CurrentActivity;
    public static Handler ViewHandler;
    public static String InputStringResult;
    public static int ShowQuestionYesNo;
    public static int UIVisibilityFlags;

    private static final long UI_VISIBILITY_DELAY_MS = 500;

    public RunnerSocial[] extensions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are assigned before the extensions are built, so they are already set when each
        // Init runs.
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
        RunnerJNILib.ms_context = this;
        extensions = new RunnerSocial[] { new gme_firebase(), new User_login() };
        for (RunnerSocial extension : extensions) {
            extension.Init();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (RunnerSocial extension : extensions) {
            extension.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (RunnerSocial extension : extensions) {
            extension.onPause();
        }
    }

    public void setupUiVisibility() {
        getWindow().getDecorView().setSystemUiVisibility(UIVisibilityFlags);
    }

    /**
     * UIVisibilityFlags is read only when the delayed run fires, 500 ms later, so a change made in
     * between is what gets applied.
     */
    public void setupUiVisibilityDelayed() {
        ViewHandler.postDelayed(new Runnable() {
            public void run() {
                setupUiVisibility();
            }
        }, UI_VISIBILITY_DELAY_MS);
    }
}
