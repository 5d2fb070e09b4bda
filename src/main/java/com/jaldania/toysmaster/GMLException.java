package com.jaldania.toysmaster;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * An error that the game reports on purpose through the crash reports.
 */
public class GMLException extends RuntimeException {
    public GMLException(String message) {
        super(message);
    }

    /**
     * A fatal error is thrown and ends the app; any other is recorded as a non-fatal report.
     */
    public static void showErrorText(boolean fatal) {
        GMLException error = new GMLException(fatal ? "Fatal error from GML" : "Non-fatal error from GML");
        if (fatal) {
            throw error;
        }
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
