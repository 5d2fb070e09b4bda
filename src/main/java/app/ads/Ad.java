/*
 * Holds one ad's settings, tracking URLs, target list, referral and details, and turns them into
 * JSON or writes them to an Android Parcel. The no-argument constructor gives every object field a
 * usable value. Both toJson and writeToParcel read format, details and referral without null
 * checks, so they need an object built that way or filled in afterwards.
 */
package app.ads;

import android.os.Parcel;
import android.os.Parcelable;

import app.media.MediaParcelCreator;
import app.media.Referral;
import app.model.JsonModel;

import f4.M_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Ad extends JsonModel implements Parcelable {
    /**
     * Android looks up this static field by name to rebuild an Ad from a Parcel.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new MediaParcelCreator(3);
    public int id;
    public String name;
    public int cpm;
    public AdFormat format;
    public boolean live;
    public boolean approved;
    public boolean bumper;
    public String customPayload;
    public String clickUrl;
    public String clickCounterUrl;
    public String impressionUrl;
    public String installUrl;
    public ArrayList osTarget;
    public String bundleId;
    public Referral referral;
    public AdDetails details;

    /**
     * A new ad starts with format invalid and with live and approved both true. The target list,
     * referral and details are created empty here so later calls can use them directly.
     */
    public Ad() {
        id = 0;
        name = null;
        cpm = 0;
        format = AdFormat.invalid;
        live = true;
        approved = true;
        bumper = false;
        customPayload = null;
        clickUrl = null;
        clickCounterUrl = null;
        impressionUrl = null;
        installUrl = null;
        osTarget = new ArrayList();
        bundleId = null;
        referral = new Referral();
        details = new AdDetails();
    }

    // Leaves every field at its default value.
    public Ad(int i) {
    }

    @Override
    public final JSONObject toJson() {
        JSONArray osTargets = new JSONArray();
        // osTarget is a raw list and is read as strings. Null entries are skipped, so ["ios",
        // null, "android"] becomes ["ios","android"].
        for (String target : (List<String>) this.osTarget) {
            if (target != null) {
                osTargets.put(target);
            }
        }
        // Most keys are camelCase, but click_url and impression_url are snake_case, so readers
        // must use these exact names. format is written by its toString, while AdPlacement writes
        // its format as an ordinal.
        return M_2.o("id", Integer.valueOf(this.id), "name", this.name, "cpm", Integer.valueOf(this.cpm), "format", this.format.toString(), "live", Boolean.valueOf(this.live), "approved", Boolean.valueOf(this.approved), "bumper", Boolean.valueOf(this.bumper), "customPayload", this.customPayload, "click_url", this.clickUrl, "clickCounterUrl", this.clickCounterUrl, "impression_url", this.impressionUrl, "installUrl", this.installUrl, "osTarget", osTargets, "bundleId", this.bundleId, "details", this.details.toJson(), "referral", this.referral.toJson());
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flag) {
        // The order of these writes is the parcel layout, and any reader must read the fields in
        // this same order. Each boolean takes one byte, 1 for true and 0 for false.
        parcel.writeInt(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.cpm);
        parcel.writeParcelable(this.format, flag);
        parcel.writeByte(this.live ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.approved ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.bumper ? (byte) 1 : (byte) 0);
        parcel.writeString(this.customPayload);
        parcel.writeString(this.clickUrl);
        parcel.writeString(this.clickCounterUrl);
        parcel.writeString(this.impressionUrl);
        parcel.writeString(this.installUrl);
        parcel.writeStringList(this.osTarget);
        parcel.writeString(this.bundleId);
        parcel.writeParcelable(this.referral, flag);
        parcel.writeParcelable(this.details, flag);
    }
}
