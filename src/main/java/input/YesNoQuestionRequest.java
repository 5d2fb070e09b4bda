/*
 * Runnable posted to the main thread: run shows a dialog that cannot be cancelled, with the
 * question as its message and Yes and No buttons. Each button's listener is given this request and
 * its own index, 0 for Yes and 1 for No.
 */
package input;

import android.app.AlertDialog;

import com.yoyogames.runner.QuestionAnswerListener;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking Yes/No question: the engine's thread waits on latch, then reads
 * RunnerActivity.ShowQuestionYesNo (1 for Yes, 0 for No).
 */
public final class YesNoQuestionRequest implements Runnable
{
    public final String question;
    /**
     * A single countDown releases the waiting thread; EngineExample treats a count of 0 as
     * answered.
     */
    public final CountDownLatch latch = new CountDownLatch(1);

    public YesNoQuestionRequest(final String question) {
        this.question = question;
    }

    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
        builder.setMessage(this.question).setCancelable(false).setPositiveButton("Yes", new QuestionAnswerListener(this, 0));
        builder.setNegativeButton("No", new QuestionAnswerListener(this, 1));
        builder.create().show();
    }
}
