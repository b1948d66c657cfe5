/*
 * Holds a list of red-pack entries, each a gift id and a count. The outer class is a plain holder.
 * The entry class implements Parcelable, so entries can be flattened into an Android Parcel as two
 * ints and rebuilt from it.
 */
package com.garsato.bean.dailyaction.springfestival;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StartGameBean {

    /**
     * Null until set. The getter hands back the stored list reference, not a copy.
     */
    private List<RedPackBean> redPack;

    public List<RedPackBean> getRedPack() {
        return redPack;
    }

    public void setRedPack(List<RedPackBean> redPack) {
        this.redPack = redPack;
    }

    public static class RedPackBean implements Parcelable{
        private int giftid;
        private int num;

        /**
         * This is the only constructor. It reads giftid and then num, the same order writeToParcel
         * writes them. Swapping the order on either side would swap the two values on the round
         * trip.
         */
        protected RedPackBean(Parcel in) {
            giftid = in.readInt();
            num = in.readInt();
        }

        /**
         * The framework looks up this static field to rebuild entries. newArray returns an array
         * of the given size filled with nulls.
         */
        public static final Creator<RedPackBean> CREATOR = new Creator<RedPackBean>() {
            @Override
            public RedPackBean createFromParcel(Parcel in) {
                return new RedPackBean(in);
            }

            @Override
            public RedPackBean[] newArray(int size) {
                return new RedPackBean[size];
            }
        };

        public int getGiftid() {
            return giftid;
        }

        public void setGiftid(int giftid) {
            this.giftid = giftid;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must mirror the constructor's read order: giftid first, num second.
            dest.writeInt(giftid);
            dest.writeInt(num);
        }
    }
}
