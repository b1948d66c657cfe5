/*
 * Maps Chinese weather descriptions to drawable resource ids, filled in the constructor, and
 * resolves a description to an icon with a fallback for anything unmapped.
 */
package com.garsato.util;

import com.garsato.activity.R;

import java.util.HashMap;
import java.util.Map;

public class Weather {
	/**
	 * Each instance builds its own public, modifiable map, and several keys share one drawable,
	 * such as dayu for two entries.
	 */
	public Map<String,Integer> weather_map = new HashMap<String,Integer>();
	public Weather(){
		
		weather_map.put("晴", R.drawable.sunny);
		weather_map.put("小雨", R.drawable.xiaoyu);
		weather_map.put("中雨", R.drawable.zhongyu);
		weather_map.put("大雨", R.drawable.dayu);
		weather_map.put("暴雨", R.drawable.baoyu);
		weather_map.put("大暴雨", R.drawable.dabaoyu);
		weather_map.put("特大暴雨", R.drawable.dabaoyu);
		weather_map.put("阵雨", R.drawable.shower1);
		weather_map.put("雷阵雨", R.drawable.tstorm1);
		weather_map.put("雷阵雨伴有冰雹", R.drawable.hail);
		weather_map.put("阵雪", R.drawable.snow1);
		weather_map.put("小雪", R.drawable.snow2);
		weather_map.put("中雪", R.drawable.snow3);
		weather_map.put("大雪", R.drawable.snow4);
		weather_map.put("暴雪", R.drawable.snow5);
		weather_map.put("雨夹雪", R.drawable.sleet);
		weather_map.put("冻雨", R.drawable.dayu);
		weather_map.put("沙尘暴", R.drawable.cloudy4);
		weather_map.put("强沙尘暴", R.drawable.overcast);
		weather_map.put("多云", R.drawable.cloudy);
		weather_map.put("阴", R.drawable.overcast);
	}
	
	public int GetWeatherDraw(String weather){
		// Lookup is an exact string match, so a description with extra spaces or unlisted wording,
		// and also null, falls back to dunno.
		if(weather_map.containsKey(weather))
			return weather_map.get(weather);
		else
			return R.drawable.dunno;
	}
}
