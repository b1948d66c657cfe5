package com.garsato.activity.qixi;

import com.garsato.activity.R;

import java.util.Arrays;
import java.util.List;

/** The twelve signs in the server's order (sign n is index n - 1), with their icons. */
final class Constellations {
    static final List<String> names = Arrays.asList("白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座");
    static final int[] icons = {R.drawable.qixi_xz_01, R.drawable.qixi_xz_02, R.drawable.qixi_xz_03,
            R.drawable.qixi_xz_04, R.drawable.qixi_xz_05, R.drawable.qixi_xz_06, R.drawable.qixi_xz_07,
            R.drawable.qixi_xz_08, R.drawable.qixi_xz_09, R.drawable.qixi_xz_10, R.drawable.qixi_xz_11,
            R.drawable.qixi_xz_12};

    private Constellations() {
    }
}
