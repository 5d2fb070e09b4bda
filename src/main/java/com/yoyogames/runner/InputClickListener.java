/*
 * Handles OK on a text-entry dialog by copying the field's text into
 * RunnerActivity.InputStringResult. Mode 0 then releases the latch of an InputStringRequest; any
 * other mode also sends the text with status 1 under an InputOrHttpPostTask's requestId.
 */
package com.yoyogames.runner;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jaldania.toysmaster.RunnerActivity;

import input.InputStringRequest;

public final class InputClickListener implements DialogInterface.OnClickListener
{
    public final EditText inputField;
    public final int mode;
    public final Runnable target;
    
    public InputClickListener(final Runnable target, final EditText inputField, final int mode) {
        this.mode = mode;
        this.target = target;
        this.inputField = inputField;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        switch (this.mode) {
            case 0: {
                // Stored before the countdown, so a thread released by the latch sees the entered
                // text.
                RunnerActivity.InputStringResult = this.inputField.getText().toString();
                ((InputStringRequest)this.target).latch.countDown();
                return;
            }
            default: {
                RunnerJNILib.InputResult(RunnerActivity.InputStringResult = this.inputField.getText().toString(), 1, ((InputOrHttpPostTask)this.target).requestId);
                return;
            }
        }
    }
}
