/*
 * Holds four loosely typed fields whose meaning depends on the constructor used. With an executor,
 * target is that executor, version the HTTP timeout and timestamp the retry delay in milliseconds,
 * and execute queues an HttpRequestTask on it; deliverResult then moves each result to the main
 * thread. With a store and id, a() looks the id up through the store and, unless its entry is
 * missing or in state 4, 5 or 6, passes an existing matching file to q_2.f and sets the state to
 * 4. The two remaining constructors fill only key.
 */
package ad.network;

import app.support.MultiTypeHelper;

import L2.O_2;
import L2.Q_2;
import L2.S_2;
import L2.q_2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.firebase_auth_api.zzzj;
import com.google.android.gms.internal.measurement.w_2;
import com.google.android.gms.internal.measurement.zzjr;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class RequestDispatcher
    implements Q_2 {

    public Object target   ;

    public final Object key ;

    public long timestamp  ;

    public int version     ;

    @Override
    public Object a() {

        final S_2 versionStore = (S_2) this.target ;
        final String version = (String) this.key ;
        final List<String> updatePacks = Arrays.asList( version );

        final Map<String, O_2> packs = (Map<String, O_2>)
                versionStore.b(
                    new w_2( 8, versionStore, updatePacks )
                );
        final O_2 pack = packs.get( version );

        // State 4 is also what a() writes, so a second call on the same entry only logs and
        // returns null.
        if (
            ( null == pack )        ||
            ( 5 == pack.c.a )       ||
            ( 6 == pack.c.a )       ||
            ( 4 == pack.c.a )
        ) {
            final String msg = "Could not find pack " + version + " while trying to complete it" ;
            S_2.f.b( msg, new Object[0] );
            return null;
        }

        final q_2 fileStore = versionStore.a ;
        // The file is located from version, timestamp and the id, and only an existing one is
        // passed on.
        if ( fileStore.c( this.version, this.timestamp, version ).exists() ) {
            q_2.f( fileStore.c( this.version, this.timestamp, version ) );
        }

        pack.c.a = 4;
        return null;

    }

    // delivers on the main thread, or directly if posting fails
    public static void deliverResult(
        final Callback callback ,
        final int code          ,
        final String body       ,
        final boolean success
    ) {
        try {
            new Handler( Looper.getMainLooper() ).post(
				new CallbackRunnable(
					callback,
					code,
					body,
					success
				)
			);
        }
        catch ( Exception ignored ) {
            // A null callback is skipped here too, matching CallbackRunnable.
            if ( null != callback ) {
                callback.onResult(
                    code                ,
                    body                ,
                    success
                );
            }
        }
    }

    public RequestDispatcher(
        final Executor executor ,
        final int timeout
    ) {
        // Timeout comes from the caller; the retry delay is fixed at 1000 ms.
        this.timestamp = 1000;
        this.key = new MultiTypeHelper(4);
        this.target = executor;
        this.version = timeout;
    }

    public RequestDispatcher( final ExecutorService executor ) {
        this.key = new MultiTypeHelper(4);
        this.target = executor;
        // Defaults: 15 second timeout and 1 second retry delay.
        this.version = 15000;
        this.timestamp = 1000;
    }

    public RequestDispatcher ( final zzzj appContext ) {
        this.key = Objects.requireNonNull( appContext );
    }

    public RequestDispatcher ( final zzjr app ) {
        this.key = Objects.requireNonNull( app );
    }

    public RequestDispatcher (
        final S_2 packs         ,
        final String packId     ,
        final int version       ,
        final long timestamp
    ) {
        this.target = packs;
        this.key = packId;
        this.version = version;
        this.timestamp = timestamp;
    }

    public void execute(
        final String url                ,
        final JSONObject queryParams    ,
        final JSONObject headers        ,
        final Callback callback
    ) {

        // An empty body is always passed; the task's GET requests never write it.
        final JSONObject body = new JSONObject();

        final HttpRequestTask task = new HttpRequestTask(
            this            ,
            url             ,
            queryParams     ,
            headers         ,
            body            ,
            callback
        );

        // Requires a dispatcher built with one of the executor constructors, since target must
        // hold the Executor.
        final Executor executor = (Executor) this.target ;

        executor.execute( task );

    }

}
