/*
 * Loads and shows interstitial or rewarded ads through the Google Mobile Ads SDK, choosing the
 * kind from adType. loadAd passes the ad unit and the load listener of the matching callback class
 * to the static load method. show2 then displays this.loadedAd, which must hold an ad of that same
 * kind. loadCallback must be an InterstitialLoadCallback when adType is 0 and a
 * RewardedLoadCallback otherwise, or the casts throw.
 */
package rentavel;

import ad.model.AdPlacement;
import ad.model.FullScreenAd;
import adconfig.AdPlacementConfig;
import scaradapter.InterstitialLoadListener;
import scaradapter.RewardedLoadListener;
import scaradapter.ScarAdBase;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Ad loader for interstitial and rewarded ads
 */
public final class FullScreenAdLoader extends ScarAdBase implements FullScreenAd {
    // 0 handles interstitial ads, any other value rewarded ads
    public final int adType;

    @Override
    public void show2(Activity activity) {
        int i = this.adType;
        com.unity3d.scar.adapter.common.a_2 zoneBaseObject;
        if (i != 0) {
            Object loadedAd = this.loadedAd;
            // The reward is reported to the rewardListener owned by the callback object.
            if (loadedAd != null) {
                ((RewardedAd) loadedAd).show(activity, ((RewardedLoadCallback) loadCallback).rewardListener);
            } else {
                // Calling show before an ad has loaded sends an error built from adMetadata to
                // errorHandler instead of showing anything.
                zoneBaseObject = com.unity3d.scar.adapter.common.a_2.a(adMetadata);
                errorHandler.handleError(zoneBaseObject);
            }
            return;
        }
        
        Object loadedAd = this.loadedAd;
        if (loadedAd != null) {
            ((InterstitialAd) loadedAd).show(activity);
        } else {
            zoneBaseObject = com.unity3d.scar.adapter.common.a_2.a(adMetadata);
            errorHandler.handleError(zoneBaseObject);
        }
    }

    @Override
    public final void loadAd(AdRequest adRequest) {
        int i = this.adType;
        if (i != 0) {
            String adUnitId = this.adMetadata.adUnitId;
            RewardedLoadListener rewardedLoadListener = ((RewardedLoadCallback) this.loadCallback).loadListener;
            RewardedAd.load(this.context, adUnitId, adRequest, rewardedLoadListener);
            return;
        }
        String adUnitId = this.adMetadata.adUnitId;
        InterstitialLoadListener adLoadCallback = ((InterstitialLoadCallback) this.loadCallback).loadListener;
        InterstitialAd.load(this.context, adUnitId, adRequest, adLoadCallback);
    }
    
    public FullScreenAdLoader(Context context, AdPlacement adPlacement, AdPlacementConfig adPlacementConfig, com.unity3d.scar.adapter.common.c_2 metricReporter, int adCallType) {
        // The base class always receives call type 1; the adCallType argument only sets adType.
        super(context, adPlacement, adPlacementConfig, metricReporter, 1);
        this.adType = adCallType;
    }
}
