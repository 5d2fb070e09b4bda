/*
 * Receives one HTTP request's status code, body and success flag.
 */
package ad.network;

public interface Callback {

    void onResult(
        int code                ,
        String body             ,
        boolean isSuccess
    );

}
