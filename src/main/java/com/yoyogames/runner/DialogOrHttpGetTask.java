/*
 * Runs one of three jobs chosen by mode: 0 shows the text as a message with OK, 1 asks it as a
 * yes/no question, and any other mode treats it as a URL for an HTTP GET. Dialog answers go back
 * through DialogClickListener kind 2 or InputAnswerListener under requestId. A GET streams a 200
 * body to the native side in chunks of at most 4096 bytes through HttpProgress, then reports
 * status and headers through HttpResult; failures report 404 through HttpResultString.
 */
package com.yoyogames.runner;

import android.app.AlertDialog;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DialogOrHttpGetTask implements Runnable
{
    public final int mode;
    public final String text;
    public final int requestId;
    
    public DialogOrHttpGetTask(final String text, final int requestId, final int mode) {
        this.mode = mode;
        this.text = text;
        this.requestId = requestId;
    }
    
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
                // Not cancelable, so OK is the only way the dialog closes and reports its result.
                builder.setMessage(this.text).setCancelable(false).setPositiveButton("OK", new DialogClickListener(2, this));
                builder.create().show();
                return;
            }
            case 1: {
                final AlertDialog.Builder questionBuilder = new AlertDialog.Builder(RunnerJNILib.ms_context);
                // Yes passes answer 0 and No passes answer 1; InputAnswerListener maps these to
                // "1" and "0".
                questionBuilder.setMessage(this.text).setCancelable(false).setPositiveButton("Yes", new InputAnswerListener(this, 0));
                questionBuilder.setNegativeButton("No", new InputAnswerListener(this, 1));
                questionBuilder.create().show();
                return;
            }
            default: {
                HttpURLConnection httpURLConnection = null;
                URL url = null;
                try {
                    url = new URL(this.text);
                    try {
                        httpURLConnection = (HttpURLConnection)url.openConnection();
                    }
                    catch (IOException e) {
                        RunnerJNILib.HttpResultString("IOException", 404, requestId);
                    }
                }
                catch (MalformedURLException e) {
                    RunnerJNILib.HttpResultString("MalformedURLException", 404, requestId);
                }
                catch (IOException e) {
                    RunnerJNILib.HttpResultString("IOException", 404, requestId);
                }
                // When the URL was malformed or opening failed, a 404 was already reported and
                // nothing more runs.
                if (httpURLConnection != null) {
                    try {
                        // Asking for identity encoding keeps the body uncompressed, so the content
                        // length passed with each chunk describes the bytes actually read.
                        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(false);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.connect();
                        final int responseCode = httpURLConnection.getResponseCode();
                        String finalUrl = null;
                        // Any status other than 200 skips the body yet still reaches HttpResult,
                        // with finalUrl left null.
                        if (responseCode == 200) {
                            final InputStream inputStream = httpURLConnection.getInputStream();
                            final byte[] buffer = new byte[4096];
                            // Read after the response arrives, so it reflects any redirects the
                            // connection followed.
                            finalUrl = httpURLConnection.getURL().toString();
                            while (true) {
                                final int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                // Each call reuses the same buffer with the count of valid bytes
                                // in it and the declared total length, which is -1 when the server
                                // sends none.
                                RunnerJNILib.HttpProgress(buffer, read, this.requestId, finalUrl, "", httpURLConnection.getContentLength());
                            }
                            inputStream.close();
                        }
                        else {
                            Log.i("yoyo", "Received responseCode " + responseCode);
                        }
                        Log.i("yoyo", "http_get responseCode=" + responseCode + ", id=" + requestId + ", finalurl=" + finalUrl + " headers=" + RunnerJNILib.getResponseHeaders(httpURLConnection));
                        // The data argument is null because the body already went out through
                        // HttpProgress.
                        RunnerJNILib.HttpResult(null, responseCode, requestId, finalUrl, RunnerJNILib.getResponseHeaders(httpURLConnection));
                        httpURLConnection.disconnect();
                    }
                    catch (Exception e) {
                        Log.i("yoyo", "Exception = " + e.toString());
                        RunnerJNILib.HttpResultString("IOException", 404, requestId);
                        // Releases the connection and, with it, a half-read body stream.
                        httpURLConnection.disconnect();
                    }
                }
                return;
            }
        }
    }
}
