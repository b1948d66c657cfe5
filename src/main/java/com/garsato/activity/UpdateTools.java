/*
 * Checks a server version file and, when a newer build exists, offers or fetches it and then
 * starts installation. doIfUpdate reads the version JSON on a worker thread into the version
 * fields, then GetUpdateHandler runs OnReceiveData, which compares codes and limits prompts
 * through the "robot_talk" preferences. On Wi-Fi the APK downloads silently and an install dialog
 * follows. Otherwise a dialog lets the user start a download tracked in a notification. Both paths
 * write filePath, which installAPK checks before launching the installer.
 */
package com.garsato.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.json.JSONObject;

/*检测更新程序*/
@SuppressLint("HandlerLeak")
public class UpdateTools {
	
	//设置显示的上下文以及窗口
	private Context context;
	private Activity activity;
	
	/**
	 * These four fields are filled by getServerVerCode on a worker thread and read later by the
	 * dialogs and download threads.
	 */
	private int newVerCode;//新版本代码
	private String newVerName;//新版本名称
	private String newmsg;
	private String loadUrl;
	
	/* 下载包安装路径 */
	private String dirPath;
	/**
	 * Set by whichever download thread runs and read by installAPK, so installation uses the last
	 * file written.
	 */
	private String filePath;
	
	/* 记录下载进度 */
	private int progress;
	
	/* 是否取消更新 */
	private boolean cancelUpdate = false;
	
	/**
	 * These codes travel in msg.obj, not msg.what, and handleMessage unboxes obj as an Integer.
	 */
	private static final int DOWN = 1;// 下载中
	private static final int DOWN_FINISH = 0;// 下载结束
	private static final int AUTO_DOWNLOAD_FINISH = 2;// 自动下载结束
	
	/**
	 * Both are created only in showUpdateNotification. Only the user-started download sends DOWN,
	 * so they exist when it arrives.
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	
	private AlertDialog ifDownloadDialog;
	private AlertDialog ifInstallDialog;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			// Every sender in this class sets obj to one of the three Integer codes. Any other obj
			// would fail this cast.
			switch ((Integer) msg.obj) {
			case DOWN:
				// 正在下载
				notification.setLatestEventInfo(context,"萌萌升级中","正在下载："+progress+"%",null);
				// Notification id 0 is reused, so each update replaces the same entry and
				// cancel(0) removes it.
				notificationManager.notify(0, notification);
				break;

			case DOWN_FINISH:
				notificationManager.cancel(0);
				Toast.makeText(context, "文件下载完成,正在安装更新", Toast.LENGTH_LONG).show();
				installAPK();
				break;
			case AUTO_DOWNLOAD_FINISH:
				//自动下载完成，自动弹窗提示用户更新
				showInstallDialog();
				break;
			default:
				break;
			}
		}
	};

	public UpdateTools(Context context,Activity activity){
		this.context = context;
		this.activity = activity;
	}
	
	//判断是否需要更新（network调用）
	public void doIfUpdate(){
		// No check starts once the activity is finishing.
		if(!activity.isFinishing()){
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// A message is sent only when the check returns true. Its "finish" obj is
					// never read by the receiver.
					if(getServerVerCode()){
						Message message = GetUpdateHandler.obtainMessage(0, "finish");
						GetUpdateHandler.sendMessage(message);
					}
				}
			});
			thread.start();
		}
	}
	
	private boolean getServerVerCode() {
        // g becomes true only when the body parsed as JSON and either was empty or yielded all
        // four fields.
        boolean g = false;
        try {
        	String updatemsg = NetworkTools.getContent("http://www.robotapp.example/apk/2001/ver.json", 2000, 3000);
			
			Log.e("TEST","updatemsg:"+updatemsg);
			
            JSONObject obj = new JSONObject(updatemsg);

            // An empty object skips assignment yet still returns true. newVerCode then keeps its
            // prior value, 0 for a fresh instance.
            if (obj.length()>0) {
            	try {
            		//获取网络返回的版本信息
            		this.newVerCode = Integer.parseInt(obj.getString("versionCode"));
            		Log.i("getServerVerCode",""+this.newVerCode);
            		this.newVerName = obj.getString("versionName");
            		this.newmsg = obj.getString("versionMsg");
            		this.loadUrl = obj.getString("loadUrl");
				} catch (Exception e) {
					// Resetting to -1 and returning false means OnReceiveData never runs for this
					// failed check.
					newVerCode = -1;
					newVerName = "";
					loadUrl = "http://www.robotapp.example/apk/2001/talkrobot.apk";
					return g;
				}
            }
            
            g = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return g;
    }

	/**
	 * This is created with the instance, so OnReceiveData runs on the constructing thread's
	 * looper, where the dialogs can be shown.
	 */
	final Handler GetUpdateHandler= new Handler() { 
		@Override 
		public void handleMessage(Message msg) { 
			OnReceiveData(); 
		} 
	};
	
