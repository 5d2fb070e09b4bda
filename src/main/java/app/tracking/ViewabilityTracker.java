package app.tracking;

import app.display.ScreenUtils;
import app.geometry.ScreenSize;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

/**
 * Prüft ob View auf Bildschirm sichtbar ist und triggert Callback.
 */
public final class ViewabilityTracker {

    /**
     * Counters are shorts, so they wrap past 32767; each startTracking call resets them.
     */
    public short viewCount = 0;
    public short consecutiveCount = 0;

    public Handler handler = null;
    public Runnable checkTask = null;

    public ViewabilityTracker() {}

    /**
     * Prüft ob View sichtbar ist.
     * Vergleicht das Rechteck der View mit dem ihres Parents und der Bildschirmgröße.
     */
    public static boolean isViewable(ViewGroup view) {
        boolean viewable = false;
        // A view without a View parent is never viewable.
        if (view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            int[] rootLocation = new int[2];
            Rect rootRect = new Rect(0, 0, 0, 0);
            try {
                view.getLocationInWindow(rootLocation);
                rootRect = new Rect(rootLocation[0], rootLocation[1], view.getWidth(), view.getHeight());
            } catch (Exception ignored) {}

            int[] parentLocation = new int[2];
            Rect parentRect = new Rect(0, 0, 0, 0);
            try {
                parent.getLocationInWindow(parentLocation);
                parentRect = new Rect(parentLocation[0], parentLocation[1], parent.getWidth(), parent.getHeight());
            } catch (Exception ignored) {}

            // The view's context is the Activity or wraps it (a theme wrapper, say); anything else
            // throws at this cast.
            Context context = view.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            Activity activity = (Activity) context;
            Rect actRect = new Rect(0, 0, 0, 0);
            try {
                ScreenSize screenPoint = ScreenUtils.getScreenSize(activity);
                actRect = new Rect(0, 0, screenPoint.width, screenPoint.height);
            }
            catch (Exception ignored) {}

            // A failed lookup above leaves its rect at 0,0,0,0 and feeds it into these checks.
            if (ScreenUtils.isVisibleIn(rootRect, parentRect) && ScreenUtils.isVisibleIn(rootRect, actRect)) {
                viewable = true;
            }
        }
        return viewable;
    }

    /**
     * Setzt Viewability-Prüfung mit Mindest-Anzahl auf.
     */
    public final void startTracking(ViewGroup view, int requiredConsecutive, ViewabilityCallback callback) {
        // A null view reports false at once and schedules nothing.
        if (view == null) {
            callback.onViewable(false);
            return;
        }
        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one.
            handler = new Handler();
        }
        // Replaces the scheduled task and starts the counters over.
        handler.removeCallbacks(checkTask);
        viewCount = 0;
        consecutiveCount = 0;
        checkTask = new ViewabilityTask(this, requiredConsecutive, callback, view);
        handler.postDelayed(checkTask, 1000L);
    }
}
