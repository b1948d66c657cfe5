package com.garsato.bean.dailyaction.winterlove;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The winter-love market: the goods and their prices.
 */
public class MarketPageBean {
    private UserBean user;
    private List<MarketBean> market;

    public UserBean getUser() {
        return user;
    }

    public List<MarketBean> getMarket() {
        return market;
    }

    public static class MarketBean implements Parcelable {
        private String name;
        private int price;
        private int experience;

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public int getExperience() {
            return experience;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(price);
            dest.writeInt(experience);
        }

        public static final Creator<MarketBean> CREATOR = new Creator<MarketBean>() {
            @Override
            public MarketBean createFromParcel(Parcel in) {
                MarketBean bean = new MarketBean();
                bean.name = in.readString();
                bean.price = in.readInt();
                bean.experience = in.readInt();
                return bean;
            }

            @Override
            public MarketBean[] newArray(int size) {
                return new MarketBean[size];
            }
        };
    }
}
