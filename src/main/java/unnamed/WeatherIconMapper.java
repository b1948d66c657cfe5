/*
 * Maps Chinese weather descriptions to drawable ids, falling back to a default icon for anything
 * not listed.
 */
package unnamed;

import com.garsato.R;

import java.util.HashMap;
import java.util.Map;

public class WeatherIconMapper {

    public Map<String, Integer> iconMap;

    public WeatherIconMapper() {
        this.iconMap = new HashMap<>();
        iconMap.put("晴", R.drawable.sunny);
        iconMap.put("小雨", R.drawable.xiaoyu);
        iconMap.put("中雨", R.drawable.zhongyu);
        iconMap.put("大雨", R.drawable.dayu);
        iconMap.put("暴雨", R.drawable.baoyu);
        // Several descriptions share an icon: 大暴雨 and 特大暴雨 both use dabaoyu, 冻雨 reuses dayu, and
        // 强沙尘暴 uses overcast like 阴.
        iconMap.put("大暴雨", R.drawable.dabaoyu);
        iconMap.put("特大暴雨", R.drawable.dabaoyu);
        iconMap.put("阵雨", R.drawable.shower1);
        iconMap.put("雷阵雨", R.drawable.tstorm1);
        iconMap.put("雷阵雨伴有冰雹", R.drawable.hail);
        iconMap.put("阵雪", R.drawable.snow1);
        iconMap.put("小雪", R.drawable.snow2);
        iconMap.put("中雪", R.drawable.snow3);
        iconMap.put("大雪", R.drawable.snow4);
        iconMap.put("暴雪", R.drawable.snow5);
        iconMap.put("雨夹雪", R.drawable.sleet);
        iconMap.put("冻雨", R.drawable.dayu);
        iconMap.put("沙尘暴", R.drawable.cloudy4);
        iconMap.put("强沙尘暴", R.drawable.overcast);
        iconMap.put("多云", R.drawable.cloudy);
        iconMap.put("阴", R.drawable.overcast);
    }

    /**
     * Keys must match exactly, with no trimming, so null or unknown text gives dunno. iconMap is
     * public and mutable, so entries added by callers also match.
     */
    public int getIconRes(String weather) {
        if (iconMap.containsKey(weather))
            return iconMap.get(weather);
        else
            return R.drawable.dunno;
    }

}
