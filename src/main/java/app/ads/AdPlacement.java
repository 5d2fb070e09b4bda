/*
 * Holds a placement's status, id, format and list of AdEntry items. It converts them to JSON,
 * writes them to a Parcel, and checks whether every entry is ready to play. isReady checks each
 * entry's ad against the fields its format ordinal requires and stops at the first entry that
 * fails.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import app.media.MediaParcelCreator;
import app.model.JsonModel;

import f4.M_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdPlacement extends JsonModel implements Parcelable {
    public static final Parcelable.Creator<AdPlacement> CREATOR = new MediaParcelCreator(7);
    public int status;
    public int placementId;
    public AdFormat format;
    public ArrayList ads;

    @Override
    public final JSONObject toJson() {
        Integer status = this.status;
        Integer placementId = this.placementId;
        // The format is written as its ordinal number, while Ad.toJson writes its format by name.
        Integer format = this.format.ordinal();
        List adPlacements = this.ads;
        JSONArray adsJson = new JSONArray();

        for (Object item : adPlacements) {
            AdEntry entry = (AdEntry) item;
            JSONObject entryJson = entry.toJson();
            // An entry whose toJson returns null is left out, so the array can be shorter than
            // ads.
            if (entryJson != null) {
                adsJson.put(entryJson);
            }
        }

        return M_2.o(new Object[]{"status", status, "placementId", placementId, "format", format, "ads", adsJson});
    }

    // True when there is at least one ad and every ad has what its format needs to play.
    public final boolean isReady() {
        List ads = this.ads;
        boolean allReady = true;
        Iterator iterator = ads.iterator();

        while (iterator.hasNext()) {
            AdEntry adPlayback = (AdEntry) iterator.next();
            AdDetails data = adPlayback.ad.details;
            boolean ready;
            // Ordinals 1 to 5 each need a source URL plus prepared resources, and any other
            // ordinal is never ready. For ordinal 2, a script source with a controller, a view and
            // prepared set is enough. Otherwise the ad is ready only if the entry allows stream
            // fallback and a stream URL and a player exist.
            switch (adPlayback.ad.format.ordinal()) {
                case 1:
                    ready = data.tagUrl != null && data.resources.player != null;
                    break;
                case 2:
                    if (data.scriptUrl != null || data.scriptContent != null) {
                        AdResources resources = data.resources;
                        if (resources.controller != null && resources.view != null && resources.prepared) {
                            ready = true;
                            break;
                        }
                    }

                    ready = adPlayback.streamFallback && data.streamUrl != null && data.resources.player != null;
                    break;
                case 3:
                    ready = data.progressiveUrl != null && data.resources.player != null;
                    break;
                case 4:
                    ready = data.streamUrl != null && data.resources.player != null;
                    break;
                case 5:
                    ready = data.tagUrl != null && data.resources.controller != null && data.resources.view != null && data.resources.prepared;
                    break;
                default:
                    ready = false;
            }

            // The loop stops at the first entry that is not ready.
            if (!ready) {
                allReady = false;
                break;
            }
        }

        // An empty list gives false even though allReady is still true.
        return ads.size() >= 1 && allReady;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flag) {
        // The fields are written as status, placementId, ads and then format, with format last.
        // Readers must follow this order, and every item in ads must be Parcelable.
        parcel.writeInt(this.status);
        parcel.writeInt(this.placementId);
        parcel.writeTypedList(this.ads);
        parcel.writeParcelable(this.format, flag);
    }
}
