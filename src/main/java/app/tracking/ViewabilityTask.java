/*
 * Runs one step of viewability polling in one of two modes chosen by the constructor. Mode 0
 * counts a fixed number of one-second checks and then reports once whether every check saw the
 * view. Mode 1 keeps polling a banner and reports whenever enough visible checks in a row have
 * been seen. Counters live in the shared ViewabilityTracker, and each step schedules the tracker's
 * checkTask through its handler rather than posting itself.
 */
package app.tracking;

import android.util.Log;
import android.view.ViewGroup;

import app.banner.BannerView;
import app.banner.BannerViewabilityCallback;

/**
 * Viewability-Polling-Task, der sich jede Sekunde über den Handler des
 * Trackers neu einplant und das Ergebnis an den Callback meldet.
 */
public final class ViewabilityTask implements Runnable {
    public final int state;
    public final ViewabilityTracker tracker;
    public final int requiredCount;
    public final ViewabilityCallback callback;
    public final ViewGroup view;

    // State 0: counts checks until the required count is reached, then reports
    public ViewabilityTask(ViewabilityTracker tracker, int requiredCount, ViewabilityCallback callback, ViewGroup view) {
        this.state = 0;
        this.tracker = tracker;
        this.requiredCount = requiredCount;
        this.callback = callback;
        this.view = view;
    }

    // State 1: repeating viewability check for a single banner view.
    public ViewabilityTask(ViewabilityTracker tracker, BannerView view, BannerViewabilityCallback callback) {
        this.state = 1;
        this.tracker = tracker;
        this.view = view;
        this.requiredCount = 1;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.state) {
            case 0:
                // check against required count
                ViewabilityTracker trackerImpl = tracker;
                // With requiredCount 3, runs one to three each raise viewCount and, when visible,
                // consecutiveCount; the fourth run finds viewCount at 3, stops rescheduling and
                // reports true only if all three checks were visible.
                if ((int) trackerImpl.viewCount < requiredCount) {
                    trackerImpl.viewCount = (short) ((int) trackerImpl.viewCount + 1);
                    if (ViewabilityTracker.isViewable(view)) {
                        trackerImpl.consecutiveCount = (short) ((int) trackerImpl.consecutiveCount + 1);
                    }
                    Log.d("SuperAwesome", "Viewability count " + (int) trackerImpl.viewCount + "/" + requiredCount);
                    trackerImpl.handler.postDelayed(trackerImpl.checkTask, 1000L);
                }
                else if ((int) trackerImpl.consecutiveCount == requiredCount) {
                    // Continuously viewable
                    if (callback != null) {
                        callback.onViewable(true);
                    }
                }
                else {
                    if (callback != null) {
                        callback.onViewable(false);
                    }
                }
                break;
            case 1:
                // single-view viewability check
                ViewabilityTracker t = tracker;
                ViewGroup actionView = view;
                // Any hidden or out-of-bounds check resets the count to zero, so true needs
                // requiredCount visible checks in a row; with requiredCount 1, every visible check
                // reports true again.
                if (actionView.isShown() && ViewabilityTracker.isViewable(actionView)) {
                    t.viewCount = (short) ((int) t.viewCount + 1);
                    if ((int) t.viewCount >= requiredCount) {
                        // Unlike mode 0, this mode calls the callback without a null check, so it
                        // must not be null.
                        callback.onViewable(true);
                    }
                }
                else {
                    t.viewCount = (short) 0;
                }
                // Polling continues after a report as well, so this mode only stops once the
                // handler's pending callbacks are removed.
                t.handler.postDelayed(t.checkTask, 1000L);
                break;
        }
    }
}
