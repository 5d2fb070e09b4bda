/*
 * Declares three entry points that each take a context and a placement: one for a banner, given a
 * layout and a width and height, one for an interstitial and one for a rewarded ad, each with its
 * matching handler type.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;
import android.widget.RelativeLayout;

import ad.model.AdPlacement;

import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;

public interface e_2
{
    void b(final Context context, final RelativeLayout bannerView, final AdPlacement adPlacement, final int width, final int height, final ScarBannerAdHandler handler);

    void c(final Context context, final AdPlacement adPlacement, final ScarInterstitialAdHandler handler);

    void a(final Context context, final AdPlacement adPlacement, final ScarRewardedAdHandler handler);
}
