/*
 * Wraps a single string so it can be passed through a Parcel, for example in a Bundle or Intent.
 * writeToParcel writes the string and the Parcel constructor reads it back from the same position,
 * so any field added later must be written and read in the same order.
 */
package com.garsato.ui.dailyaction.night;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableText implements Parcelable {

    /**
     * CREATOR rebuilds instances through the Parcel constructor and sizes arrays for the platform.
     */
    public static final Parcelable.Creator<ParcelableText> CREATOR = new Creator<ParcelableText>() {
        public ParcelableText parseText(Parcel in) {
            return new ParcelableText(in);
        }

        public ParcelableText[] newTextArray(int size) {
            return new ParcelableText[size];
        }

        @Override
        public ParcelableText createFromParcel(Parcel source) {
            return parseText(source);
        }

        @Override
        public ParcelableText[] newArray(int size) {
            return newTextArray(size);
        }
    };

    private String text;

    public ParcelableText(String text) {
        this.text = text;
    }

    protected ParcelableText(Parcel in) {
        this.text = in.readString();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
    }

}
