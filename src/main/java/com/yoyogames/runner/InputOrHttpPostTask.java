/*
 * Either shows a text-entry dialog or sends an HTTP POST, fixed by which constructor built it. In
 * the dialog, value is the initial text and body the message; OK sends the edited text with status
 * 1 through InputClickListener, while Cancel sends the original value with status 0 through
 * DialogClickListener kind 4. For the POST, value is the URL and body is sent as UTF-8; the whole
 * response is buffered and passed once to HttpResult, with 404 string results on failure.
 */
package com.yoyogames.runner;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class InputOrHttpPostTask implements Runnable
{
    public final String body;
    public final String value;
    public final int mode;
    public final int requestId;
    
    /**
     * Argument order alone picks the mode: (String, String, int) builds the dialog task.
     */
    public InputOrHttpPostTask(final String value, final String body, final int requestId) {
        this.mode = 0;
        this.value = value;
        this.body = body;
        this.requestId = requestId;
    }
    
    /**
     * (String, int, String) builds the POST task, with value as the URL and body as the request
     * body.
     */
    public InputOrHttpPostTask(final String value, final int requestId, final String body) {
        this.mode = 1;
        this.value = value;
        this.requestId = requestId;
        this.body = body;
    }
    
    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(RunnerJNILib.ms_context);
                final EditText inputField = new EditText(RunnerJNILib.ms_context);
                inputField.setText(value);
                builder.setView(inputField);
                builder.setMessage(body).setCancelable(false).setPositiveButton("OK", new InputClickListener(this, inputField, 1));
                // Cancel reports status 0 with the unedited value, whereas OK reports status 1
                // with the field's text.
                builder.setNegativeButton("Cancel", new DialogClickListener(4, this));
                builder.create().show();
                return;
            }
            default: {
                HttpURLConnection httpURLConnection = null;
                URL url = null;
                try {
                    url = new URL(value);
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
                if (httpURLConnection != null) {
                    try {
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setUseCaches(false);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.connect();
                        // A null body throws here and ends in the 404 string result.
                        final byte[] bytes = body.getBytes("UTF-8");
                        httpURLConnection.getOutputStream().write(bytes);
                        httpURLConnection.getOutputStream().flush();
                        httpURLConnection.getOutputStream().close();
                        final int responseCode = httpURLConnection.getResponseCode();
                        Log.i("yoyo", "HttpPost: Got response code '" + responseCode + "'");
                        String finalUrl = null;
                        byte[] byteArray = null;
                        // Reading sits in its own try because getInputStream throws for error
                        // statuses such as 404 or 500; the status is still reported, with an empty
                        // body and finalUrl left null.
                        try {
                            final InputStream inputStream = httpURLConnection.getInputStream();
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            final byte[] buffer = new byte[4096];
                            while (true) {
                                final int read = inputStream.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            byteArray = byteArrayOutputStream.toByteArray();
                            byteArrayOutputStream.close();
                            inputStream.close();
                            finalUrl = httpURLConnection.getURL().toString();
                        }
                        catch (IOException e) {
                            Log.i("yoyo", "HttpPost: IO exception");
                        }
                        // An empty response is reported as a single zero byte
                        byte[] result;
                        // This also covers a failed read, so the native side always receives a
                        // non-null array of at least one byte.
                        if (byteArray == null || byteArray.length == 0) {
                            result = new byte[] { 0 };
                        }
                        else {
                            result = byteArray;
                        }
                        RunnerJNILib.HttpResult(result, responseCode, requestId, finalUrl, RunnerJNILib.getResponseHeaders(httpURLConnection));
                        httpURLConnection.disconnect();
                    }
                    catch (Exception e) {
                        // Any failure from connecting through writing the body replaces the real
                        // status with a 404 string result.
                        RunnerJNILib.HttpResultString("IOException", 404, requestId);
                        httpURLConnection.disconnect();
                    }
                }
                return;
            }
        }
    }
}
