/*
 * Captures one callback invocation with its code, body and success flag so it can be queued, for
 * example on a Handler, and replayed later.
 */
package ad.network;

public final class CallbackRunnable implements Runnable {

    public final Callback callback;

    public final int code;

    public final String body;

    public final boolean success;

    public CallbackRunnable(
        final Callback callback ,
        final int code          ,
        final String body       ,
        final boolean success
    ) {
        this.callback = callback;
        this.code = code;
        this.body = body;
        this.success = success;
    }

	@Override
	public final void run() {
		// A null callback makes the run a no-op.
		if ( this.callback != null ) {
            this.callback.onResult( this.code, this.body, this.success );
        }
	}

}
