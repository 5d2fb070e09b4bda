/*
 * Routes a dialog button press by kind, casting the target to the type that kind expects: 0 sends
 * an empty login result, 1 opens a URL, 2 sends an OK input result with status 1, 3 stores text
 * and releases a latch, and any other kind sends the task's value with status 0.
 */
package com.yoyogames.runner;

import android.content.DialogInterface;

import browser.OpenUrlRequest;

import com.jaldania.toysmaster.RunnerActivity;

import input.InputStringRequest;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final Runnable target;
    public final int kind;
    
    public DialogClickListener(final int kind, final Runnable target) {
        this.kind = kind;
        this.target = target;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The kind must match the target's class, or the cast throws ClassCastException when the
        // button is pressed.
        switch (this.kind) {
            case 0: {
                RunnerJNILib.LoginResult("", "", ((LoginDialogTask)this.target).requestId);
                return;
            }
            case 1: {
                RunnerJNILib.OpenURL(((OpenUrlRequest)this.target).url);
                return;
            }
            case 2: {
                RunnerJNILib.InputResult("OK", 1, ((DialogOrHttpGetTask)this.target).requestId);
                return;
            }
            case 3: {
                final InputStringRequest request = (InputStringRequest)this.target;
                RunnerActivity.InputStringResult = request.text;
                // The text is stored before the countdown, so a thread released by the latch reads
                // the new value.
                request.latch.countDown();
                return;
            }
            default: {
                final InputOrHttpPostTask inputOrHttpPostTask = (InputOrHttpPostTask)this.target;
                RunnerJNILib.InputResult(RunnerActivity.InputStringResult = inputOrHttpPostTask.value, 0, inputOrHttpPostTask.requestId);
                return;
            }
        }
    }
}
