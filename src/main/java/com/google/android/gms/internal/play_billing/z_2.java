package com.google.android.gms.internal.play_billing;

import android.app.AlertDialog;

import com.yoyogames.runner.QuestionAnswerListener;
import com.yoyogames.runner.RunnerJNILib;

import java.util.concurrent.CountDownLatch;

/**
 * Blocking Yes/No question: the engine's thread waits on c, then reads
 * RunnerActivity.ShowQuestionYesNo (1 for Yes, 0 for No).
 */
public final class z_2 implements Runnable
{
    public final String question;
    public final CountDownLatch c = new CountDownLatch(1);

    public z_2(final String question) {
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
