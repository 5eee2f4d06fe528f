/*
 * Holds one promotion as the API returns it for one device: visit and reward tell whether that
 * device has visited it and been rewarded. The object is flattened into a Parcel so it can travel
 * in Intent extras and fragment arguments.
 */
package com.valmerel.test2019.Beacon.UI;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a promotion as seen by one device; it travels between screens as a Parcel.
 */
public class PromotionServer implements Parcelable {
    @SerializedName("promotionId")
    public String promotionId;
    @SerializedName("companyName")
    public String companyName;
    @SerializedName("description")
    public String description;
    @SerializedName("promotionType")
    public String promotionType;
    @SerializedName("companyLogo")
    public String companyLogo;
    @SerializedName("visit")
    public boolean visit;
    @SerializedName("reward")
    public boolean reward;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in PromotionServer(Parcel).
        dest.writeString(promotionId);
        dest.writeString(companyName);
        dest.writeString(description);
        dest.writeString(promotionType);
        dest.writeString(companyLogo);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (visit ? 1 : 0));
        dest.writeByte((byte) (reward ? 1 : 0));
    }

    protected PromotionServer(Parcel in) {
        this.promotionId = in.readString();
        this.companyName = in.readString();
        this.description = in.readString();
        this.promotionType = in.readString();
        this.companyLogo = in.readString();
        // Any non-zero byte reads back as true, which matches the 1 written for true.
        this.visit = in.readByte() != 0;
        this.reward = in.readByte() != 0;
    }

    /**
     * Required by Parcelable: Android looks up this static field to rebuild objects from a Parcel,
     * and newArray lets arrays of them be unparcelled.
     */
    public static final Creator<PromotionServer> CREATOR = new Creator<PromotionServer>() {
        @Override
        public PromotionServer createFromParcel(Parcel source) {
            return new PromotionServer(source);
        }

        @Override
        public PromotionServer[] newArray(int size) {
            return new PromotionServer[size];
        }
    };
}
