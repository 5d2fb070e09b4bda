/*
 * Immutable record of one ad slot: placement and ad unit ids, size, network name and priority,
 * each public, final and set only by the constructor.
 */
package ad.model;

public final class AdPlacement {

    public final String placementId;

    public final String adUnitId;

    public final String adSize;

    public final String network;

    /**
     * Boxed, so a placement may carry no priority at all.
     */
    public final Integer priority;

    public AdPlacement(
        final String placementId    ,
        final String adUnitId       ,
        final String adSize         ,
        final String network        ,
        final Integer priority
    ) {
        this.placementId = placementId;
        this.adUnitId = adUnitId;
        this.adSize = adSize;
        this.network = network;
        this.priority = priority;
    }

}
