/*
 * Links a rewarded ad handler to its FullScreenAdLoader and owns three listeners, each built with
 * a reference back to this object: loadListener, passed to RewardedAd.load; rewardListener, passed
 * to RewardedAd.show; and showListener, a FullScreenContentListener.
 */
package rentavel;

import callback.EarnedRewardListener;
import scaradapter.FullScreenContentListener;
import scaradapter.RewardedLoadListener;
import scaradapter.ScarAdCallbackBase;

import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;

/**
 * Callbacks for rewarded ads
 */
public final class RewardedLoadCallback extends ScarAdCallbackBase {
    public final ScarRewardedAdHandler handler;
    public final FullScreenAdLoader adapter;
    public final RewardedLoadListener loadListener = new RewardedLoadListener(this, 1);
    public final EarnedRewardListener rewardListener = new EarnedRewardListener(this, 18);
    public final FullScreenContentListener showListener = new FullScreenContentListener(this, 3);

    public RewardedLoadCallback(ScarRewardedAdHandler handler, FullScreenAdLoader adapter) {
        this.handler = handler;
        this.adapter = adapter;
    }

}
