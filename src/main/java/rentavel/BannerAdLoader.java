/*
 * Loads a banner ad into a host layout: loadAd attaches the preset AdView to bannerContainer,
 * sizes it from adWidth and adHeight, sets the ad unit and listener, then starts the request.
 */
package rentavel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import ad.model.AdPlacement;
import scaradapter.ScarAdBase;

/**
 * Ad Loader for Banner Ads
 */
public final class BannerAdLoader extends ScarAdBase {
    public AdView adView;
    public int adWidth;
    public int adHeight;
    public RelativeLayout bannerContainer;

    @Override
    public void loadAd(AdRequest adRequest) {
        // Callers must set bannerContainer and adView before calling loadAd; if either is null,
        // the request is skipped with no error.
        if (bannerContainer == null) {
            return;
        }
        ViewGroup containerView = bannerContainer;
        AdView currentAdView = adView;
        if (currentAdView == null) {
            return;
        }
        containerView.addView(currentAdView);
        currentAdView.setAdSize(new AdSize(adWidth, adHeight));
        currentAdView.setAdUnitId(adMetadata.adUnitId);
        // loadCallback must be a BannerLoadCallback, or this cast throws ClassCastException.
        currentAdView.setAdListener(((BannerLoadCallback) loadCallback).listener);
        currentAdView.loadAd(adRequest);
    }

    public BannerAdLoader(Context context, AdPlacement adPlacement, Object adPlacementConfig, com.unity3d.scar.adapter.common.c_2  metricReporter, int adCallType) {
        super(context, adPlacement, adPlacementConfig, metricReporter, adCallType);
    }
}
