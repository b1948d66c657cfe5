/*
 * Counts two kinds of ad events in memory and sends an "adchange" broadcast once received events
 * exceed exposed ones by four or more. Counting only happens when the stored "ad_change" flag is
 * true and a launcher app is installed whose package name contains one of two given strings. The
 * constructor reads both conditions once, so they stay fixed for the life of the single instance
 * that getInstance hands out.
 */
package com.garsato.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

/**
 * 《广告》360网上管家广告统计
 *
 */
public class ADCount {

    /**
     * Created lazily by getInstance, so the Context given on the first call is the one kept and
     * later contexts are ignored.
     */
    private static ADCount instance = null;		//单例实例化对象
    private SharedPreferences ad_sp;
    private boolean adChange;		//是否换广告作为广告位
    private boolean hasQihoo;		//是否已经安装360相关软件
    /**
     * Both counters start at 0 and live only in memory, so they restart from zero with the
     * process.
     */
    private int adReceiv;			//360相关软件下根据url获取到的广告
    private int adExpos;			//360相关软件下广告点击次数

    private Context context;

    private ADCount(Context context){
        this.context = context;
        ad_sp = context.getSharedPreferences("ad_sp", Context.MODE_PRIVATE);
        adChange = ad_sp.getBoolean("ad_change", false);
        hasQihoo = false;
        adReceiv = 0;
        adExpos = 0;

        //检测是否安装了360系列产品包
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Only activities that have a MAIN/LAUNCHER entry are scanned, so an app without a
        // launcher icon does not set hasQihoo.
        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
        for (int i = 0; i < resolveinfoList.size(); i++) {
            ResolveInfo resolveinfo = resolveinfoList.get(i);
            String packageName = resolveinfo.activityInfo.packageName;
            // contains() rather than equals(), so any package whose name includes either string
            // matches, and the loop stops at the first one.
            if(packageName.contains("com.qihoo360.mobilesafe") || packageName.contains("com.qihoo.antivirus")) {		//360的两个包名合到一起来判断
                hasQihoo = true;
                break;
            }
        }
    }

    /**获得ADCount对象的单例*/
    public static ADCount getInstance(Context context) {
        if (instance == null) {
            instance = new ADCount(context);
        }
        return instance;
    }

    /**累加广告获取次数或者广告点击次数*/
    public void addCount(int type) {
        if(adChange && hasQihoo) {		//换了360广告，且安装了360系列产品
            // Type 1 increments adReceiv and type 2 increments adExpos; any other value changes
            // neither but still logs and runs judgeCount.
            if(type == 1)
                adReceiv++;
            else if(type == 2) {
                adExpos++;
            }

            Log.e("TEST", "ADCount->adReceiv:"+adReceiv+",adExpos:"+adExpos);
            judgeCount();
        }
    }

    /**判断是否已经达到统计阀值*/
    public void judgeCount() {
        // Example: adReceiv 5 and adExpos 1 give a difference of 4, so the broadcast is sent; the
        // counters are not reset, so every later call while the gap stays at 4 or more sends it
        // again.
        if(adChange && hasQihoo && (adReceiv-adExpos >= 4))
        {
            Intent intent = new Intent();
            intent.setAction("adchange");
            context.sendBroadcast(intent);
        }
    }
}
