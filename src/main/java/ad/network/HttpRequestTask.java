/*
 * Performs one HTTP request on whatever thread runs it and reports the outcome through
 * RequestDispatcher.deliverResult. The query object becomes a URL-encoded query string appended to
 * the base URL, then up to two attempts are made. The owning dispatcher supplies both the connect
 * and read timeout (its version field) and the pause before the second attempt (its timestamp
 * field), in milliseconds. A response below 400 is delivered as success with its body, while error
 * statuses and exceptions are reported only after the second attempt, so each run delivers exactly
 * one result.
 */
package ad.network;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public final class HttpRequestTask implements Runnable {

    /**
     * Dispatcher that created the task; only its timeout and retry delay are read.
     */
    public final RequestDispatcher placement;
    public final String url;
    public final JSONObject queryParams;
    public final String method;
    public final JSONObject headers;
    public final JSONObject body;
    public final Callback callback;

    public HttpRequestTask(
        final RequestDispatcher dispatcher  ,
        final String url                    ,
        final JSONObject queryParams        ,
        final JSONObject headers            ,
        final JSONObject body               ,
        final Callback callback
    ) {
        this.placement = dispatcher;
        this.url = url;
        this.queryParams = queryParams;
        // Every task issues GET, since no constructor argument sets the method.
        this.method = "GET";
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void run() {

        final JSONObject queryParams = this.queryParams;
        final StringBuilder result = new StringBuilder();

        // A null or key-less object yields an empty query, so the URL is used unchanged.
        if (
            null != queryParams                     &&
            0 != queryParams.length()             &&
            false == queryParams.toString().equals("{}")
        ) {

            // The "?" is added only when there is at least one key.
            result.append("?");
            final StringBuilder partsBuilder = new StringBuilder();

            if (
                null != queryParams                     &&
                0 != queryParams.length()             &&
                false == queryParams.toString().equals("{}")
            ) {
                final ArrayList<String> parts = new ArrayList<String>();
                final Iterator<String> iterator = queryParams.keys();

                while ( iterator.hasNext() ) {
                    final String key = iterator.next();
                    // opt returns the raw value, so nested objects or arrays are stringified
                    // before quotes are stripped and encoding applies.
                    final Object value = queryParams.opt( key );
                    // Double quotes are removed and the value is URL-encoded as UTF-8. A JSON null
                    // value prints as "null". For example, {"a":1,"b":"x y"} becomes a=1&b=x%20y&, in
                    // key iteration order.
                    final String escapedString = ( null != value ) ? Uri.encode( value.toString().replace("\"", "") ) : "";
                    final String keyString = key + "=" + escapedString + "&";
                    parts.add( keyString );
                }

                for ( final String part : parts ) {
                    partsBuilder.append( part );
                }

                // drop the trailing "&"
                final String string = partsBuilder.toString();
                // Each part is at least two characters, such as "a=1&", so trimming leaves "a=1";
                // the length check keeps the substring bounds valid.
                if ( partsBuilder.length() > 1 ) {
                    result.append(
                        string.substring(
                            0                           ,
                            string.length() - 1
                        )
                    );
                }
                else{
                    result.append( string );
                }
            }
            else {
                result.append( partsBuilder.toString() );
            }

        }

        final String query = result.toString();
        // The base URL is expected to end before any query, because the built string starts with
        // its own "?".
        final String requestURL = this.url + query;

        // one retry after a delay; only the last attempt reports a failure
        for ( int i=0, isLastAttempt = 0; i < 2; i++ ) {

            // Flags the second pass so that failures on the first are retried silently.
            isLastAttempt = i == 1 ? 1 : 0;

            // Only the retry waits: timestamp milliseconds, which is 1000 with the executor
            // constructors.
            if ( 0 != i ) {

                try {
                    Thread.sleep( this.placement.timestamp );
                } catch ( InterruptedException ignored ) {
                    // Restoring the interrupt flag keeps the interruption visible to the caller;
                    // the retry still proceeds, just after a shorter pause.
                    Thread.currentThread().interrupt();
                }

            }

            try {

                // A malformed URL throws here and lands in the catch, so it is reported as code 0
                // after both attempts fail the same way.
                final URL requestURI = new URL( requestURL );
                // The scheme picks the connection class; both branches set up the request
                // identically.
                final boolean isHTTPS = requestURI.getProtocol().equals("https");
                // Used for both connect and read timeouts; 15000 ms by default from the
                // ExecutorService constructor.
                final int timeout = this.placement.version;
                final String method = this.method;
                final JSONObject requestHeaders = this.headers;
                final JSONObject requestBody = this.body;
                OutputStream outputStream = null;
                final InputStreamReader inputStream;
                final int responseCode;
                final BufferedReader bufferedReader;
                // Response lines are accumulated here, shared by both connection branches.
                final StringBuilder stringBuilder = new StringBuilder();

                if ( true == isHTTPS ) {
                    final HttpsURLConnection conn = (HttpsURLConnection) requestURI.openConnection();
                    conn.setReadTimeout( timeout );
                    conn.setConnectTimeout( timeout );
                    // Caches are bypassed so each attempt reaches the server.
                    conn.setUseCaches( false );
                    conn.setDoInput( true );
                    conn.setRequestMethod( method );
                    if ( method.equals("POST") || method.equals("PUT") ) {
                        conn.setDoOutput( true );
                    }
                    if ( null != requestHeaders ) {
                        final Iterator<String> keys = requestHeaders.keys();
                        while ( keys.hasNext() ) {
                            final String key = keys.next();
                            // optString turns numbers or booleans into their text, so a header
                            // given as {"X-Count":3} is sent as "3".
                            conn.setRequestProperty(
                                key                             ,
                                requestHeaders.optString( key )
                            );
                        }
                    }
                    conn.connect();
                    if ( null != requestBody && ( method.equals("POST") || method.equals("PUT") ) ) {
                        final String requestBodyString = requestBody.toString();
                        outputStream = new BufferedOutputStream( conn.getOutputStream() );
                        outputStream.write( requestBodyString.getBytes() );
                        outputStream.flush();
                    }
                    // getResponseCode blocks until the status line arrives and throws on network
                    // failure, which falls to the catch.
                    responseCode = conn.getResponseCode();
                    // For status 400 and above getInputStream throws, so those bodies come from
                    // the error stream instead.
                    if ( responseCode < HttpURLConnection.HTTP_BAD_REQUEST ) {
                        inputStream = new InputStreamReader( conn.getInputStream() );
                    } else {
                        // A body-less error has no error stream, so an empty one is read.
                        inputStream = new InputStreamReader( null != conn.getErrorStream() ? conn.getErrorStream() : new ByteArrayInputStream( new byte[0] ) );
                    }
                    bufferedReader = new BufferedReader( inputStream );
                    String line;
                    // readLine drops line terminators, so a body "a\nb" is collected as "ab".
                    while ( ( line = bufferedReader.readLine() ) != null ) {
                        stringBuilder.append( line );
                    }
                    if ( null != outputStream ) {
                        outputStream.close();
                    }
                    inputStream.close();
                    conn.disconnect();
                }
                else {
                    // Plain http: same setup as the HTTPS branch, only the connection type
                    // differs.
                    final HttpURLConnection conn = (HttpURLConnection) requestURI.openConnection();
                    conn.setReadTimeout( timeout );
                    conn.setConnectTimeout( timeout );
                    conn.setUseCaches( false );
                    conn.setDoInput( true );
                    conn.setRequestMethod( method );
                    if ( method.equals("POST") || method.equals("PUT") ) {
                        conn.setDoOutput( true );
                    }
                    if ( null != requestHeaders ) {
                        final Iterator<String> keys = requestHeaders.keys();
                        while ( keys.hasNext() ) {
                            final String key = keys.next();
                            conn.setRequestProperty(
                                key                             ,
                                requestHeaders.optString( key )
                            );
                        }
                    }
                    conn.connect();
                    if ( null != requestBody && ( method.equals("POST") || method.equals("PUT") ) ) {
                        final String requestBodyString = requestBody.toString();
                        outputStream = new BufferedOutputStream( conn.getOutputStream() );
                        outputStream.write( requestBodyString.getBytes() );
                        outputStream.flush();
                    }
                    responseCode = conn.getResponseCode();
                    if ( responseCode < HttpURLConnection.HTTP_BAD_REQUEST ) {
                        inputStream = new InputStreamReader( conn.getInputStream() );
                    } else {
                        // A body-less error has no error stream, so an empty one is read.
                        inputStream = new InputStreamReader( null != conn.getErrorStream() ? conn.getErrorStream() : new ByteArrayInputStream( new byte[0] ) );
                    }
                    bufferedReader = new BufferedReader( inputStream );
                    String line;
                    while ( ( line = bufferedReader.readLine() ) != null ) {
                        stringBuilder.append( line );
                    }
                    if ( null != outputStream ) {
                        outputStream.close();
                    }
                    inputStream.close();
                    conn.disconnect();
                }

                // Success covers every code below 400, including any 3xx left unfollowed; the body
                // goes to the callback and the loop ends, so no retry happens.
                if ( responseCode < HttpURLConnection.HTTP_BAD_REQUEST ) {
                    RequestDispatcher.deliverResult(
                        this.callback           ,
                        responseCode            ,
                        stringBuilder.toString(),
                        true
                    );
                    break;
                }
                else if ( 1 == isLastAttempt ) {
                    RequestDispatcher.deliverResult(
                        this.callback           ,
                        responseCode            ,
                        null                    ,
                        false
                    );
                }

            }
            catch ( Exception ignored ) {
                // Code 0 marks that no HTTP status was obtained, for example on a timeout, unknown
                // host or bad URL.
                if ( 1 == isLastAttempt ) {
                    RequestDispatcher.deliverResult(
                        this.callback   ,
                        0               ,
                        null            ,
                        false
                    );
                }
            }

        }

    }

}
