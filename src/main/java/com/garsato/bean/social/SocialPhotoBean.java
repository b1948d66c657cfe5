package com.garsato.bean.social;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One album photo: its id, its URL and its review state; passed to the album viewer.
 */
public class SocialPhotoBean implements Parcelable {
    private int id;
    private String path;
    private int status;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(path);
        dest.writeInt(status);
    }

    public static final Creator<SocialPhotoBean> CREATOR = new Creator<SocialPhotoBean>() {
        @Override
        public SocialPhotoBean createFromParcel(Parcel in) {
            SocialPhotoBean bean = new SocialPhotoBean();
            bean.id = in.readInt();
            bean.path = in.readString();
            bean.status = in.readInt();
            return bean;
        }

        @Override
        public SocialPhotoBean[] newArray(int size) {
            return new SocialPhotoBean[size];
        }
    };
}
