/*
 * Shows and manages the link between this device's openid and a QQ account. On creation it first
 * shows any login cached in the "robot_talk" preferences, then asks the server whether a binding
 * exists. Login runs along one chain: startQqLogin, then onActivityResult, then QqLoginListener,
 * then fetchUserInfo, then a confirm dialog, then bindPlatform, then syncVipStatus. Logout runs
 * from a confirm dialog to unbindPlatform. The steps share their data through the fields
 * platformId, accessToken, nickname, headUrl and expiresAt. Each one writes its results back to
 * the preferences.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.util.AchievementDb;
import com.garsato.widget.ConfirmDialog2;
import com.squareup.picasso.Picasso;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity{
	/**
	 * Both context and activity hold this activity, so the anonymous callbacks below can reach it.
	 */
	Context context;
	private Activity activity;
	private SharedPreferences prefs;		//共享参数列表
	private ImageButton backButton;
	private LinearLayout loginLayout;
	private Button qqLoginButton;
	private LinearLayout logoutLayout;
	private ImageView qqHeadView;
	private TextView qqNickView;
	private Button qqLogoutButton;
	
	//基础信息
	private String openId;
	/**
	 * An empty value stored under account_qq_openid counts as logged out; restoreLoginState checks
	 * for it, and unbindPlatform writes it.
	 */
	private String platformId; //QQ返回的openid，不是设备的openid
	private String accessToken; 
	/**
	 * Epoch milliseconds, computed in QqLoginListener.onComplete. bindPlatform persists it under
	 * account_qq_expires_in, and unbindPlatform resets it to 0.
	 */
	private long expiresAt;
	/**
	 * These are filled from the preferences, the server or the QQ user info, and fall back to "QQ"
	 * and a built avatar address when empty.
	 */
	String nickname,headUrl;
	
	//QQ登录相关
	public Tencent qqApi;
	/**
	 * Stays null until startQqLogin creates a new instance on each login click.
	 */
	private QqLoginListener loginListener;  //QQ授权登录的回调
	
	//对话框
	ConfirmDialog2 dialog;
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_account);
	}

	@Override
	protected void initData() {
		context = this;
		activity = this;
		// Every value this class persists, login and VIP alike, goes to this one private
		// preferences file.
		prefs = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
		// Created once per activity instance; startQqLogin and fetchUserInfo both use this same
		// instance.
		qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	@Override
	protected void initViews() {
		backButton = (ImageButton) findViewById(R.id.account_ib_back);
		loginLayout = (LinearLayout) findViewById(R.id.account_ll_login);
		qqLoginButton = (Button) findViewById(R.id.account_btn_qqlogin);
		logoutLayout = (LinearLayout) findViewById(R.id.account_ll_logout);
		qqHeadView = (ImageView) findViewById(R.id.account_iv_qqhead);
		qqNickView = (TextView) findViewById(R.id.account_tv_qqnick);
		qqLogoutButton = (Button) findViewById(R.id.account_btn_qqlogout);

		backButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		qqLogoutButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// QQ登录的请求码
		if (requestCode == 11101) {
			// Passing the result to loginListener lets the SDK finish login inside
			// QqLoginListener.onComplete.
			Tencent.onActivityResultData(requestCode,resultCode,data, loginListener);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// restoreLoginState reads prefs and the views, so these must already be assigned by the
		// time super.onCreate returns. The cached state is shown first, and checkBindInfo may then
		// overwrite it asynchronously.
		restoreLoginState();
		checkBindInfo();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		GarsatoApplication.getInstance().setActivity(this);
	}
	
	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.account_ib_back:
			finish();
			break;
		case R.id.account_btn_qqlogin:
			startQqLogin();
			break;
		case R.id.account_btn_qqlogout:
			boolean vip = prefs.getBoolean("sdpovkstmwtm", false);
			long vipEnd = prefs.getLong("jsfaiukaekq", 0); //获取vip结束时间
			long vipStart = prefs.getLong("dasdasdfda", 0); //获取vip开始时间
			long now = System.currentTimeMillis()/1000;  //获取当前系统时间
			
			if(vip && vipEnd > now) {
				// 比较结果未被使用，退出提示总是显示
				int order = Long.compare(vipEnd, vipStart);
			}
			// The dialog is kept in a field so that onCancel and unbindPlatform can dismiss it.
			// Confirming does not close it here.
			this.dialog = new ConfirmDialog2.Builder(context)
			.setHeightRatio(0.23f).setWidthRatio(0.84f).setCanceledOnTouchOutside(false).setCancelable(true)
			.setTitle("主银必看！").setTitleColor(R.color.black_light)
			.setMessage("1、退出登录会取消QQ与本机女仆账号信息的关联，导致更换新设备时无法保留当前手机的等级、会员等信息。" +
					"\n2、如需在新设备上同步本机信息，请在新设备上用本QQ直接登录，无需在当前设备退出。否则会导致本机数据与新设备同步失败，原有的等级、会员等信息丢失，且使用QQ重新登录本机也无法找回信息。")
			.setMessageColor(R.color.black_light).setCancelText("取消")
			.setCancelColor(R.color.black_light).setConfirmText("确认退出")
			.setConfirmColor(R.color.black_light)
			.setListener(new ConfirmDialog2.ConfirmDialogListener() {
				@Override
				public void onConfirm(View v) {
					// The dialog stays open while the request runs; only the result-0 path of
					// unbindPlatform dismisses it.
					unbindPlatform();
				}

				@Override
				public void onCancel(View v) {
					dialog.dismiss();
				}
			}).build();
			dialog.show();
			break;
		default:
			break;
		}
	}

	private void startQqLogin() { //启动qq登录
		Log.e("TEST", "begin qqlogin");
		// Records a statistics event before handing control to the QQ SDK.
		StatService.onEvent(context, "200061", "bindingClick", 1);
		loginListener = new QqLoginListener();
		// The SDK answers through onActivityResult, which passes the result on to this listener.
		qqApi.login(activity, "all", loginListener);
	}

	/** 从本地恢复已保存的QQ登录状态 */
	private void restoreLoginState() {
		nickname = prefs.getString("account_qq_nick", "");
		headUrl = prefs.getString("account_qq_head", "");
		platformId = prefs.getString("account_qq_openid", "");
		// Without a stored platform id the login layout stays visible, as inflated.
		if(platformId == null || platformId.equals("")) { //未登录
			return;
		}
		if(nickname == null || nickname.equals("")) {
			nickname = "QQ";
		}
		if(headUrl == null || headUrl.equals("")) {
			// Builds a fallback avatar address from platformId when no head URL was stored.
			headUrl = "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/"+platformId+"/100";
		}
		// Picasso loads the image asynchronously and shows iv_qq_head if the load fails.
		Picasso.with(context).load(headUrl).error(R.drawable.iv_qq_head)
		.into(qqHeadView);
		qqNickView.setText("“"+nickname+"”已登录");
		
		loginLayout.setVisibility(View.GONE);
		logoutLayout.setVisibility(View.VISIBLE);
	}
	
	/** 每次进入界面时，根据openId向服务器查询有没有QQ登录信息；
	 * 如果有就保存并更新显示。
	 * */
	private void checkBindInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		// Every server call in this class sends the fixed channel id "2001".
		params.put("channelid", "2001");
		HttpHelper.postForm(context, "http://www.service.example/index.php?mod=garsato&act=checkUserBindInfo", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only result 560 with a body counts as bound. Any other reply returns without
					// clearing the cached state, so a login shown by restoreLoginState stays on
					// screen.
					if(json.has("result") && json.getInt("result") == 560 && json.has("body")) {
						JSONObject body = json.getJSONObject("body");
						// A missing key makes getString throw, and the catch below then shows the
						// timeout toast.
						platformId = body.getString("platformid");
						accessToken =  body.getString("accessToken");
						nickname = body.getString("nickname");
						if(nickname == null || nickname.equals("")) {
							nickname = "QQ";
						}
						headUrl = body.getString("icon");
						if(headUrl == null || headUrl.equals("")) {
							headUrl = "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/"+platformId+"/100";
						}

						// Persisting lets the next restoreLoginState show the binding without a
						// network call. Unlike bindPlatform, this does not write an expiry.
						Editor editor = prefs.edit();
						editor.putString("account_qq_openid", platformId);
						editor.putString("account_qq_token", accessToken);  
						editor.putString("account_qq_nick", nickname);
						editor.putString("account_qq_head", headUrl);
						editor.commit();

						loginLayout.setVisibility(View.GONE);
						logoutLayout.setVisibility(View.VISIBLE);
						Picasso.with(context).load(headUrl).error(R.drawable.iv_qq_head)
						.into(qqHeadView);
						qqNickView.setText("“"+nickname+"”已登录");
					}
					else {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFailure() {
				CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
			}
		});
	}
	
	/** 确认登录后调用：把QQ资料提交到服务器 */
	final void bindPlatform() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("platformId", platformId);
		params.put("accessToken", accessToken);
		params.put("nickname", nickname);
		params.put("icon", headUrl);
		HttpHelper.postForm(context, "https://www.service.example/index.php?mod=garsato&act=bindUserToPlatformID", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int resultCode = json.getInt("result");
					if(resultCode == 0) {
						if(json.has("item")) {
							String item = json.getString("item");
							String title= json.getString("title");
							String desc = json.getString("desc");
							int point = json.getInt("badge");
							AchievementDb achievementDb = new AchievementDb(context);
							// Short-circuit: the insert runs only when queryItem finds no row, and
							// the toast and animation run only when the insert returns a positive
							// value.
							if(achievementDb.queryItem(item).getCount()==0
									&& achievementDb.insertItem(item,title,desc,point)>0 ){ //未激活
								CommonUtils.showToast(context,"解锁称号，获得2个积分",Toast.LENGTH_SHORT);
								CommonUtils.showAchievement(context, activity, item, title, desc, point);	
							}
						}
						// Starts its own request and does not wait for it, so the UI updates below
						// run straight away.
						syncVipStatus();
						
						loginLayout.setVisibility(View.GONE);
						logoutLayout.setVisibility(View.VISIBLE);
						Picasso.with(context).load(headUrl).error(R.drawable.iv_qq_head)
						.into(qqHeadView);
						qqNickView.setText("“"+nickname+"”已登录");
						
						// Unlike checkBindInfo, this also stores expiresAt.
						Editor editor = prefs.edit();
						editor.putString("account_qq_openid", platformId);
						editor.putString("account_qq_token", accessToken);
						editor.putLong("account_qq_expires_in", expiresAt);
						editor.putString("account_qq_nick", nickname);
						editor.putString("account_qq_head", headUrl);
						editor.commit();
						
						CommonUtils.showToast(context, "QQ登录成功", Toast.LENGTH_LONG);
					}
					else if(resultCode == 564) {
						// 什么也不用显示了
					}else if(resultCode == 565) {
						// Result 565 gets its own toast, 564 shows nothing, and any other non-zero
						// code falls back to the timeout toast.
						CommonUtils.showToast(context, "设备号获取失败",Toast.LENGTH_SHORT);
					}else{
						CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure() {
				CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
			}
		});
	}

	/** 确认退出登录后执行:向服务器提交注销平台账号 */
	final void unbindPlatform() {
		// Counts the unbind event before the request is sent.
		StatService.onEvent(context, "4002006", "UnbindClick", 1);
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		// Sends the platformId currently held in memory. That value comes from restoreLoginState,
		// checkBindInfo or the last login.
		params.put("platformId", platformId);
		HttpHelper.postForm(context, "http://www.service.example/index.php?mod=garsato&act=delBindInfoToPlatformID", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int resultCode = json.getInt("result");
					if(resultCode == 0) {
						//关闭退出确认对话框
						  if(dialog != null && dialog.isShowing()) { 
				            	// Nulling the field means the next logout click builds a new
				            	// dialog.
				            	dialog.dismiss();
				            	dialog = null;
				            }						
						
						logoutLayout.setVisibility(View.GONE);
						loginLayout.setVisibility(View.VISIBLE);
						
						// Keys are overwritten with "" and 0, not removed, and restoreLoginState
						// treats "" as logged out.
						Editor editor = prefs.edit();
						editor.putString("account_qq_openid", "");
						editor.putString("account_qq_token", "");
						editor.putLong("account_qq_expires_in", 0);
						editor.putString("account_qq_nick", "");
						editor.putString("account_qq_head", "");
						editor.commit();
						
						CommonUtils.showToast(context,"QQ退出登录成功",Toast.LENGTH_SHORT);
					}else if(resultCode == 565) {
                        CommonUtils.showToast(context, "设备号获取失败",Toast.LENGTH_SHORT);
                    }else{
						// Any code other than 0 or 565 leaves the dialog open and the local login
						// intact.
						CommonUtils.showToast(context,"QQ退出登录失败",Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure() {
				CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
			}
		});
	}
	
	/** QQ授权登录的回调 */
	private class QqLoginListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			CommonUtils.log("qqlogin:" + response.toString());
			JSONObject json = (JSONObject) response;
			if(json.has("access_token") && json.has("expires_in") && json.has("openid")) {
				try {
					accessToken = json.getString("access_token"); //json对象中的"access_token"字段值
					platformId = json.getString("openid");        //json对象中的"openid"字段值
					int expiresIn = json.getInt("expires_in");    //json对象中的"expires_in"字段值
					// The 1000L forces long arithmetic. For example, expires_in 7776000 gives
					// 7,776,000,000 ms, which would overflow an int, whose maximum is about 2.147
					// billion.
					expiresAt = System.currentTimeMillis()+expiresIn*1000L;
					fetchUserInfo();
				} catch (JSONException e) {
					CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
				}
			}
		}

		@Override
		public void onError(UiError e) {
			// Errors are only logged, with no toast, and onCancel below does nothing.
			CommonUtils.log("qq登录失败：" + e.errorCode + "," + e.errorMessage+","+e.errorDetail);
		}

		@Override
		public void onCancel() {

		}
	}	

	/** 登陆qq成功后调用：向qq获取用户信息 */
	private void fetchUserInfo() {
		// When the SDK session is not valid, the id and token from the login reply are loaded into
		// it, with "1800" as the expiry argument.
		if (!qqApi.isSessionValid()) {
			qqApi.setOpenId(platformId);
			qqApi.setAccessToken(accessToken, "1800");
		}
		// UserInfo is built from qqApi's token, which is why the session values above are set
		// first.
		UserInfo info = new UserInfo(context, qqApi.getQQToken());
		info.getUserInfo(new DefaultUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				CommonUtils.log("qqUserInfo:" + json.toString());
				// Both nickname and figureurl_qq_2 are required; if either is missing, the flow
				// stops with no dialog.
				if(json.has("nickname") && json.has("figureurl_qq_2")) {
					try {
						nickname = json.getString("nickname");
						headUrl = json.getString("figureurl_qq_2");
						// Posting to the UI thread makes sure the dialog is built and shown there,
						// whatever thread the callback arrives on.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								 dialog = new ConfirmDialog2.Builder(context)
								    .setHeightRatio(0.23f).setWidthRatio(0.84f).setCanceledOnTouchOutside(false).setCancelable(true)
								    .setTitle("很重要！").setTitleColor(R.color.black_light)
								      .setMessage("如果本QQ曾在其他设备上登录女仆，继续登录此QQ会导致原登录设备的账号信息覆盖本机账号信息，导致本机女仆账号原有的会员、等级等信息丢失！")
								    .setMessageColor(R.color.black_light).setCancelText("取消")
								    .setCancelColor(R.color.black_light).setConfirmText("确认登录")
								    .setConfirmColor(R.color.black_light).setListener(new ConfirmDialog2.ConfirmDialogListener() {
								     @Override
								     public void onConfirm(View v) {
								    	 // Starts the bind request and closes the dialog at once,
								    	 // unlike the logout dialog, which waits for the server.
								    	 bindPlatform();
								      dialog.dismiss();
								     }

								     @Override
								     public void onCancel(View v) {
								      dialog.dismiss();
								     }
								    }).build();
								    dialog.show();
							}
						});
					} catch (Exception e) {
						CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
					}
				}
			}

			@Override
			public void onError(UiError e) {
				CommonUtils.log("获取QQ用户信息：" + e.errorCode + "," + e.errorMessage+","+e.errorDetail);
				CommonUtils.showToast(context,"服务器连接超时，请稍后重试",Toast.LENGTH_SHORT);
			}
		});
	}
	
	/** 空实现的QQ回调，按需覆盖 */
	class DefaultUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	}
	
	/** 从服务器同步会员信息 */
	private void syncVipStatus() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platformid", platformId);
		params.put("openid", openId);
		params.put("channelid", "2001");
		// Sends both the platform id and the device openid, so the server can match this binding's
		// VIP record.
		HttpHelper.postForm(context, "http://www.service.example/index.php?mod=maidpayment&act=getVIPInfo", params, new HttpHelper.StringCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// This endpoint reports success in "ret", not "result" as the other endpoints
					// do.
					int ret = json.getInt("ret");
					if(ret == 0) {
						long start = json.getLong("starttime");
						long end = json.getLong("endtime");
						long last = json.getLong("lastupdate");
						// For example, end 2000 and last 1000 store the flag as true, the end and
						// the start, and mark the user as VIP. With end 1000 and last 2000, the
						// flag is cleared and the end is set to 0, while the start is left as it
						// was.
						if(end > last){
							// 成功同步会员时间，更新缓存副本
							Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", true);
							editor.putLong("jsfaiukaekq", end);
							editor.putLong("dasdasdfda", start);
							// 重置上次同步状态
							editor.putLong("account_last_sync_status", 0);
							editor.commit();
							CommonUtils.setVipState(context, true); //VIP
						}else{
							CommonUtils.setVipState(context, false); //非VIP
							Editor editor = prefs.edit();
							editor.putBoolean("sdpovkstmwtm", false);
							editor.putLong("jsfaiukaekq", 0);
							editor.commit();
						}
					}else {
						// A non-zero ret is handled exactly like an expired membership.
						CommonUtils.setVipState(context, false); //非VIP
						Editor editor = prefs.edit();
						editor.putBoolean("sdpovkstmwtm", false);
						editor.putLong("jsfaiukaekq", 0);
						editor.commit();
					}
				} catch (JSONException e) {
					// A parse error clears the stored flag and end time but does not call
					// setVipState.
					e.printStackTrace();
					// 出错的话时间重置
					Editor editor = prefs.edit();
					editor.putBoolean("sdpovkstmwtm", false);
					editor.putLong("jsfaiukaekq", 0);
					editor.commit();
				}
			}
			
			@Override
			public void onFailure() {
				
			}
		});
	}
}
