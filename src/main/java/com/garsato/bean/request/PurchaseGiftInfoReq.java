/*
 * Describes a gift-package purchase: a package type plus a list of entries, each pairing a gift
 * type with a count. Unlike the other request beans it has no JsonRpcBean fields. gift_list is
 * null until setGift_list is called, and it stores the given list itself, so later changes to that
 * list show here.
 */
package com.garsato.bean.request;

import java.util.List;

public class PurchaseGiftInfoReq {

    private List<GiftListBean> gift_list;
    private String packageType;

    public List<GiftListBean> getGift_list() {
        return gift_list;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setGift_list(List<GiftListBean> gift_list) {
        this.gift_list = gift_list;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public static class GiftListBean {

        /**
         * Both fields are ints and read as 0 when unset.
         */
        private int count;
        private int giftType;

        public int getCount() {
            return count;
        }

        public int getGiftType() {
            return giftType;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setGiftType(int giftType) {
            this.giftType = giftType;
        }
    }
}
