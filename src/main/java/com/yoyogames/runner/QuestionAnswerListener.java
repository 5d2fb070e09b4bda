/*
 * Records a yes/no answer in the shared RunnerActivity.ShowQuestionYesNo and then releases the
 * latch of the waiting YesNoQuestionRequest.
 */
package com.yoyogames.runner;

import android.content.DialogInterface;

import com.jaldania.toysmaster.RunnerActivity;

import input.YesNoQuestionRequest;

/**
 * answer 0 stores 1 (yes), and any other value stores 0.
 */
public final class QuestionAnswerListener implements DialogInterface.OnClickListener
{
    public final int answer;
    public final YesNoQuestionRequest waiter;
    
    public QuestionAnswerListener(final YesNoQuestionRequest waiter, final int answer) {
        this.answer = answer;
        this.waiter = waiter;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.answer) {
            case 0: {
                // Written before countDown, so the value happens-before the return of any await on
                // that latch and the released thread reads it.
                RunnerActivity.ShowQuestionYesNo = 1;
                this.waiter.latch.countDown();
                return;
            }
            default: {
                RunnerActivity.ShowQuestionYesNo = 0;
                this.waiter.latch.countDown();
                return;
            }
        }
    }
}
