/*
 * Gathers the app's fixed configuration and shared helpers as static members: server bases and
 * hosts, host-less request paths, storage key names and lookup tables. getOpenid derives a device
 * identifier, preferring a cached or telephony id, then a Wi-Fi MAC, then a generated random id,
 * and saves its choices in the preferences named by APP_KEYNAME, which isVip also reads. The
 * directory helpers all build on getSDPath, so they share its empty root when external storage
 * isn't mounted. The remaining helpers wrap platform services for version lookup, name resolution,
 * network type, toasts, bitmap saving and status-bar notifications.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpConfig {

    /**
     * Base URL ending in a slash; the request constants below carry no scheme or host, only a path
     * and query, so each becomes a full address only when joined to a base such as this.
     */
    public static final String SERVER = "http://www.app-server.example/";
    /**
     * Bare address with no scheme, slash or port, unlike the HTTP bases above and below it.
     */
    public static final String TCPSERVER = "203.0.113.55";

    /**
     * Each DOMAIN value is the host of the SERVER value with the same suffix, minus scheme and
     * trailing slash, so a host change has to be made in both constants of a pair.
     */
    public static final String DOMAIN = "www.app-server.example";
    public static final String SERVER_2 = "http://m.app-server.example/";
    public static final String DOMAIN_2 = "m.app-server.example";

    public static final String SERVER_3 = "http://203.0.113.17/";
    public static final String DOMAIN_3 = "203.0.113.17";

    public static final String APKNAME = "talkrobot.apk";
    public static final String APP_KEYNAME = "robot_talk";
    public static final String DESTINATION = "apk/2001/";

    public static final String APP_STORENAME = "np_lock";

    public static final String VERJSON = "ver.json";
    public static final String ITAD = "cms/itad.json";
    public static final String QHAD = "cms/qhad.json";

    public static final String AVG = "cms/php/avgGame.php?ver=2";

    public static final String CONACTIVE = "index.php?mod=garsato&act=appconfig";//拉取配置接口

    public static final String ACTIVE = "api.php?cmd=startActive";//激活接口

    public static final String LOCATION = "api.php?cmd=location";
    public static final String COMMAND = "api.php?cmd=sendAudio";

    public static final String CHECKUSERNAME = "api.php?cmd=checkUserName";
    public static final String NICK = "api.php?cmd=getNick";
    public static final String UPDUSERNICK = "api.php?cmd=updUserNick";
    public static final String UPDATEUSERNAME = "api.php?cmd=updateUserName";
    public static final String UPDATEUSERICON = "api.php?cmd=updateUserIcon";
    public static final String UPDATEUSERPUSHINFO = "api.php?cmd=updateUserPushInfo";

    public static final String TEACHLIST = "api.php?cmd=getTeachList";
    public static final String USERTEACH = "api.php?cmd=userteach";
    public static final String USERTEACHAUDIO = "api.php?cmd=sendUserAudio";


    public static final String ADCOUNT = "api.php?cmd=count";
    /**
     * Unlike the request paths around them, these values are plain names with no path or query
     * part.
     */
    public static final String COMMENT_SP = "comment_sp";
    public static final String IS_REFRESH = "is_refresh";
    public static final String LAST_SIGN_DAY = "last_sign_day";
    public static final String TOTAL_SIGN_DAYS = "total_sign_days";
    public static final String COMMENT_TIME = "comment_time";
    public static final String COMMENT_FLAT = "comment_flat";
    public static final String AD_SP = "ad_sp";

    public static final String ANTIAD_INFO = "index.php?mod=antiad&act=uploadinfo";
    public static final String ANTIAD_LOG = "index.php?mod=antiad&act=uploadlog";

    public static final String GETPWD = "index.php?mod=maidLock&act=getPwd";
    public static final String GETEMAIL = "index.php?mod=maidLock&act=getEmail";
    public static final String EMAIL = "index.php?mod=maidLock&act=updateEmail";
    public static final String PASSWORD = "index.php?mod=maidLock&act=updatePwd";
    public static final String FORGET = "index.php?mod=maidLock&act=forgetPwd";

    public static final String GETRICHINFO = "index.php?mod=garsato&act=getRichInfo";
    public static final String RICHINFO = "index.php?mod=garsato&act=showRich";
    public static final String RICHMORE = "index.php?mod=garsato&act=showMore";
    public static final String ACH_CHECKACH = "index.php?mod=garsato&act=CheckAchiByItem";
    public static final String ACH_GET = "index.php?mod=garsato&act=getAchiContent";
    public static final String ACH_UNLOCK = "index.php?mod=garsato&act=unlockAchi";

    public static final String ALL_AD_COUNT = "index.php?mod=cmsadmin&act=uploadLog";

    public static final String AD_CONTROL = "index.php?mod=adcontrol&act=index";

    public static final String MAIDADERR = "index.php?mod=cmsadmin&act=maidAdErr";

    public static final String BOTTLE = "api.php?cmd=bottle";
    public static final String BOTTLEVOICE = "api.php?cmd=bottleVoice";
    public static final String UPDATEBOTTLEICON = "api.php?cmd=updBottleIcon";

    public static final String GETACTIVEMSG = "index.php?mod=garsato&act=getActiveMsg";
    /*获取激活消息*/

    public static final String CHECKBING = "index.php?mod=garsato&act=checkUserBindInfo";
    /*查询用户的绑定信息*/
    public static final String BINGDING = "index.php?mod=garsato&act=bindUserToPlatformID";
    public static final String BINGDINGPID = "index.php?mod=garsato&act=checkPlatformIDBindInfo";
    /*查询用户的绑定信息2(判断ID是否被使用过)*/
    public static final String BINGDEDPID = "index.php?mod=garsato&act=delBindInfoToPlatformID";
    /*查询解绑用户接口*/

    public static final String GETMAIDACTIVE = "index.php?mod=garsato&act=getMaidActive";

    public static final String CHECK_SIGN = "index.php?mod=garsato&act=checkSign";
    /*验证签名*/
    public static final String GETCONFIG = "api.php?cmd=getConfig";

    public static final String BPOI = "api.php?cmd=bpoi";

    public static final String CUSTOM = "api.php?cmd=customAds";

    public static final String SELFTEACNLIST = "api.php?cmd=getSelfTeachList";
    public static final String OPEARATION = "api.php?cmd=opearation";
    public static final String SEND_MSG_COMMAND = "api.php?cmd=chatCallback";


    public static final String SOCIAL_REG = "index.php?mod=maidSocial&act=RegisterSocial";
    public static final String SOCIAL_GETUSERLIST = "index.php?mod=maidSocial&act=GetOnlineUserList";
    public static final String SOCIAL_GETINFO = "index.php?mod=maidSocial&act=GetSocialUserInfo";
    public static final String SOCIAL_PROFILEVISIT = "index.php?mod=maidSocial&act=ProfileVisit";
    public static final String SOCIAL_UPDATEUSERINFO = "index.php?mod=maidSocial&act=UpdateSocialUserField";
    public static final String SOCIAL_UPLOADIMG = "index.php?mod=maidSocial&act=UploadSocialImage";
    public static final String SOCIAL_UPLOADAUDIO = "index.php?mod=maidSocial&act=UploadSocialAudio";
    public static final String SOCIAL_GETFRIENDLIST = "index.php?mod=maidSocial&act=GetSocialFriendList";
    public static final String SOCIAL_AddBLACKLIST = "index.php?mod=maidSocial&act=AddBlackList";
    public static final String SOCIAL_REPLYSOCIALCHAT = "index.php?mod=maidSocial&act=ReplySocialChat";
    public static final String SOCIAL_GETOPUSERINFO = "index.php?mod=maidSocial&act=GetSocialOpUserInfo";
    public static final String SOCIAL_GETCHATDETAILLIST = "index.php?mod=maidSocial&act=GetSocialChatDetailList";
    public static final String SOCIAL_INVITEUPLOADPHOTO = "index.php?mod=maidSocial&act=UploadSocialPhotoRequest";
    public static final String SOCIAL_UPLOADPHOTO = "index.php?mod=maidSocial&act=UploadSocialPhoto";
    public static final String SOCIAL_DELPHOTO = "index.php?mod=maidSocial&act=DeletePhoto";
    public static final String SOCIAL_GETSYSMSGLIST = "index.php?mod=maidSocial&act=GetSysMsgList";
    public static final String SOCIAL_SETCOVER = "index.php?mod=maidSocial&act=SetCover";
    public static final String SOCIAL_ADD_PHOTO = "index.php?mod=maidSocial&act=AddSocialPhoto";
    public static final String SOCIAL_SAYHI = "index.php?mod=maidSocial&act=SocialGreet";//打招呼


    public static final String SOCIAL_UPD_BIRTHDAY = "index.php?mod=maidSocial&act=SocialUpdateUserBirthday";
    public static final String SOCIAL_REPORT = "index.php?mod=maidSocial&act=Report";//举报

    /**
     * Lowercase values in this block are preference key names rather than request paths;
     * setLastPage below writes under SOCIAL_LAST_PAGE, so renaming a key leaves any value saved
     * under the old name unread.
     */
    public static final String SOCIAL_SP = "social_sp";
    public static final String SOCIAL_IS_ALTER = "social_is_alter";
    public static final String SOCIAL_FIRST_IN_PROFILE = "social_first_in_profile";
    public static final String SOCIAL_LAST_PAGE = "social_last_page";
    public static final String SOCIAL_ALERT = "social_alert";
    public static final String SOCIAL_ALERT_OTHER = "social_alert_other";
    public static final String SOCIAL_HEADSHOW = "social_headshow";
    public static final String SOCIAL_SYS_MSG = "social_sys_msg_list";
    public static final String SOCIAL_AGE = "social_age";
    public static final String SOCIAL_TAG = "social_tag";
    public static final String SOCIAL_HOBBY = "social_hobby";
    public static final String SOCIAL_SEX = "social_sex";
    public static final String SOCIAL_USERID = "social_userid";
    public static final String SOCIAL_NICK = "social_nick";
    public static final String SOCIAL_DESC = "social_desc";
    public static final String SOCIAL_CHAT_ID = "social_chat_id";
    public static final String SOCIAL_PROFILE_OPUSERID = "socail_profile_opuserid";
    public static final String SOCIAL_CITY = "social_city";
    public static final String SOCIAL_BIRTHDAY = "social_birthday";
    public static final String SOCIAL_CHAT_LIST = "social_chat_list";
    public static final String SOCIAL_CHAT_OPUSERID = "social_chat_opuserid";
    public static final String SOCIAL_CHAT_OPUSERHEAD = "social_chat_opuserhead";
    public static final String SOCIAL_CHAT_OPUSERNICK = "social_chat_opusernick";
    public static final String SOCIAL_CHAT_CONTENT = "social_chat_content";
    public static final String SOCIAL_CHAT_RECNUM = "social_chat_recnum";
    public static final String SOCIAL_CHAT_NEW_MSG = "social_chat_new_msg";
    public static final String SOCIAL_CHAT_STORETIME = "social_chat_storetime";
    public static final String SOCIAL_CHAT_DETAIL_START = "social_chat_detail_start";
    public static final String SOCIAL_CHAT_IMG = "social_chat_img";
    public static final String SOCIAL_PROFILE_IMG = "social_profile_img";
    public static final String SOCIAL_OP_PORFILE = "social_op_profile";


    /**
     * Page ids stored by setLastPage, numbered 0 to 4 with OPPROFILE_PAGE last;
     * SOCIAL_CHAT_MESSAGE also equals 1, the same as MSG_PAGE, so the two cannot be told apart
     * once held as a plain int.
     */
    public static final int LIST_PAGE = 0;
    public static final int MSG_PAGE = 1;
    public static final int PROFILE_PAGE = 2;
    public static final int CHAT_PAGE = 3;
    public static final int SOCIAL_CHAT_MESSAGE = 1;

    public static final int OPPROFILE_PAGE = 4;

    /**
     * SAVENAME repeats APKNAME's file name, and CHANNEL_ID matches the number inside DESTINATION;
     * editing one side of either pair leaves them disagreeing.
     */
    public final static String SAVENAME = "talkrobot.apk";
    public final static String CHANNEL_ID = "2001";
    public final static String PHOTO_APPID = "201560";

    /** Gift types 1..5 have bundled art at index type-1; higher types load gift_N.png. */
    public static final int[] giftIcons = {R.drawable.iv_gift_1, R.drawable.iv_gift_2,
            R.drawable.iv_gift_3, R.drawable.iv_gift_4, R.drawable.iv_gift_5};
    /**
     * giftIcons, giftNames and giftTips are parallel arrays of five: index i in each describes the
     * same gift, so entries must be added or removed in all three at once.
     */
    public static final String[] giftNames = {"棒棒糖", "红玫瑰", "鸡腿", "蓝色妖姬", "爱心"};
    public static final String[] giftTips = {"搭讪[萌萌]成功", "跟[萌萌]成为朋友",
            "高等级用户[虚拟用户]获得插队资格", "向[萌萌]表白", "决定要继续包养[萌萌]"};

    public static final int freePhotoCount = 5;
    public static final int inspirePhotoCount = 5;

    /** Lock icon per unlock level (the maid mode unlock levels). */
    public static final int gameUnlockLevel = 5;
    /**
     * Mutable static map filled once by the static block below; only levels 5, 10, 12 and 18 have
     * icons, and get for any other level returns null, which throws a NullPointerException if
     * unboxed to int.
     */
    public static final Map<Integer, Integer> levelIconMap = new HashMap<Integer, Integer>();

    static {
        levelIconMap.put(5, R.drawable.iv_level_lock_5);
        levelIconMap.put(10, R.drawable.iv_level_lock_10);
        levelIconMap.put(12, R.drawable.iv_level_lock_12);
        levelIconMap.put(18, R.drawable.iv_level_lock_18);
    }
    public static final String TEAMAPPLY = "webapp/team/teamapply.html";
    public static final String TEAMSHOW = "webapp/team/teamshow.html";

    /**
     * Both start with an ampersand, so they only extend a URL that already carries a query string,
     * adding a name parameter.
     */
    public static final String CLICK = "&name=click";
    public static final String IMPRESSION = "&name=impression";

    public static final String INSERTBOTTLEPHOTO = "index.php?mod=garsato&act=insertBottleimgVerify";

    /**
     * Asks the package manager about the fixed package name rather than the context's own, so the
     * result is that package's version code whatever app the context belongs to; it stays -1 when
     * the package isn't found.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            verCode = context.getPackageManager().getPackageInfo(
                    "com.garsato.activity", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Same lookup as getVerCode, returning versionName; a missing package leaves the empty initial
     * value.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(
                    "com.garsato.activity", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    public static String getAppName(Context context) {
        String appName = context.getResources().getText(R.string.app_name)
                .toString();
        return appName;
    }

    /**
     * Resolves host through the system resolver on the calling thread, blocking until it answers,
     * and returns the first address in text form, such as dotted IPv4 digits. An unknown host
     * yields the empty initial value; only UnknownHostException is caught, so other exceptions
     * reach the caller.
     */
    public static String GetInetAddress(String host) {
        String IPAddress = "";
        InetAddress ReturnStr1 = null;
        try {
            ReturnStr1 = java.net.InetAddress.getByName(host);
            IPAddress = ReturnStr1.getHostAddress();

        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return IPAddress;
    }


    /**
     * Accepts an id only if it is non-null and none of the listed rejected values: the empty
     * string, the literal word null, Unknown in any letter case, 0, runs of zeros, a run of ones,
     * an all-zero MAC and two specific numeric strings. Anything else passes, however short.
     */
    private static boolean isRightOpenid(String openid) {
        return openid != null && !openid.equals("000000000000000")
                && !openid.equals("111111111111111") && !openid.equals("null")
                && !openid.equalsIgnoreCase("Unknown") && !openid.equals("")
                && !openid.equals("0") && !openid.equals("0000000000000000")
                && !openid.equals("") && !openid.equals("00:00:00:00:00:00")
                && !openid.equals("352273017386340")
                && !openid.equals("352751019523267");
    }

    /**
     * Picks an id in order of preference and persists it under the APP_KEYNAME preferences: device
     * id (cached, else from TelephonyManager), then MAC (cached, else from WifiManager), then
     * userRid (cached, else generated). A valid cached device id returns at once without touching
     * hardware; every other path queries telephony again on each call.
     */
    public static String getOpenid(Context context) {
        SharedPreferences fPreferences = context.getSharedPreferences(
                HttpConfig.APP_KEYNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fPreferences.edit();
        String openid = fPreferences.getString("deviceId", null);
        if (!isRightOpenid(openid)) {
            TelephonyManager phoneManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The telephony answer is stored before it is checked, so a rejected value is written
            // too and fails the cache check again on the next call.
            openid = phoneManager.getDeviceId();
            editor.putString("deviceId", openid);
        }
        if (!isRightOpenid(openid)) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi info is fetched before the cached MAC is read, so it is requested even when
            // the cache hit makes it unneeded.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            openid = fPreferences.getString("macAddress", null);
            if (!isRightOpenid(openid)) {
                // A live MAC is saved only if it passes isRightOpenid; a rejected one is never
                // cached.
                openid = wifiInfo.getMacAddress();
                if (!isRightOpenid(openid)) {
                    // userRid is checked only for null, not with isRightOpenid, so once generated
                    // it is returned on every call that falls through both hardware sources.
                    openid = fPreferences.getString("userRid", null);
                    if (openid != null)
                        ;
                    else {
                        // Example: time 1700000000000 and randn -42 give
                        // nodeviceid_1700000000000-42; nextInt can be negative, putting a minus
                        // sign between the two numbers.
                        String time = String
                                .valueOf(System.currentTimeMillis());
                        Random generator = new Random();
                        int randn = generator.nextInt();
                        openid = time + randn;
                        openid = "nodeviceid_" + openid;
                        editor.putString("userRid", openid);
                    }
                } else {
                    editor.putString("macAddress", openid);
                }
            }
        }
        // commit writes synchronously on every call, even when no value changed.
        editor.commit();
        Log.e("", "openid=" + openid);
        return openid;
    }

    /**
     * With storage unmounted getSDPath returns an empty string, so this yields /maid/qlimg, a path
     * from the filesystem root; getCrashPath and getTempImgPath behave the same way.
     */
    public static String getImgDirectory() {
        return getSDPath() + "/maid/" + "qlimg";
    }

    public static String getCrashPath() {
        return getSDPath() + "/maid/" + "crash";
    }

    /**
     * Only the MEDIA_MOUNTED state counts as present; read-only, removed or shared storage all
     * give an empty root.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory()
                    .getAbsoluteFile();// 获取跟目录
        }
        return sdDir != null ? sdDir.toString() : "";
    }

    /**
     * Maps the active network to 1 for mobile, 2 for Wi-Fi, and -1 both when none is active and
     * for any other type, such as Ethernet.
     */
    public static int getNetType(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return -1;
        }
        int i = activeNetInfo.getType();
        return i == ConnectivityManager.TYPE_MOBILE ? 1
                : i == ConnectivityManager.TYPE_WIFI ? 2 : -1;
    }

    /**
     * Only the sign of time matters: any positive value shows a long toast, zero or negative a
     * short one, so 1 and 5000 behave alike.
     */
    public static void showToast(Context context, String showString, int time) {
        if (time > 0) {
            Toast.makeText(context, showString, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, showString, Toast.LENGTH_SHORT).show();
        }
    }


    public static String getTempImgPath() {
        return getSDPath() + "/maid/" + "img";
    }

    /**
     * Always writes one file, temp.png under getTempImgPath, deleting the previous one first, so
     * each call overwrites the last image and callers must use the returned path before saving
     * again. The bitmap is encoded as JPEG at quality 90, and the path is returned even when
     * opening or writing the file failed.
     */
    public static String saveBitmap(Bitmap bmp) {

        String fileName = "temp";

        String temImgPath = getTempImgPath();

        String picName = fileName + ".png";
        File file = new File(temImgPath);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders, such as "maid".
            file.mkdirs();
        }
        // 先删后建
        File f = new File(temImgPath, picName);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return temImgPath + "/" + picName;
    }

    /**
     * 普通通知样式
     *
     * @param context
     * @param topTitle
     * @param title
     * @param content
     */
    public static void Notity(Context context, String topTitle, String title,
                              String content) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);

        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = topTitle;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerText, when);
        Intent notificationIntent = new Intent(context,
                IndexActivity.class);
        notificationIntent.putExtra("type", 1);
        // With flags 0 an already existing matching PendingIntent is reused unchanged, extras
        // included.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        notification.setLatestEventInfo(context, title, content, contentIntent);
        // Notification id 1 and request code 0 are shared with the other Notity overload, so each
        // new notification replaces whichever one is on screen.
        mNotificationManager.notify(1, notification);
    }

    /**
     * 带参通知样式
     *
     * @param context
     * @param topTitle
     * @param title
     * @param content
     */
    public static void Notity(Context context, String topTitle, String title,
                              String content, String jsondata) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(ns);

        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, topTitle, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent notificationIntent = new Intent(context,
                IndexActivity.class);
        // The current time as action makes this Intent unequal to earlier ones under
        // Intent.filterEquals, so request code 0 does not hand back an older PendingIntent; extras
        // alone would not make them differ.
        notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
        // NEW_TASK lets the launch start from a non-activity context, and RESET_TASK_IF_NEEDED
        // resets IndexActivity's task when it is brought forward from the background.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.setAction(String.valueOf(System.currentTimeMillis()));
        notificationIntent.putExtra("type", 1);


        Bundle bundle = new Bundle();
        bundle.putString("jsondata", jsondata);
        notificationIntent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT writes the jsondata and type extras into the PendingIntent even if a
        // matching one already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, content, contentIntent);
        mNotificationManager.notify(1, notification);
    }

    /**
     * VIP while the cached flag is set and the cached expiry (seconds) is still ahead, as the
     * settings screens check it.
     */
    public static boolean isVip(Context context) {
        // A missing flag reads as false and a missing expiry as 0, which never lies ahead of the
        // clock. Example: at 1700000000123 ms the clock gives 1700000000 seconds, so an expiry of
        // 1700000001 passes and 1700000000 fails.
        SharedPreferences prefs = context.getSharedPreferences(APP_KEYNAME, Context.MODE_PRIVATE);
        return prefs.getBoolean("sdpovkstmwtm", false)
                && prefs.getLong("jsfaiukaekq", 0) > System.currentTimeMillis() / 1000;
    }

    /**
     * Stores page, such as LIST_PAGE or CHAT_PAGE, under SOCIAL_LAST_PAGE in the given
     * preferences; commit writes synchronously.
     */
    public static void setLastPage(SharedPreferences sp, int page) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(HttpConfig.SOCIAL_LAST_PAGE, page);
        edit.commit();
    }


}
