package com.garsato.bean.dailyaction.night;

import java.util.List;

/**
 * The contents of the received night package.
 */
public class ReceivedPackageBean {
    private List<PackageDetailBean> package_detail;

    public List<PackageDetailBean> getPackage_detail() {
        return package_detail;
    }

    public static class PackageDetailBean {
        private String name;
        private int amount;

        public String getName() {
            return name;
        }

        public int getAmount() {
            return amount;
        }
    }
}
