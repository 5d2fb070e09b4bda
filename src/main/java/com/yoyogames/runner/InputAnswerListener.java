/*
 * Reports the answer to a yes/no dialog under its task's requestId: answer 0 sends "1" with status
 * 1, and any other answer sends "0" with status 0.
 */
package com.yoyogames.runner;

import android.content.DialogInterface;

public final class InputAnswerListener implements DialogInterface.OnClickListener
{
    public final int answer;
    public final DialogOrHttpGetTask task;
    
    public InputAnswerListener(final DialogOrHttpGetTask task, final int answer) {
        this.answer = answer;
        this.task = task;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.answer) {
            case 0: {
                RunnerJNILib.InputResult("1", 1, this.task.requestId);
                return;
            }
            default: {
                RunnerJNILib.InputResult("0", 0, this.task.requestId);
                return;
            }
        }
    }
}
