/*
 * Stores the given flags in the shared RunnerActivity.UIVisibilityFlags first, then calls
 * setupUiVisibility and setupUiVisibilityDelayed on the current activity.
 */
package com.yoyogames.runner;

import com.jaldania.toysmaster.RunnerActivity;

public final class UiVisibilityTask implements Runnable
{
    public final int flags;
    
    public UiVisibilityTask(final int flags) {
        this.flags = flags;
    }
    
    @Override
    public final void run() {
        RunnerActivity.UIVisibilityFlags = this.flags;
        RunnerActivity.CurrentActivity.setupUiVisibility();
        RunnerActivity.CurrentActivity.setupUiVisibilityDelayed();
    }
}
