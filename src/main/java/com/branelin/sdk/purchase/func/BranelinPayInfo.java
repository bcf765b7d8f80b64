/*
 * Carries the six strings of one payment, which never change after construction. As an Android
 * Parcelable, the object can be written to a Parcel and rebuilt from it through CREATOR.
 */
package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment as a channel makes it: the item, the SDK's order, and the chosen way to pay's
 * payload, price (smallest unit) and currency; extra info is the player's region.
 */
public class BranelinPayInfo implements Parcelable {
    private final String itemId;
    private final String sdkOrderId;
    private final String developerPayload;
    private final String price;
    private final String currency;
    private final String extraInfo;

    public BranelinPayInfo(String itemId, String sdkOrderId, String developerPayload, String price, String currency, String extraInfo) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.developerPayload = developerPayload;
        this.price = price;
        this.currency = currency;
        this.extraInfo = extraInfo;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them, and Java evaluates the
     * arguments left to right. The strings are positional, so reordering either side, or adding a
     * field to only one side, shifts every later value into the wrong field.
     */
    protected BranelinPayInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(developerPayload);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(extraInfo);
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when it rebuilds the object from a
     * parcel; newArray serves typed array creation.
     */
    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };

    public String getItemId() {
        return itemId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
