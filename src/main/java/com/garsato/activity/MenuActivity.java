/*
 * Shows a settings menu inside a parent IndexActivity and dispatches each list row to its own
 * action. onCreate builds the list from setListData, whose row order must match the position
 * numbers tested in the click listener. The "clear history" row wipes stored messages, deletes the
 * /records folder that Recording writes audio into and the /ImgCach folder, and sets a preference
 * flag. The update check runs in three steps: a background thread fetches version JSON into
 * newVerCode and newVerName, a message is posted to GetUpdateHandler, and OnReceiveData then
 * compares the versions on the UI thread.
 */
package com.garsato.activity;

import com.garsato.ui.IndexActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.object.MessageService;
import com.garsato.util.CornerListView;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MenuActivity extends Activity{
	
	private CornerListView cornerListView = null;
	private List<Map<String, String>> listData = null;
	private SimpleAdapter adapter = null;
	private Context context;
	/**
	 * Latest version code and name read from the server by getServerVerCode on a worker thread,
	 * then read by OnReceiveData after the handler message arrives.
	 */
	private int newVerCode;
    private String newVerName;
    
	private final String Q_APP_ID  = "YOUR_QQ_APP_ID";	
	public Tencent mTencent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab_menu);
		/*  back button */
		ImageButton back = (ImageButton)findViewById(R.id.mtm_back);
    	back.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
    			// The back button assumes this activity is hosted by an IndexActivity; the cast
    			// fails if it is started on its own.
    			IndexActivity index = (IndexActivity)getParent();
    			index.toIndexActivity();
    		}
    	});
		
		// The application context is kept rather than the activity, which is why activities
		// started through it below need FLAG_ACTIVITY_NEW_TASK.
		context = getApplicationContext();
		cornerListView = (CornerListView)findViewById(R.id.setting_list);
		this.mTencent = Tencent.createInstance(Q_APP_ID, context);
		//Set listviews data
		setListData();
		
		// Each row map supplies its "text" entry to the single TextView in the item layout.
		adapter = new SimpleAdapter(getApplicationContext(),listData,
				R.layout.main_tab_menu_list_item, 
				new String[]{"text"}, 
				new int[]{R.id.setting_list_item_text});
		
		cornerListView.setAdapter(adapter);
		cornerListView.setPadding(2, 0, 2, 0);
		
		//set list items listener
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, //The AdapterView where the click happened.
					View arg1,  //The view within the AdapterView that was clicked
					int position,  //The position of the view in the adapter.
					long arg3) {
				// Positions follow the insertion order in setListData: 0 chat settings, 1 note
				// settings, 2 share, 3 clear history, 4 feedback, 5 update check; position 6 has
				// no branch, so tapping it does nothing.
				if (position == 0){		
					Intent intent = new Intent();
	               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
	               intent.setClass(MenuActivity.this.context, SettingActivity.class);
	               MenuActivity.this.context.startActivity(intent);
				}
				if(position == 2){ 		
					StatService.onEvent(MenuActivity.this.context, "100005", "shareToQzone", 1);
					ShareToWX stw=new ShareToWX(MenuActivity.this);
					stw.regToWX();
					stw.shareImage();
				}else if(position == 1){
					Intent intent = new Intent();
	                intent.setClass(MenuActivity.this.context, BottleSettingActivity.class);
	                // The request is started from the parent IndexActivity with request code 100,
	                // so onActivityResult is delivered to the parent, not to this activity.
	                IndexActivity parentActivity = (IndexActivity)getParent();
	                parentActivity.startActivityForResult(intent, 100);
				}
				else if(position == 3){ 
					StatService.onEvent(MenuActivity.this.context, "100007", "clearHistory", 1);
					// Clearing happens in three stores: the message store, two folders on external
					// storage, and the "is_clear_history" flag in the "robot_talk" preferences,
					// which other screens can read to notice the wipe.
					MessageService messageService = new MessageService(MenuActivity.this);
					messageService.clear();
					String recPath = Environment.getExternalStorageDirectory()
			        		.getAbsolutePath() + "/records";
		        	File recFile = new File(recPath);
		        	// The deleteDir result is ignored, so a missing or only partly deleted folder
		        	// still ends with the success toast.
		        	deleteDir(recFile);
					
					String reciPath = Environment.getExternalStorageDirectory()
			        		.getAbsolutePath() + "/ImgCach";
		        	File reciFile = new File(reciPath);
		        	deleteDir(reciFile);
		        	
		        	SharedPreferences pref=getApplicationContext().getSharedPreferences("robot_talk",Context.MODE_PRIVATE);
		    		SharedPreferences.Editor editor=pref.edit();
		    		editor.putBoolean("is_clear_history",true);
		    		editor.commit();
					Toast.makeText(MenuActivity.this.context, "聊天记录已清除", Toast.LENGTH_SHORT).show();
				}
				else if(position == 4){ 				
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
	               	intent.setClass(MenuActivity.this.context, FeedBackActivity.class);
	               	MenuActivity.this.context.startActivity(intent);
				}
				else if(position == 5){
					doIfUpdate();
				}
				// After any row is handled, the list selection is moved to position 5.
				parent.setSelection(5);				
			}
		});
	}
	/**
	 * Deletes depth-first: each child is removed before its parent, and the first child that fails
	 * to delete stops the walk and returns false, leaving the rest in place. For a path that does
	 * not exist, isDirectory is false and dir.delete() returns false.
	 */
	public static boolean deleteDir(File dir) 
	{
		if (dir.isDirectory()) 
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) 
			{
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) 
				{
					return false;
				}
			}
		}
		return dir.delete();
	}	
	/**
	 * Set the items of the menu list
	 */
	private void setListData(){
		// Each row gets its own map, and the order of the add calls sets the click positions used
		// in onCreate.
		listData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("text", "聊天设置");
		listData.add(map);
	 
		Map<String, String> map1 = new HashMap<String, String>();		
		map1.put("text", "传纸条设置");
		listData.add(map1);
		
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "分享到QQ空间");
		listData.add(map2);
		
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", "清除聊天记录");
		listData.add(map3);
		
		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("text", "反馈");
		listData.add(map4);
		
		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("text", "检查更新");
		listData.add(map5);
		
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("text", "应用推荐");
		listData.add(map6);
	}

	/**
	 * when the back key is pressed, jump to the chat page
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       
		// Only the first back press is acted on (repeat count 0); it opens WeChartActivity and
		// finishes this one. Every other key returns false, so it is reported as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, WeChartActivity.class);           
			startActivity(intent);
            this.finish();
            isHandled = true;
        }
		return isHandled;
	}
	
	/**
	 * onPause for record activity times
	 */
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	/**
	 * onResume for record activity times
	 */
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	//检测更新
	/** 新开线程，检查版本是不是最新 */
    public void doIfUpdate() {
        // The network fetch runs off the main thread. A message is posted only on success, so a
        // failed fetch gives the user no feedback at all.
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                boolean getServerSuccess = getServerVerCode();
                if(getServerSuccess){
                	Message msg = GetUpdateHandler.obtainMessage(0,"finish");
                	GetUpdateHandler.sendMessage(msg);
                }
               
            }
        });
        thread.start();
    }
	/** 接收从服务器获取json数据的消息，并对数据进行解析 */
    final Handler GetUpdateHandler = new Handler(){
    	public void handleMessage(Message msg){
    		OnReceiveData();
    	}
    };
    /** 处理收到的消息的实现类 */
    protected void OnReceiveData(){
    	int nowVerCode = HttpConfig.getVerCode(context);   	
    	Log.i("doIfUpdate","doing here");
    	// For example, a server versionCode of 12 against an installed 11 shows the dialog. An
    	// equal value, or a newVerCode still 0 because the JSON was empty, shows the "already
    	// latest" toast.
    	if (newVerCode > nowVerCode) {
    		Log.i("doIfUpdate",nowVerCode+"");
    		Log.i("doIfUpdate",newVerCode+"");
    		showUpdateVersionDialog();
    	} else {
    		Toast.makeText(this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
    	}
    }
    /** 获得服务器端的json数据 */
    private boolean getServerVerCode() {
    	boolean result = false;
        try {   
        	String verjson = NetworkTools.getContent(
            		"http://api.example/cms/ver.json", 2000, 3000);
            JSONObject obj = new JSONObject(verjson);
            // An empty JSON object skips parsing but still returns true, so the handler runs with
            // the previous newVerCode.
            if (obj.length() > 0) {
                try {
                    newVerCode = Integer.parseInt(obj.getString("versionCode"));
                    Log.i("getServerVerCode",newVerCode+"");
                    newVerName = obj.getString("versionName");
                } catch (Exception e) {
                    // A missing or non-numeric versionCode resets both fields and returns false,
                    // so no handler message is sent.
                    newVerCode = -1;
                    newVerName = "";
                    return result;
                }
            }
            result = true;
        } catch (Exception e) {
           
            e.printStackTrace();
        }
        return result;
    }
    /** 显示软件更新对话框 */
    private void showUpdateVersionDialog() {
    	// The message shows the installed version name next to newVerName as filled in by
    	// getServerVerCode.
    	String verName=HttpConfig.getVerName(this);
        // 对话框通知用户升级程序
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("软件更新");
        
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(", ");
        sb.append("发现新版本:");
        sb.append(newVerName);
        sb.append(", ");
        sb.append("是否更新?");
        builder.setMessage(sb.toString());
        // 更新
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //下载apk
               String url = "http://a.app.qq.com/o/down/com.garsato.activity";
                
                Uri uri = Uri.parse(url);
                // ACTION_VIEW on an http Uri hands the download page to whatever app handles web
                // links; the intent also carries FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MenuActivity.this.startActivity(intent);
            }
        });
        // 稍后更新
        builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

}
