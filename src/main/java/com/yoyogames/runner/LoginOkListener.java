/*
 * Sends the login result for the task's requestId when OK is pressed, reading both fields at click
 * time.
 */
package com.yoyogames.runner;

import android.content.DialogInterface;
import android.widget.EditText;

public final class LoginOkListener implements DialogInterface.OnClickListener
{
    public final LoginDialogTask loginRequest;
    public final EditText passwordField;
    public final EditText usernameField;
    
    public LoginOkListener(final LoginDialogTask loginRequest, final EditText usernameField, final EditText passwordField) {
        this.loginRequest = loginRequest;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // The first argument joins username and password with "#", so "ann" and "pw1" give
        // "ann#pw1"; the second argument is the username alone.
        RunnerJNILib.LoginResult(this.usernameField.getText().toString() + "#" + this.passwordField.getText().toString(), this.usernameField.getText().toString(), this.loginRequest.requestId);
    }
}
