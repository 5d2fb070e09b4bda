/*
 * Sends an HTTPS request carrying the client's stored ETag and reports the outcome through the
 * Client callbacks. A 200 hands over the new ETag and body, a 304 signals the cached copy is still
 * current, and any other status or exception ends in onError.
 */
package com.yandex.metrica.networktasks.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import http.RequestExecutor;

import com.yandex.metrica.network.Response;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class CacheControlHttpsConnectionPerformer {

    @NonNull
    public final RequestExecutor requestExecutor;
    @Nullable
    public final SSLSocketFactory sslSocketFactory;

    public CacheControlHttpsConnectionPerformer() {
        requestExecutor = new RequestExecutor(19);
        sslSocketFactory = null;
    }

    public final void performConditionalRequest(@NonNull String url, @NonNull Client client) {
        try {
            Response response =
                    RequestExecutor.execute(client.getOldETag(), url, sslSocketFactory);

            int statusCode = response.b;

            if (statusCode == 200) {
                // The ETag falls back to an empty string when the header is absent, its list is
                // empty, or its first value is null; any later values are ignored.
                String eTag = "";
                List<String> eTagHeaders = response.e.get("ETag");
                if (eTagHeaders != null && eTagHeaders.size() > 0) {
                    eTag = eTagHeaders.get(0);
                    if (eTag == null) {
                        eTag = "";
                    }
                }
                client.onResponse(eTag, response.c);
                return;
            }

            // No body is passed on a 304, so the client keeps its existing data.
            if (statusCode == 304) {
                client.onNotModified();
                return;
            }
        } catch (Throwable ignored) {
        }

        // Reached for any status other than 200 or 304, and for any Throwable, including one
        // thrown from inside onResponse or onNotModified.
        client.onError();
    }

    public static interface Client {

        @NonNull
        String getOldETag();

        void onResponse(@Nullable String eTag, @NonNull byte[] response);

        void onNotModified();

        void onError();
    }
}
