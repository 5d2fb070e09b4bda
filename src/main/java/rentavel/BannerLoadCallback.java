/*
 * Pairs the banner handler with its loader and owns the AdEventListener that BannerAdLoader
 * installs on its AdView; that listener is built with a reference back to this object.
 */
package rentavel;

import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;

import scaradapter.AdEventListener;
import scaradapter.ScarAdCallbackBase;

public final class BannerLoadCallback extends ScarAdCallbackBase {
    public final f_2 handler;
    public final BannerAdLoader bannerAdLoader;
    public final AdEventListener listener = new AdEventListener(this, 1);

    public BannerLoadCallback(ScarBannerAdHandler scarBannerAdHandler, BannerAdLoader bannerAdLoader) {
        this.handler = scarBannerAdHandler;
        this.bannerAdLoader = bannerAdLoader;
    }
}
