package com.garsato.bean.dailyaction.winterlove;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A winter-love action and the sudden event it may bring, with the item that event offers.
 */
public class EnterActionBean {
    private String content;
    private int gpa;
    private int power;
    private SuddenBean sudden;

    public String getContent() {
        return content;
    }

    public int getGpa() {
        return gpa;
    }

    public int getPower() {
        return power;
    }

    /** null when the action brought no sudden event */
    public SuddenBean getSudden() {
        return sudden;
    }

    public static class SuddenBean {
        private String content;
        private ItemBean item;

        public String getContent() {
            return content;
        }

        public ItemBean getItem() {
            return item;
        }

        /** The item option C uses, with the number the user owns. */
        public static class ItemBean implements Parcelable {
            private int id;
            private String name;
            private int num;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getNum() {
                return num;
            }

            public static final Creator<ItemBean> CREATOR = new Creator<ItemBean>() {
                @Override
                public ItemBean createFromParcel(Parcel in) {
                    ItemBean bean = new ItemBean();
                    bean.id = in.readInt();
                    bean.name = in.readString();
                    bean.num = in.readInt();
                    return bean;
                }

                @Override
                public ItemBean[] newArray(int size) {
                    return new ItemBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(name);
                dest.writeInt(num);
            }
        }
    }
}