	protected void OnReceiveData() {
		//获取当前版本信息
		int vercode = HttpConfig.getVerCode(context);
		// Only a strictly greater server code leads to any prompt.
		if(newVerCode>vercode) {
			Log.e("TEST","vercode:"+vercode);
			Log.e("TEST","newvercode"+newVerCode);
			Calendar car =Calendar.getInstance();
			SharedPreferences pref = context.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			// The reminder count is one key shared by all versions. The last prompt time is stored
			// per version, for example "update_time12" for code 12.
			int remind_update_time = pref.getInt("update_remind_time", 0);
			Long update_time = pref.getLong("update_time"+newVerCode,0);
			Long current_time = car.getTimeInMillis();
			
			// Trace for code 12: first sight sees time 0, so the count resets, a prompt shows and
			// the count becomes 1. More than 86400000 ms (24 h) later, count 1 allows a second
			// prompt, making 2. After that, nothing.
			if(update_time!=0&&remind_update_time>=2){
				// 当重复提示升级次数为两次时，不再提示
				Log.e("TEST","remind_update_time >= 2, never remind this version");
			}else{
				// Resetting here lets a newer version start from zero even if an older one used up
				// its reminders.
				if(update_time==0){
					remind_update_time = 0;
					editor.putInt("update_remind_time", 0); 
					editor.commit();
				}
				if(update_time==0||(update_time!=0&&(current_time-update_time)>86400000)){
					//1、该版本从未提示过时，直接提示
					//2、已提示过时，判断最后一次提示时间与当前时间差是否大于一天，如果大于，也能够提示一次
					checkAutoDownload();
					// The count rises after checkAutoDownload, so a silent Wi-Fi download also
					// counts as a reminder.
					remind_update_time++;
					editor.putInt("update_remind_time", remind_update_time);
					editor.putLong("update_time"+newVerCode,current_time); 
					editor.commit();
				}
			}
		}
	}

	private void checkAutoDownload(){
		//判断是否处于WIFI环境
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {  
			//如果处于WIFI环境下，自动下载更新，不做用户提示
			autoDownload();
		}else{
			//否则在本软件的界面内，做升级提示
			showUpdateDialog();
		}
	}
	
