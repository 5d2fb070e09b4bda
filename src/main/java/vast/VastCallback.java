/*
 * Single-method callback that is handed the parsed VastAd.
 */
package vast;

import vastmodel.VastAd;

/**
 * VAST Callback
 */
public interface VastCallback {
    public void onVastParsed(VastAd vastAd);
}
