/*
 * Sorts the tracking events of a VAST ad into one list per event type, each entry a
 * TrackingRequest for the event's URL, plus one click-through request. Every request is given the
 * same static single-thread executor. If reading the ad or an event throws, the lists keep
 * whatever was added before the failure and the exception is swallowed, so callers get a possibly
 * partial object rather than an error.
 */
package app.tracking;

import app.ads.VastAd;
import app.events.VastEvent;
import app.requests.TrackingRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bündelt die Tracker einer VAST-Anzeige nach Ereignistyp.
 */
public final class VastTrackers {
    // One single-thread executor runs the requests of every ad, so no thread is left per ad.
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor();

    /**
     * Holds only the last click-through event seen; when a second one appears, the first request
     * is replaced.
     */
    public Object clickThrough;
    /**
     * The list fields are declared loosely, but the event constructor always assigns ArrayLists,
     * which the adds below cast to; the no-argument constructor leaves every field null.
     */
    public Object errorTrackers;
    public Serializable impressionTrackers;
    public Object creativeViewTrackers;
    public Serializable startTrackers;
    public Object firstQuartileTrackers;
    public List midpointTrackers;
    public Serializable thirdQuartileTrackers;
    public Serializable completeTrackers;
    public Serializable clickTrackers;

    /**
     * Ordnet die Tracking-Ereignisse der Anzeige nach Typ zu; Fehler werden ignoriert.
     */
    public VastTrackers(VastAd vastAd) {
        ExecutorService service = SERVICE;
        this.clickThrough = null;
        this.errorTrackers = new ArrayList<>();
        this.impressionTrackers = new ArrayList<>();
        this.creativeViewTrackers = new ArrayList<>();
        this.startTrackers = new ArrayList<>();
        this.firstQuartileTrackers = new ArrayList<>();
        this.midpointTrackers = new ArrayList<>();
        this.thirdQuartileTrackers = new ArrayList<>();
        this.completeTrackers = new ArrayList<>();
        this.clickTrackers = new ArrayList<>();

        try {
            // A null anywhere along this chain, or a null type, aborts the loop; events matched
            // before the failure stay in their lists and the catch hides the error.
            for (VastEvent response : (ArrayList<VastEvent>) vastAd.data.ad.creative.tracking.events) {
                String type = response.type;
                String url = response.url;

                // The checks are independent rather than else-if and use contains, so a type
                // string that contains two of these names is added to both lists.
                if (type.contains("vast_click_through")) {
                    this.clickThrough = new TrackingRequest(url, service);
                }
                if (type.contains("vast_error")) {
                    ((ArrayList) this.errorTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_impression")) {
                    ((ArrayList) this.impressionTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_creativeView")) {
                    ((ArrayList) this.creativeViewTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_start")) {
                    ((ArrayList) this.startTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_firstQuartile")) {
                    ((ArrayList) this.firstQuartileTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_midpoint")) {
                    ((ArrayList) this.midpointTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_thirdQuartile")) {
                    ((ArrayList) this.thirdQuartileTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_complete")) {
                    ((ArrayList) this.completeTrackers).add(new TrackingRequest(url, service));
                }
                if (type.contains("vast_click_tracking")) {
                    ((ArrayList) this.clickTrackers).add(new TrackingRequest(url, service));
                }
            }
        }
        catch (Exception ignored) {}
    }

    public VastTrackers() {}
}
