/*
 * Builds the error raised when showing an ad for a placement that has not loaded, reporting the
 * fixed domain "GMA".
 */
package com.unity3d.scar.adapter.common;

import ad.model.AdPlacement;

import text.Strings;

public final class a_2 extends h
{
    public a_2(final Enum errorType, final String message, final Object[] args) {
        super(errorType, message, args);
    }

    public static a_2 a(final AdPlacement adPlacement) {
        String errorMessage = Strings.concat("Cannot show ad that is not loaded for placement ", adPlacement.placementId);
        // The arguments are the placement id, then the ad unit id, then the message that also
        // embeds the placement id.
        return new a_2(b_2.AD_NOT_LOADED_ERROR, errorMessage, new Object[] { adPlacement.placementId, adPlacement.adUnitId, errorMessage });
    }

    @Override
    public final String getDomain() {
        return "GMA";
    }
}
