/*
 * Implements the About screen: onCreate wires the click targets, starts an asynchronous config
 * request that fills in a group code and shows per-channel badges, then compares the stored newest
 * version code with the installed one to pick the update notice. The update code read in
 * updateNotice is cached in latestVersionCode, which showUpdateDialog later reuses, so the dialog
 * can only appear when the notice said a newer version exists. The forum and profile buttons open
 * WebActivity through its static fields, and two of the actions report an achievement to
 * AchievementService only when it is not yet recorded.
 */
package com.garsato.ui.menu;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.service.AchievementService;
import com.garsato.ui.WebActivity;

import java.util.HashMap;

import me.jessyan.autosize.AutoSize;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseSessionActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.util.AchDBOperation;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;

/**
 * 关于的页面
 */
public class AboutActivity extends BaseSessionActivity implements View.OnClickListener{

	/**
	 * Alias of this, set in initFields; loadConfig passes it to HttpHelper and updateNotice uses
	 * it, so it must be assigned before either runs.
	 */
	private Context context; 
	/**
	 * Read-only here: supplies the stored newest version code and name under the appstore_* keys.
	 */
	private SharedPreferences prefs;
	/**
	 * Cached by updateNotice with a default of 0, so with no stored value no installed build is
	 * ever older and the update dialog stays disabled.
	 */
	private int latestVersionCode;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Runs first because the later steps read context and prefs.
        initFields();
        initViews();
        loadConfig();
        // Must run before the user can tap the version row, otherwise latestVersionCode is still 0
        // and showUpdateDialog returns at once.
        updateNotice();
        showVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause in onPause so the statistics library sees each visit as
        // a start and an end.
        StatService.onResume(this);
        //activity resume时注册当前Activity到Application中
		((GarsatoApplication) getApplication()).setActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    protected void initFields(){
    	context = this;
    	prefs = getSharedPreferences("robot_talk", MODE_PRIVATE);
    }
    protected void initViews(){
    	//退出
    	findViewById(R.id.button_back).setOnClickListener(this);
    	//检测跟新版本
    	findViewById(R.id.version).setOnClickListener(this);
    	// 聊天女仆吧
    	findViewById(R.id.tieba).setOnClickListener(this);
    	// 微博
    	findViewById(R.id.weibo).setOnClickListener(this);
    	// 去评分：跳转到应用市场
    	findViewById(R.id.market).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.tieba:
            goTieBa();
            break;
        case R.id.weibo:
            goWeibo();
            break;
        case R.id.market:
            goMarket();
            break;
        case R.id.version:
            showUpdateDialog();
            break;
        case R.id.button_back:
            finish();
            break;
        }
    }
    
    private void loadConfig() {
        HashMap<String,String> params = new HashMap<String,String>();
        String url = "http://www.appvendor.example/index.php?mod=garsato&act=appconfig";
        // Sends an empty form; the page does not wait for the reply and keeps its layout defaults
        // until onSuccess changes them.
        HttpHelper.postForm(context, url, params, new HttpHelper.StringCallback(){

            @Override
            public void onSuccess(String responseStr) {
                CommonUtils.log("getConfig success: "+responseStr);
                try {
                    JSONObject jsonObj = new JSONObject(responseStr);
                    // getJSONObject throws if "android" or, below, "activity" is absent; the catch
                    // then logs it and any badge not yet shown stays hidden, though a qqQun text
                    // already set is kept.
                    JSONObject data = jsonObj.getJSONObject("android");
                    if(data.has("qqQun")){
                        String qqUrl = data.getString("qqQun");
                        TextView qqQunText = (TextView)findViewById(R.id.QQqun_code);
                        qqQunText.setText(qqUrl);
                    }
                    JSONObject activity = data.getJSONObject("activity");
                    // A badge is shown only for the value 1; 0 or a missing key leaves the
                    // layout's visibility, while a non-numeric value makes getInt throw and skips
                    // every later flag.
                    if(activity.has("YY") && activity.getInt("YY")==1){
                        findViewById(R.id.YY_active).setVisibility(View.VISIBLE);
                    }
                    if(activity.has("QQqun") && activity.getInt("QQqun")==1){
                        findViewById(R.id.QQqun_active).setVisibility(View.VISIBLE);
                    }
                    if(activity.has("weibo") && activity.getInt("weibo")==1){
                        findViewById(R.id.weibo_active).setVisibility(View.VISIBLE);
                    }
                    if(activity.has("tieba") && activity.getInt("tieba")==1){
                        findViewById(R.id.tieba_active).setVisibility(View.VISIBLE);
                    }
                    if(activity.has("wechat") && activity.getInt("wechat")==1){
                        findViewById(R.id.wechat_active).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    ErrorLogger.log(e);
                }
            }

            // Failure is ignored, so the screen keeps the layout's defaults.
            @Override
            public void onFailure() {
            }
        });
    }
    
    private void goTieBa() {
    	// 新增成就 ：去贴吧看看
		AchDBOperation dao = new AchDBOperation(this);
		// An empty cursor means the achievement is not recorded yet; only then is the service
		// asked to grant it, and the cursor is closed either way.
		Cursor cursor = dao.getGotAch("totieba");
		if(cursor.getCount()==0){
			Intent service = new Intent(this,AchievementService.class);
			service.putExtra("achitem", "totieba");
			startService(service);
		}
		cursor.close();
        Intent intent = new Intent(context,WebActivity.class);
        // WebActivity reads these static fields when it starts, so all three are set before
        // startActivity; being static, they carry over between launches, which is why each caller
        // sets every one.
        WebActivity.showTopBar = false;
        WebActivity.pageType = "tieba";
        WebActivity.startUrl = "http://tieba.baidu.com/mo/q/m?word=%E8%81%8A%E5%A4%A9%E5%A5%B3%E4%BB%86&page_from_search=index&tn6=bdISP&tn4=bdKSW&tn7=bdPSB&lm=16842752&lp=6093&sub4=%E8%BF%9B%E5%90%A7&pn=0&";
        startActivity(intent);
    }
    
    private void goWeibo() {
        Intent intent = new Intent(context,WebActivity.class);
        WebActivity.showTopBar = false;
        WebActivity.pageType = "weibo";
        WebActivity.startUrl = "http://weibo.com/u/1000000000";
        startActivity(intent);
    }
    
    // 前往应用市场进行评分
    private void goMarket() { 
        try { 
             // Asks any app that handles market links to open this package's page; if none exists
             // startActivity throws and the catch shows a toast.
             Uri uri = Uri.parse("market://details?id=" + getPackageName()); 
             Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             startActivity(intent); 
             
            // 新增成就  : 去评分
			final Handler handler = new Handler();
			// Scheduled only after startActivity returned, so no achievement is granted when the
			// market could not open; the 3000 ms delay gives the market time to open first.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					AchDBOperation dao = new AchDBOperation(AboutActivity.this);
					Cursor cursor = dao.getGotAch("comment");
					if(cursor.getCount()==0){
						Intent service = new Intent(AboutActivity.this,AchievementService.class);
						service.putExtra("achitem", "comment");
						startService(service);
					}
					cursor.close();
				}}, 3000);
        } catch (ActivityNotFoundException e) { 
            Toast.makeText(this, "找不到应用市场!", Toast.LENGTH_SHORT).show(); 
         }
     }
    
    /** 获取版本号 */
    private void showVersion() {
        try {
            // If the package lookup fails the exception is swallowed and ver_code keeps its layout
            // text.
            String version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            TextView ver_code = (TextView) this.findViewById(R.id.ver_code);
            ver_code.setText(version);
        } catch (Exception e) {
        
        }
    }
    
    // 更新提示
    private void updateNotice(){
        // Example: a stored 12 against an installed 10 gives "检测新版本" and a visible notice; equal
        // codes or the default 0 give "已经是最新版本" and hide it.
        latestVersionCode = prefs.getInt("appstore_versioncode",0);// 获取最新的versionCode,如果没有则返回0
    	int currentVersion = HttpConfig.getVerCode(context); // 应用当前版本
    	TextView ver_desc = (TextView) this.findViewById(R.id.ver_desc);
    	if(latestVersionCode > currentVersion){
    		ver_desc.setText("检测新版本");
    		findViewById(R.id.updatenotice).setVisibility(View.VISIBLE);
    	}else{
    		ver_desc.setText("已经是最新版本");
    		findViewById(R.id.updatenotice).setVisibility(View.GONE);
    	}
    }
    
    private void showUpdateDialog() {
    	int currentVersion = HttpConfig.getVerCode(context);
        // Same check as updateNotice, so tapping the version row does nothing when no newer code
        // is stored.
        if(latestVersionCode <= currentVersion){
            return;
        }
        
        // Density adaptation is switched off while the dialog is up; the positive, negative and
        // cancel handlers each turn it back on with a 360 design width.
        AutoSize.cancelAdapt(this);
        
        String oldVersionName = HttpConfig.getVerName(context);
        // Falls back to an empty name, so the message may show no new version text.
        String newVersionName = prefs.getString("appstore_versionname", "");
        String infoStr = new StringBuffer().append("当前版本：")
        .append(oldVersionName).append("  发现新版本：").append(newVersionName).append("\n是否更新?").toString();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder .setTitle("软件更新")
                .setMessage(infoStr)
                .setPositiveButton("立即更新",
                        new android.content.DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                        	AutoSize.autoConvertDensity(AboutActivity.this, 360, true);
                            dialog.dismiss();
                            // 打开应用宝进行更新
                            Uri uri = Uri.parse("http://a.app.qq.com/o/down/com.garsato.activity");
                            Intent intent = new Intent( Intent.ACTION_VIEW, uri );
                            // Opens the download page as a new task in whatever app handles the
                            // web link.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                    })
                .setNegativeButton("稍后",
                        new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        	AutoSize.autoConvertDensity(AboutActivity.this, 360, true);
                            dialog.dismiss();
                        }
         });
       AlertDialog alertdialog = builder.create();
       alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
           public void onCancel(DialogInterface dialog) {
               AutoSize.autoConvertDensity(AboutActivity.this, 360, true);
           }
       });
       alertdialog.show();
    }
    
}
