package input;

import android.app.AlertDialog;
import android.widget.EditText;

import com.yoyogames.runner.DialogClickListener;
import com.yoyogames.runner.InputClickListener;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking input: the engine's thread waits on latch, then reads RunnerActivity.InputStringResult,
 * which holds the typed text after OK and the default text after Cancel.
 */
public final class InputStringRequest implements Runnable
{
    public final String text;
    public final CountDownLatch latch = new CountDownLatch(1);

    public InputStringRequest(final String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
        final EditText inputField = new EditText(RunnerJNILib.ms_context);
        inputField.setText(this.text);
        builder.setView(inputField);
        builder.setCancelable(false).setPositiveButton("OK", new InputClickListener(this, inputField, 0));
        builder.setNegativeButton("Cancel", new DialogClickListener(3, this));
        builder.create().show();
    }
}
