/*
 * Runnable posted to the main thread, where run builds a dialog on the runner's shared context
 * that shows the URL itself as its message.
 */
package browser;

import android.app.AlertDialog;

import com.yoyogames.runner.CancelClickListener;
import com.yoyogames.runner.DialogClickListener;
import com.yoyogames.runner.RunnerJNILib;

/**
 * Asks the player before opening url; OK opens it through DialogClickListener kind 1.
 */
public final class OpenUrlRequest implements Runnable
{
    public final String url;

    public OpenUrlRequest(final String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
        // setCancelable(false) stops a back press from dismissing the dialog, so the player must
        // choose a button.
        builder.setMessage(this.url).setCancelable(false).setPositiveButton("OK", new DialogClickListener(1, this));
        builder.setNegativeButton("Cancel", new CancelClickListener());
        builder.create().show();
    }
}
