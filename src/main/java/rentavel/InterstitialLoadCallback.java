/*
 * Links an interstitial ad handler to its FullScreenAdLoader and owns two listeners, each built
 * with a reference back to this object: loadListener, which the loader passes to
 * InterstitialAd.load, and showListener, a FullScreenContentListener.
 */
package rentavel;

import scaradapter.FullScreenContentListener;
import scaradapter.InterstitialLoadListener;
import scaradapter.ScarAdCallbackBase;

import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;

/**
 * Callback for Interstitial Load
 */
public final class InterstitialLoadCallback extends ScarAdCallbackBase {
    public final ScarInterstitialAdHandler handler;
    public final FullScreenAdLoader adapter;
    public final InterstitialLoadListener loadListener = new InterstitialLoadListener(this, 1);
    public final FullScreenContentListener showListener = new FullScreenContentListener(this, 2);

    public InterstitialLoadCallback(ScarInterstitialAdHandler handler, FullScreenAdLoader adapter) {
        this.handler = handler;
        this.adapter = adapter;
    }
}
