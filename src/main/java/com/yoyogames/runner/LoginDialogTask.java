/*
 * Shows a username and password dialog, inflated from a layout on the current activity, with both
 * fields prefilled. OK hands the fields to LoginOkListener; Cancel sends an empty login result
 * through DialogClickListener kind 0; both carry requestId.
 */
package com.yoyogames.runner;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jaldania.toysmaster.R;
import com.jaldania.toysmaster.RunnerActivity;

public final class LoginDialogTask implements Runnable
{
    public final String password;
    public final int requestId;
    public final String username;
    
    public LoginDialogTask(final String username, final String password, final int requestId) {
        this.username = username;
        this.password = password;
        this.requestId = requestId;
    }
    
    @Override
    public final void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerActivity.CurrentActivity);
        final View view = LayoutInflater.from(RunnerActivity.CurrentActivity).inflate(R.layout.userpasslayout, null);
        builder.setView(view);
        final EditText usernameField = view.findViewById(R.id.username);
        final EditText passwordField = view.findViewById(R.id.password);
        usernameField.setText(this.username);
        passwordField.setText(this.password);
        // Not cancelable, so a result is only reported through one of the two buttons.
        builder.setCancelable(false).setPositiveButton("OK", new LoginOkListener(this, usernameField, passwordField));
        builder.setNegativeButton("Cancel", new DialogClickListener(0, this));
        builder.create().show();
    }
}
