/*
 * Runs a VIP gift-claim screen. On create it posts the user's openid to the server, turns the
 * returned claim records into two gift cards that each list their claim dates, and fills and locks
 * the address form if the newest record holds a complete recipient. Otherwise the user types a
 * name, phone, QQ and address. onViewClick checks each field is non-empty and asks for
 * confirmation, then submitGiftInfo posts them and locks the form on success. The four recipient
 * fields are shared by the load, the click handler and the submit request, and every failed
 * request, non-zero "ret" or unparsable reply ends in the same network-error message.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.R;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.widget.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipGiftActivity extends BaseActivity {
	
	/**
	 * Parallel arrays: index 0 fills the first gift card, which shows records mapped to type 0,
	 * and index 1 fills the second card, which shows type 1.
	 */
	private static final String[] giftTitles = {"小号猫老师公仔",
		"大号颜文字抱枕",};
	
	private static final String[] giftSubtitles = {"（开通一年VIP赠送）",
		"（开通两年VIP赠送）",};
	
	private static final int[] giftImages = 
			{R.drawable.iv_gift_bolster2, R.drawable.iv_gift_bolster,};
	
	private Context context;
	private Activity activity;
	
	private SharedPreferences preferences;
	
	private String openId;
	
	private RelativeLayout giftLayout1, giftLayout2;
	
	private EditText nameEdit, phoneEdit, qqEdit, addrEdit;
	private Button submitButton;
	
	/**
	 * These four fields are filled either from the newest server record in loadGiftInfo or from
	 * the form in onViewClick, and submitGiftInfo sends whatever they hold at that moment.
	 */
	private String recipientName;  // 收件人姓名
	private String recipientPhone; // 收件人电话号码
	private String recipientQq;    // 收件人QQ号码
	private String recipientAddr;  // 收件人地址
	
	private ConfirmDialog confirmDialog;
	/**
	  * 加载赠送信息
	 */
	private void loadGiftInfo() {
		// The request needs openId, so it depends on initData having run first.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		
		
		HttpHelper.postForm(context, "https://www.service.example/index.php?mod=np_activity&act=getRechargeInfo", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				CommonUtils.log("vipGift->" + result);
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					// 返回结果
					int status = jsonObject.getInt("ret");
					
					if(status == 0) {
						
						if(jsonObject.has("data")) {
							JSONArray dataArray = jsonObject.getJSONArray("data");
							
							// 赠送信息列表，每项包含 id、类型和申请日期文字
							List<Map<String, Object>> infoList = new ArrayList<>();
							
							// Starting at -1 lets the first record with any non-negative id count
							// as the newest, so the recipient fields end up holding the record
							// with the largest id.
							int recentId = -1;
							
							for(int i = 0; i < dataArray.length(); i ++) {
								JSONObject dataObject = dataArray.getJSONObject(i);
								
								Map<String, Object> infoMap = new HashMap<>();
								
								int id = dataObject.getInt("id");
								int type = dataObject.getInt("type");
								
								// This runs before the type check below, so a record that is later
								// skipped can still supply the recipient details and recentId.
								if(id > recentId) {
									recentId = id;
									
									recipientName = dataObject.getString("name");
									recipientPhone = dataObject.getString("phone");
									recipientQq = dataObject.getString("QQ");
									recipientAddr = dataObject.getString("addr");
								}
								
								long timestamps = dataObject.getLong("createtime");
								
								infoMap.put("id", id);
								
								// createtime is taken as seconds and multiplied by 1000 to get the
								// milliseconds Date expects, e.g. 1500 becomes 1500000.
								String createTime = new SimpleDateFormat("yyyy/MM/dd").format(
										new Date(timestamps * 1000));
								
								// Each kept record becomes gift type 0 or 1 with a date line for
								// its card, and any other type is dropped by the continue.
								if(type == 5400 || type == 1) {
									infoMap.put("type", 0);
									infoMap.put("day", createTime + "已申请领取公仔1个");
									
								} else if(type == 10000) {
									infoMap.put("type", 1);
									infoMap.put("day", createTime + "已申请领取抱枕1个");
								} else {
									continue;
								}
								
								infoList.add(infoMap);
							}
							
							// 若列表中最后一个元素不是最新赠送信息，则将列表逆序
							if(!infoList.isEmpty() && (int)infoList.get(infoList.size() - 1).get("id") != recentId) {
								Collections.reverse(infoList);
							}
							
							List<String> fuzhuDays = new ArrayList<>();  // 公仔领取日期
							List<String> baozhenDays = new ArrayList<>(); // 抱枕领取日期
							
							// Splitting keeps the list order, so each card shows its dates in the
							// order chosen above.
							for(int i = 0; i < infoList.size(); i ++) {
								Map<String, Object> infoMap = infoList.get(i);
								
								int type = (int) infoMap.get("type");
								String day = (String) infoMap.get("day");
								
								if(type == 0) {
									fuzhuDays.add(day);
								} else if(type == 1) {
									baozhenDays.add(day);
								}
							}
							
							// 1. 公仔信息
							if(fuzhuDays.size() > 0) {
								TextView fuzhuTitleView = (TextView) findViewById(R.id.item_rg_tv_title1);
								TextView fuzhuSubtitleView = (TextView) findViewById(R.id.item_rg_tv_subtitle1);
								ImageView fuzhuImageView = (ImageView) findViewById(R.id.item_rg_iv_img1);
								LinearLayout fuzhuInfoLayout = (LinearLayout) findViewById(R.id.item_rg_ll_info1);
								
								fuzhuTitleView.setText(giftTitles[0]);
								fuzhuSubtitleView.setText(giftSubtitles[0]);
								fuzhuImageView.setImageResource(giftImages[0]);
								
								for(int i = 0; i < fuzhuDays.size(); i ++) {
									String day = fuzhuDays.get(i);
									TextView textView = new TextView(context);
									textView.setText(day);
									textView.setTextColor(Color.parseColor("#666666"));
									textView.setTextSize(14);
									
									LinearLayout.LayoutParams layoutParams = 
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
									
									// The first date line sits flush at the top, and each later
									// one gets a 15 dp top margin to space the rows.
									if(i > 0)
										layoutParams.setMargins(0, CommonUtils.dpToPx(context, 15), 0, 0);
									
									textView.setLayoutParams(layoutParams);
									
									fuzhuInfoLayout.addView(textView);
								}
								
								// A card is shown only when it has at least one date line;
								// otherwise it keeps whatever visibility the layout gives it.
								giftLayout1.setVisibility(View.VISIBLE);
							}
							
							// 2. 抱枕信息
							if(baozhenDays.size() > 0) {
								TextView baozhenTitleView = (TextView) findViewById(R.id.item_rg_tv_title2);
								TextView baozhenSubtitleView = (TextView) findViewById(R.id.item_rg_tv_subtitle2);
								ImageView baozhenImageView = (ImageView) findViewById(R.id.item_rg_iv_img2);
								LinearLayout baozhenInfoLayout = (LinearLayout) findViewById(R.id.item_rg_ll_info2);
								
								baozhenTitleView.setText(giftTitles[1]);
								baozhenSubtitleView.setText(giftSubtitles[1]);
								baozhenImageView.setImageResource(giftImages[1]);
								
								for(int i = 0; i < baozhenDays.size(); i ++) {
									String day = baozhenDays.get(i);
									TextView textView = new TextView(context);
									textView.setText(day);
									textView.setTextColor(Color.parseColor("#666666"));
									textView.setTextSize(14);
									
									LinearLayout.LayoutParams layoutParams = 
											new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.WRAP_CONTENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
									
									if(i > 0)
										layoutParams.setMargins(0, CommonUtils.dpToPx(context, 15), 0, 0);
									
									textView.setLayoutParams(layoutParams);
									
									baozhenInfoLayout.addView(textView);
								}
								
								giftLayout2.setVisibility(View.VISIBLE);
							}
						}
						
						// The null check covers a reply with no data, where the fields were never
						// set. Only a record with all four values non-empty locks the form, so a
						// partial record leaves it editable.
						if(recipientName != null && recipientName.length() > 0 && recipientPhone.length() > 0
								&& recipientQq.length() > 0 && recipientAddr.length() > 0) {
							
							nameEdit.setEnabled(false);
							nameEdit.setText(recipientName);
							
							phoneEdit.setEnabled(false);
							phoneEdit.setText(recipientPhone);
							
							qqEdit.setEnabled(false);
							qqEdit.setText(recipientQq);
							
							addrEdit.setEnabled(false);
							addrEdit.setText(recipientAddr);
							
							// Turning off clicks is what stops a second submission, since
							// onViewClick is reached only through the click listener.
							submitButton.setClickable(false);
							submitButton.setText("已 提 交");
							submitButton.setBackgroundResource(R.drawable.shape_btn_change_no2);
						}
						
					} else {
						CommonUtils.showNetworkError(context);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					
					CommonUtils.showNetworkError(context);
				}
				
			}
			
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}
		});
	}
	
	/**
	 * Posts the four recipient fields captured by onViewClick. It is called only from the confirm
	 * dialog's positive button, after all four passed the empty checks.
	 */
	private void submitGiftInfo() {
		Map<String, String> params = new HashMap<>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("name", recipientName);
		params.put("phone", recipientPhone);
		params.put("qq", recipientQq);
		params.put("addr", recipientAddr);
		
		HttpHelper.postForm(context, "https://www.service.example/index.php?mod=np_activity&act=updateRechargeInfo", params, new HttpHelper.StringCallback() {
			
			@Override
			public void onSuccess(String result) {
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					
					int status = jsonObject.getInt("ret");
					
					// On success the form is locked the same way as when loadGiftInfo finds a
					// complete record.
					if(status == 0) {
						CommonUtils.showToast(context, "提交成功，请耐心等待礼品送上门哦~", Toast.LENGTH_SHORT);
						
						nameEdit.setEnabled(false);
						phoneEdit.setEnabled(false);
						qqEdit.setEnabled(false);
						addrEdit.setEnabled(false);
						
						submitButton.setClickable(false);
						submitButton.setText("已 提 交");
						submitButton.setBackgroundResource(R.drawable.shape_btn_change_no2);
						
					} else {
						// On a non-zero ret the form stays editable, so the user can confirm and
						// submit again.
						CommonUtils.showNetworkError(context);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					
					CommonUtils.showNetworkError(context);
				}
				
			}
			
			@Override
			public void onFailure() {
				CommonUtils.showNetworkError(context);
			}
		});
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_vip_gift);
	}
	
	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.vipg_ib_back:
			
			finish();
			
			break;
		case R.id.vipg_btn_submit: // 提交信息
			
			// Each field is read and checked in turn, and the first empty one shows its own toast
			// and stops the submit. The check is an exact match against "", so text of only spaces
			// passes.
			recipientName = nameEdit.getText().toString();
			
			if(recipientName == null || recipientName.equals("")) {
				CommonUtils.showToast(context, "姓名不能为空", Toast.LENGTH_SHORT);
				return;
			}
			
			recipientPhone = phoneEdit.getText().toString();
			
			if(recipientPhone == null || recipientPhone.equals("")) {
				CommonUtils.showToast(context, "电话号码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			
			recipientQq = qqEdit.getText().toString();
			
			if(recipientQq == null || recipientQq.equals(""))
			{
				CommonUtils.showToast(context, "QQ号码不能为空", Toast.LENGTH_SHORT);
				return;
			}
			
			recipientAddr = addrEdit.getText().toString();
			
			if(recipientAddr == null || recipientAddr.equals("")) {
				CommonUtils.showToast(context, "地址不能为空", Toast.LENGTH_SHORT);
				return;
			}
			
			// The dialog cannot be cancelled by back or an outside touch, so only its two buttons
			// close it.
			confirmDialog = new ConfirmDialog.Builder(context)
												.setHeightScale(0.23f)
												.setWidthScale(0.84f)
												.setCancelable(false)
												.setCanceledOnTouchOutside(false)
												.setMessage("收货信息一旦提交无法修改，请仔细核对信息！")
												.setMessageColor(R.color.black_light)
												.setNegativeText("取消")
												.setNegativeTextColor(R.color.black_light)
												.setPositiveText("确认保存")
												.setPositiveTextColor(R.color.black_light)
												.setListener(new ConfirmDialog.ConfirmDialogListener() {
													
													@Override
													public void onPositiveClick(View v) {
														// 确定
														
														submitGiftInfo();
														
														// The dialog closes as soon as the request starts,
														// and the outcome shows up later in the
														// submitGiftInfo callback.
														confirmDialog.dismiss();
													}

													@Override
													public void onNegativeClick(View v) {
														// 取消
														
														confirmDialog.dismiss();
													}
												})
												.build();
			confirmDialog.show();
			
			break;
		}
	}
	
	@Override
	protected void initData() {
		// context and activity both point at this activity and are used by the request callbacks
		// and by hideSoftInput.
		context = VipGiftActivity.this;
		activity = VipGiftActivity.this;
		
		preferences = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
	}
	
	@Override
	protected void initViews() {
		findViewById(R.id.vipg_ib_back).setOnClickListener(VipGiftActivity.this);
		
		giftLayout1 = (RelativeLayout) findViewById(R.id.vipg_rl_gift1);
		giftLayout2 = (RelativeLayout) findViewById(R.id.vipg_rl_gift2);
		
		nameEdit = (EditText) findViewById(R.id.vipg_edit_name);
		phoneEdit = (EditText) findViewById(R.id.vipg_edit_phone);
		qqEdit = (EditText) findViewById(R.id.vipg_edit_qq);
		addrEdit = (EditText) findViewById(R.id.vipg_edit_addr);
		
		submitButton = (Button) findViewById(R.id.vipg_btn_submit);
		submitButton.setOnClickListener(VipGiftActivity.this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// loadGiftInfo reads openId and the view fields, so it is called after super.onCreate,
		// which is where the data and views must already be set.
		loadGiftInfo();
		
		CommonUtils.hideSoftInput(context, activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The StatService pause and resume calls are paired so the stats library can time how long
		// this page is visible.
		StatService.onPause(VipGiftActivity.this);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(VipGiftActivity.this);
		// Registers this screen with the application object each time it comes to the front.
		GarsatoApplication.getInstance().setActivity(VipGiftActivity.this);
	}
}