	private void autoDownload(){
		Log.e("TEST","updateTools--->autoDownload");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without mounted external storage nothing is downloaded and no message is sent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					dirPath = Environment.getExternalStorageDirectory()+"/download/";
					// The name embeds newVerName, for example garsato_2.0.apk for version name
					// 2.0.
					filePath = dirPath+"/garsato_"+newVerName+".apk";
					File file = new File(dirPath);
					if (!file.exists()) {
						// mkdir creates only the final directory level.
						file.mkdir();
					}
					try {
						File myfile = new File(filePath);
						URL url = new URL(loadUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						InputStream is = conn.getInputStream();

						OutputStream os = null;
						try {
						myfile.createNewFile();
						os = new FileOutputStream(myfile);
						int temp;
						byte buf[] = new byte[4 * 1024];
						// The body is copied in 4 KB chunks until read returns -1.
						while ((temp = is.read(buf)) != -1) {
							os.write(buf, 0, temp);
						}
						os.flush();
						} finally {
						if (os != null) os.close();
						is.close();
						}
						// 下载完毕后，下载线程向UI线程发送"下载完毕"
						Log.e("TEST","dowonload--->success");
						// AUTO_DOWNLOAD_FINISH is sent only after a complete copy. Any exception
						// skips it, so no install dialog appears.
						Message message = new Message();
						message.obj = AUTO_DOWNLOAD_FINISH;
						UpdateTools.this.handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void showInstallDialog(){
		ifInstallDialog = new AlertDialog.Builder(context,R.style.Theme_dialog).create();
		ifInstallDialog.setCancelable(false);
		ifInstallDialog.show(); 
		
		Window window = ifInstallDialog.getWindow(); 
		// Content is set after show() because the dialog installs its own layout when first shown,
		// which would otherwise replace this one.
		window.setContentView(R.layout.dialog_installapk);
		
		ifInstallDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the search key is swallowed. Back passes through, but setCancelable(false)
				// keeps the dialog open.
				if(keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}else{
					return false;
				}
			}
		});
		
		TextView tv_version = (TextView)window.findViewById(R.id.install_tv_version);
		RelativeLayout rl_update = (RelativeLayout)window.findViewById(R.id.install_rl_update);
		RelativeLayout rl_wait = (RelativeLayout)window.findViewById(R.id.install_rl_wait);

		tv_version.setText("发现新版本："+newVerName);

		rl_update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ifInstallDialog.dismiss();
				// The same install checks as the DOWN_FINISH path apply here.
				installAPK();
			}
		});
		
		rl_wait.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ifInstallDialog.dismiss();
			}
		});
		
	}
	
    private void showUpdateDialog(){
    	ifDownloadDialog = new AlertDialog.Builder(context,R.style.Theme_dialog).create();
    	ifDownloadDialog.setCancelable(false);
    	ifDownloadDialog.show(); 
    	
    	Window window = ifDownloadDialog.getWindow(); 
    	window.setContentView(R.layout.dialog_updateapp);
    	
    	ifDownloadDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH){
					return true;
				}else{
					return false;
				}
			}
		});
    	
    	TextView tv_version = (TextView)window.findViewById(R.id.updateapp_tv_version);
    	TextView tv_msg = (TextView)window.findViewById(R.id.updateapp_tv_msg);
    	RelativeLayout rl_update = (RelativeLayout)window.findViewById(R.id.updateapp_rl_update);
    	RelativeLayout rl_wait = (RelativeLayout)window.findViewById(R.id.updateapp_rl_wait);
    	
		tv_version.setText("发现新版本："+newVerName);
		tv_msg.setText(newmsg);
		
		rl_update.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ifDownloadDialog.dismiss();
				// Choosing update starts the notification-tracked download.
				showUpdateNotification();
			}
		});
		
		rl_wait.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ifDownloadDialog.dismiss();
			}
		});
    }
	
	private void showUpdateNotification(){
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is shown at 0% before the thread starts, so the first DOWN message has
		// something to update.
		notification = new Notification(R.drawable.ic_launcher, "正在下载：0%", System.currentTimeMillis());
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText="正在下载：0%";
		notification.when = System.currentTimeMillis();
		
		notification.setLatestEventInfo(context,"萌萌升级中","正在下载：0%",null);
		notificationManager.notify(0, notification);
		downloadApk();
	}

    private void downloadApk() {
        new downloadApkThread().start();
    }
    
    /**
     * 安装APK文件
     */
    private void installAPK() {
    	StatService.onEvent(context, "4002005", "update");
        File apkfile = new File(filePath);
        if (!apkfile.exists()) {
            return;
        }
        // Installation stops silently unless the file's package name and signatures match the
        // running app.
        if (!hasSameSigner(apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
        // The app ends its own process right after handing the file to the installer.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 判断下载的APK与当前应用的包名及签名是否一致
     */
    private boolean hasSameSigner(File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed, has no signatures, or declares another package
            // name is rejected.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Sets are compared, so order does not matter but contents must match exactly. For
            // example, installed {A} against archive {A,B} gives false.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as a mismatch, so nothing is installed.
            return false;
        }
    }

    /**
     * 下载apk的线程
     * 
     */
    public class downloadApkThread extends Thread {
        @Override
        public void run() {
            super.run();
            
            try{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					
					dirPath = Environment.getExternalStorageDirectory()+"/download/";
					filePath = dirPath+"/garsato_"+newVerName+".apk";
					
					
					File file = new File(dirPath);
					if (!file.exists()) {
						file.mkdir();
					}

					URL url = new URL(loadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					
					// Reads stall for at most 5000 ms. getContentLength returns -1 when the server
					// sends no length.
					conn.setReadTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");
					
					int length = conn.getContentLength();
					
					InputStream is = conn.getInputStream();
					
					FileOutputStream fos = null;
					try {
					File apkFile = new File(filePath);
					fos = new FileOutputStream(apkFile);
					int count = 0;
					byte buf[] = new byte[1024];
					
					do{
						int numread = is.read(buf);
						count+= numread;
						int last_progress = progress;
						// With length 200000 and count 20480, the float ratio is 0.1024, giving
						// progress 10. With 1 KB reads several reads can share one percent, so a
						// step from 0 to 90 may send several DOWN messages.
						progress = (int) (((float) count / length) * 100);
						if(progress<=99&&progress%10==0){
							Message message = new Message();
					        message.obj = DOWN;
					        handler.sendMessage(message);
						}
						
						// End of stream is the only point that sends DOWN_FINISH, right before the
						// loop exits.
						if (numread <= 0) {
							// 下载完毕
							// 下载完成通知安装
			                Message message = new Message();
			                message.obj = DOWN_FINISH;
			                handler.sendMessage(message);
			                
							break;
						}
				
						// 写入文件
				        fos.write(buf, 0, numread);
					} while(!cancelUpdate);
					} finally {
					if (fos != null) fos.close();
					is.close();
					}
				}
            }catch(Exception e){
            	e.printStackTrace();
            	// The cancel and toast are posted to the handler so they run on its thread, not
            	// this worker.
            	handler.post(new Runnable() {
            		@Override
            		public void run() {
            			notificationManager.cancel(0);
            			Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            		}
            	});
            }
        }
    };
	
}
