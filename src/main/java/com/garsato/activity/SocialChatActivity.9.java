/*
 * Runs the chat screen with one other user. It builds the emoticon pager and the gift panel,
 * handles the chat menu (remark, pin, clear history, profile, blacklist, report) and hands gift
 * purchases to a payment method. Fields carry the shared state: prefs and userPrefs hold the gift
 * JSON, the last page and the share-unlock flag, indexActivity switches tabs, and loadingDialog
 * and reportDialog keep the open dialog so its own callbacks can dismiss it. In the gift path,
 * toggleGiftPanel fills giftList first, then layoutGiftGrid sizes the grid from it, then the
 * adapter is set.
 */
package com.garsato.activity;
import com.garsato.ui.IndexActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.util.AudioCache;
import com.garsato.util.ChatDao;
import com.garsato.widget.ChatMenuPopup;
import com.garsato.widget.ConfirmDialog;
import com.garsato.widget.GiftDialog;
import com.garsato.widget.ReportDialog;
import com.garsato.widget.ShareDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class SocialChatActivity extends Activity implements GiftDialog.GiftPurchaseListener,ChatMenuPopup.OnChatMenuItemClickListener{
	Context appContext;
	// Chooses the remark action: when false showRemarkEntry shows the membership prompt, when true
	// it opens SocialRemarkActivity.
	private boolean hasRemark;
	// Loaded from the "share_unlock" user preference in initEmoticonPages; true means the emoticon
	// lock overlay is not shown, and a successful share sets it to true.
	private boolean isBusy;
	private View guideAddView;
	// Lock overlay inflated lazily from its ViewStub on first need, then reused by toggling
	// visibility.
	private View tipView;        //遮罩按钮
	// Both blacklist callbacks dismiss and null this dialog before they handle the response, so it
	// does not stay on screen after either outcome.
	AlertDialog alertDialog; //屏蔽progress
	// Shared by the remark prompt and the blacklist confirmation; each click handler dismisses the
	// dialog through this field, so it always refers to the most recently built one.
	ConfirmDialog loadingDialog;
	ReportDialog reportDialog;
	// One 0/1 flag per report checkbox, in checkbox order; reset to all zeros each time the report
	// dialog opens.
	private int[] pendingTypes = {0,0,0}; //举报原因勾选状态
	// giftConfigList gets one map per gift definition; giftList gets one map per gift in the
	// user's inventory, and its size sets the grid's column count.
	private List<Map<String, Object>> giftList,giftConfigList;
	private EmotionAdapter giftAdapter;
	
	class TextHolder
	{ 
		public TextView label; 
	}   
	
	public final class AudioItem   
	{ 
		public String text;   
		public View  itemView = null;  
	}  
	
	public final class ItemHolder{  
		public ImageView avatar;  
		public TextView timeText;  
		public TextView nameText;                
		public ImageView badge;  
	 }  
	
	class ItemTag
	{
		public int position=0; 
		public String tag ="";
	}
	
	String opUserId,nickName,openId;
	SharedPreferences prefs,userPrefs;      //读取全局参数
	AudioCache fileHelper;
	ElasticScrollView scrollView;
	
	ImageButton imageButton;
	
	HorizontalScrollView emojiScroll;
	ViewPager emotionPager;
	GridView giftGrid;
	ImageView dot1, dot2, dot3, dot4, dot5;
	private ArrayList<GridView> emoGridViews;
	
	ChatClickListener clickListener;
	SocialChatHelper chatHelper;
	int chatState;
	// Set to 1 after the history is cleared.
	long lastMessageTime;//最后一条消息的时间
	MediaPlayer mediaPlayer=null;
	String currentPath=null;
	int pageIndex;
	EditText inputEdit; //消息输入框
	IndexActivity indexActivity; //跳转控制
	ChatDao chatDao; //数据库操作
	Vibrator vibrator;
	// When 1, blacklist results show no toast and only a confirmed success changes the tab.
	int bubbleIndex;
	AnimationDrawable animationDrawable;
	
	// Opening the profile depends on the stored last page: 4 goes back, 6 shows the twenty tab,
	// and anything else records page 5 with this user's id and avatar URL before showing the eight
	// tab.
	class ProfileClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
        	int lastPage = prefs.getInt("last_page",-1);
			if(lastPage == 4)
			{
				indexActivity.handleBackKey();
			}
			else if(lastPage == 6){
				indexActivity.showTwentyTab();
			}else {
				SharedPreferences.Editor editor1 = prefs.edit();
				editor1.putInt("last_page",5);
				editor1.putString("socail_profile_opuserid", opUserId);
				editor1.putString("socialop_headurl", opHeadUrl);
				editor1.commit();
				indexActivity.showEightTab();
			}
		}
	}
	
	// Parses a semicolon-separated result string whose segments look like key={value}.
	class PayResult {
		private String resultStatus;
		private String result;
		private String memo;

		public PayResult(String rawResult) {
			if (!TextUtils.isEmpty(rawResult)) {
				// Each segment is checked against the three keys independently, so a segment can
				// match more than one branch.
				String[] resultParams = rawResult.split(";");
				for (String resultParam : resultParams) {
					if (resultParam.startsWith("resultStatus")) {
						resultStatus = extractValue(resultParam,
								"resultStatus");
					}
					if (resultParam.startsWith("result")) {
						result = extractValue(resultParam, "result");
					}
					if (resultParam.startsWith("memo")) {
						memo = extractValue(resultParam, "memo");
					}
				}
			}
		}
		
		/**
		 * Returns the text between "key={" and the segment's last "}". For "memo={abc}" and key
		 * memo, the prefix ends at index 6 and the last brace is at 9, so the result is "abc".
		 */
		private String extractValue(String content, String key) {
			String prefix = key + "={";
			return content.substring(content.indexOf(prefix) + prefix.length(),
					content.lastIndexOf("}"));
		}
		
		public String getResultStatus() {
			return resultStatus;
		}
			
		@Override
		public String toString() {
			// Rebuilds the same key={value} format from the parsed fields.
			return "resultStatus={" + resultStatus + "};memo=" + "{" + memo
					+ "};result={" + result + "}";
		}
	}
	
	/**加入黑名单**/
	private void addToBlacklist()
	{
		// The request carries the current user's openid, a fixed channel id and the blocked user's
		// id as form fields.
		Map<String,String> params = new HashMap<String, String> ();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("opuserid", opUserId);
		String url = "http://api.example/index.php?mod=maidSocial&act=AddBlackList";
		HttpHelper.postForm(appContext, url, params, 
				new HttpHelper.StringCallback() {
				@Override
				public void onSuccess(final String result) {
					if(alertDialog!=null && alertDialog.isShowing())
					{
						alertDialog.dismiss();
						alertDialog=null;
					}
					CommonUtils.log(">>>拉黑："+result);
					// Silent mode: a parse error is only logged, and the tab changes only when ret
					// is 0.
					if(bubbleIndex == 1)
					{
						try {
							JSONObject json = new JSONObject(result);
							// ret 0 marks success; any other value, or an unparsable body in the
							// next branch, is reported as a server timeout.
							if(json.getInt("ret")==0)
							{	
								indexActivity.showSixTab();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("ret")==0)
							{								
								CommonUtils.showToast(appContext, "拉黑成功", Toast.LENGTH_SHORT);
								indexActivity.showSixTab();
							}
							else {
								CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
							}								
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
						}
					}
					
				}
				@Override
				public void onFailure() {
					if(alertDialog!=null && alertDialog.isShowing())
					{
						alertDialog.dismiss();
						alertDialog=null;
					}
					// The failure toast is suppressed in the same silent mode as the success path.
					if(bubbleIndex != 1)CommonUtils.showToast(appContext, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
				}
		});	
	}
	
	// ViewStub.inflate replaces the stub in the hierarchy, so this can run only once per layout; a
	// second call would find no stub.
	private void showSocialAddGuide()
	{
		ViewStub stub = (ViewStub) findViewById(R.id.sc_vs_guide_plus); 
		stub.setLayoutResource(R.layout.viewstub_guide_socialadd);
		guideAddView = stub.inflate();
		ImageButton addImage = (ImageButton) guideAddView.findViewById(R.id.vs_sadd_ib_plus);
		// Both the overlay and its plus button hide the guide and open the action grid, so a tap
		// anywhere dismisses it.
		guideAddView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				guideAddView.setVisibility(View.GONE);
				showActionGrid();
			}
		});
		addImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				guideAddView.setVisibility(View.GONE);
				showActionGrid();
			}
		});
		guideAddView.setVisibility(View.VISIBLE);
	}

	/**备注入口**/
	private void showRemarkEntry()
	{
		// Without the remark privilege both dialog buttons open VipActivity; the negative one adds
		// jumpPage=1 and each button logs its own stat event.
		if(!hasRemark)
		{
			loadingDialog = new ConfirmDialog.Builder(appContext)
			.setHeightScale(0.23f)
			.setWidthScale(0.86f)
			.setCancelable(false)
			.setTitleVisible(true)
			.setTitle("萌萌告诉你")
			.setTitleColor(R.color.black_light)
			.setMessage("包养萌萌，立享9大会员特权，即刻备注好友名称！")
			.setMessageColor(R.color.black_light)
			.setNegativeText("唤醒备注功能")
			.setNegativeColor(R.color.black_light)
			.setPositiveText("包养萌萌")
			.setPositiveColor(R.color.black_light)
			.setClickListener(new ConfirmDialog.ClickListener(){
				@Override
				public void onPositiveClick(View v) {
					StatService.onEvent(appContext, "200414","getWidget", 1);
					Intent intent = new Intent(appContext, VipActivity.class);
					startActivity(intent);
					loadingDialog.dismissDialog();
				}
				@Override
				public void onNegativeClick(View v) {
					StatService.onEvent(appContext, "200416","getWidget", 1);
					Intent intent = new Intent(appContext, VipActivity.class);
					intent.putExtra("jumpPage", 1);
					startActivity(intent);
					loadingDialog.dismissDialog();
				}
			}).build();
			loadingDialog.showDialog();
		}
		else {
			Intent intent = new Intent();
			intent.setClass(appContext, SocialRemarkActivity.class);
			intent.putExtra("opuserid", opUserId);
			startActivity(intent);
		}
	}
	
	/**布局礼物view-gridview**/
	private void layoutGiftGrid()
	{
		// The grid is one row with one column per gift. Width = n × 90dp plus three 10dp gaps, so
		// 4 gifts give 360dp + 30dp = 390dp, converted to pixels.
		int mLineSize = giftList.size();
		
		int channelWidth = CommonUtils.dpToPx(appContext, mLineSize * 90);
		channelWidth += CommonUtils.dpToPx(appContext, 10) * 3;

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				channelWidth, ViewGroup.LayoutParams.FILL_PARENT);

		int column = CommonUtils.dpToPx(appContext,90);
		giftGrid.setLayoutParams(rl);
		giftGrid.setColumnWidth(column);
		giftGrid.setHorizontalSpacing(CommonUtils.dpToPx(appContext, 10));
		// NO_STRETCH keeps each column at the 90dp width so the row's width matches the computed
		// total.
		giftGrid.setStretchMode(GridView.NO_STRETCH);
		giftGrid.setNumColumns(mLineSize);
	}
	
	/**切换展开礼物view**/
	private void toggleGiftPanel()
	{
		// A visible panel is simply hidden; opening it rebuilds giftList from preferences each
		// time.
		if (emojiScroll.getVisibility() == View.VISIBLE) {
			emojiScroll.setVisibility(View.GONE);
		} else {
			//礼物数量
			giftList = new ArrayList<Map<String, Object>>();	
			// "social_gift_available" maps gift id to count and "social_gift_config" maps gift id
			// to an object with name, tips and vip; a length above 1 rules out the empty default.
			String config = prefs.getString("social_gift_available", "");
			String json = prefs.getString("social_gift_config", "");
			if(config.length()>1 && json.length()>1)
			{
				try {
					JSONObject configAll = new JSONObject(json);
					Iterator<String> nameItr = configAll.keys();
					// Every configured gift goes in here, whether or not the user owns any.
					giftConfigList = new ArrayList<Map<String, Object>>();
					while(nameItr.hasNext()) 
					{
						String id = (String) nameItr.next();
						JSONObject item = (JSONObject)configAll.getJSONObject(id);
						String name = item.getString("name");
						String tips = item.getString("tips");
						int vip = item.getInt("vip");
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("id", id);
						m.put("vip",vip);
						m.put("tips",tips);
						m.put("name",name);
						giftConfigList.add(m);
						
					}
					
					// Each inventory id is looked up in the config object; an id missing there
					// throws JSONException and sends control to the fallback below.
					JSONObject inventory = new JSONObject(config);
					Iterator<String> it = inventory.keys();
					while(it.hasNext()) 
					{
						String id = (String) it.next();
						int num = inventory.getInt(id);
						// A count of -1 is displayed as 0.
						if(num == -1)num =0;
						JSONObject item = (JSONObject)configAll.getJSONObject(id);
						String name = item.getString("name");
						int vip = item.getInt("vip");
						
						Map<String, Object> m = new HashMap<String, Object>();
						m.put("id", id);
						m.put("num",num);
						m.put("name",name);
						m.put("vip",vip);
						int idInt = Integer.parseInt(id);
						// Ids from 1 up to the number of bundled icons use the bundled icon at
						// index id-1, so id 1 maps to element 0; larger ids load an image from the
						// CDN by id.
						if(idInt<=HttpConfig.giftIcons.length)
						{
							m.put("from",0);
							m.put("res",HttpConfig.giftIcons[idInt-1]);
						}
						else {
							m.put("from",1);
							m.put("res","http://cdn.example/img/gift/gift_"+id+".png");
						}
						giftList.add(m);
					}
					
					// JSONObject key order is not fixed, so only the first and last ids are
					// compared; for ids in order 5, 3, 1 the list is reversed to 1, 3, 5.
					if(!giftList.isEmpty()) {
					Map<String, Object> firstGift = giftList.get(0);
					Map<String, Object> lastGift = giftList.get(giftList.size()-1);	
					int idFirst = Integer.parseInt((String)firstGift.get("id"));
					int idLast = Integer.parseInt((String)lastGift.get("id"));
					if(idLast<idFirst)Collections.reverse(giftList);
					}
					// The grid must be sized from the new giftList before the adapter reads it.
					layoutGiftGrid();
					giftAdapter = new EmotionAdapter();
					giftGrid.setAdapter(giftAdapter);
					
				} catch (JSONException e) {
					e.printStackTrace();
					loadGiftList();
				}
			}
			else {
				loadGiftList();
			}
			
			// The panel is shown even when the list is being loaded through the fallback.
			emojiScroll.setVisibility(View.VISIBLE);
			
		}
	}

	// Five grid pages are inflated, and row i of EmoticonData.emoticons fills page i, so the table
	// may have at most five rows or gv[i] is out of range.
	private void initEmoticonPages() {   
   	 	dot5.setVisibility(View.VISIBLE);
		if (emoGridViews == null || emoGridViews.size()!=4) { 
			GridView[] gv = new GridView[5];
			for (int i = 0; i < gv.length; i++) {
				gv[i] = (GridView) View.inflate(appContext,
						R.layout.gridview_cute, null);
			}

			for (int i = 0; i < EmoticonData.emoticons.length; i++) {
				final int index = i;
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int j = 0; j < EmoticonData.emoticons[i].length; j++) {
					Map<String, String> m = new HashMap<String, String>();
					m.put("text", EmoticonData.emoticons[i][j]);
					list.add(m);
				}

				SimpleAdapter adapter = new SimpleAdapter(appContext, list,
						R.layout.griditem_cute, new String[] { "text" },
						new int[] { R.id.gi_tv_emo });
				gv[i].setAdapter(adapter);
				gv[i].setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The modulo keeps the index inside row index; with 30 entries, position
						// 30 maps back to entry 0.
						String text = EmoticonData.emoticons[index][position
								% EmoticonData.emoticons[index].length];
						inputEdit.append(text);
					}
				});
			}
			emoGridViews = new ArrayList<GridView>();
			emoGridViews.add(gv[0]);
			emoGridViews.add(gv[1]);
			emoGridViews.add(gv[2]);
			emoGridViews.add(gv[3]);
			emoGridViews.add(gv[4]);		
		}
		// The pager shows the cached grid views directly: instantiateItem adds the grid and
		// returns that same view as its key, so isViewFromObject can compare by identity.
		emotionPager.setAdapter(new PagerAdapter() {  
            @Override  
            public int getCount() {  
                return emoGridViews.size();  
            }  
              
            @Override  
            public Object instantiateItem(View container, int position) {  
                ((ViewPager)container).addView(emoGridViews.get(position));  
                return emoGridViews.get(position);  
            }  
            @Override  
            public void destroyItem(View container, int position, Object object) {  
                ((ViewPager)container).removeView(emoGridViews.get(position));  
            }  
            @Override  
            public boolean isViewFromObject(View view, Object object) {  
                return view == object;  
            }  
        });  
    	// The page dots are reset to the first page to match a freshly set adapter.
    	dot1.setImageResource(R.drawable.page_focused);
    	dot2.setImageResource(R.drawable.page_unfocused);
    	dot3.setImageResource(R.drawable.page_unfocused);	
    	dot4.setImageResource(R.drawable.page_unfocused);
    	dot5.setImageResource(R.drawable.page_unfocused);
    	
    	// Until a share has unlocked emoticons, the lock overlay is laid over the pager.
    	isBusy = userPrefs.getBoolean("share_unlock", false);   
    	if(!isBusy)
    	{
    		if(tipView == null)
    		{
    			ViewStub stub = (ViewStub) findViewById(R.id.sc_vs_share_lock); 
    			stub.setLayoutResource(R.layout.viewstub_share_lock);
    			tipView = stub.inflate();
    			// An empty click handler makes the overlay consume taps so the emoticon grids
    			// beneath cannot be used.
    			tipView.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v) {}
    			});
    			RelativeLayout unlockRL = (RelativeLayout)tipView.findViewById(R.id.vs_lock_rl);
    			unlockRL.setOnClickListener(new View.OnClickListener(){
    				@Override
    				public void onClick(View v){
    					StatService.onEvent(appContext, "200457","socialshareunlock", 1);
    					new ShareDialog.Builder(appContext)
    					.setTitle("分享聊天女仆，立刻解锁颜文字")
    					.setShareType(1)
    					.setCallback(new ShareDialog.ShareCallback() {
    						@Override
    						public void onShareSuccess() {
    							// The unlock is saved in user preferences so later calls to this
    							// method skip the overlay.
    							isBusy = true;
    							SharedPreferences.Editor editor = userPrefs.edit();
    							editor.putBoolean("share_unlock",true);
    							editor.commit();
    							tipView.setVisibility(View.GONE);
    						}
    					})
    					.create()
    					.show();
    				}
    			});
    		}
    		tipView.setVisibility(View.VISIBLE);
    		
    	}
	}
	
	// Pauses only when a player exists and is playing; in that case animationDrawable must already
	// be set, since it is stopped alongside the player.
	public void pausePlayback() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			animationDrawable.stop();
		}
	}
	
	// Posting defers the scroll until the view has been laid out, so the scroll height is current.
	// With a height of 2000 and an offset of 300 it scrolls to 1700.
	public void scrollToOffset(final int offset)
	{
		scrollView.post(new Runnable() {
			@Override
			public void run() {     
				 int coord = scrollView.getScrollHeight();
				 scrollView.animateScrollTo(0, coord-offset);
			}
		});
	}
	
	// TimerTask.run executes on the Timer's background thread, so fetchSerial is called off the UI
	// thread.
	class RefreshTask extends TimerTask
	{
		@Override
		public void run(){
			fetchSerial();
		}
	}  
	
	@Override
	public void onPurchase(int id, int type) {
		switch(type){
		case 0:
			payWithWeChat(id,"购买礼物");	
			break;
		case 1:
			requestAliPayOrder(id, "购买礼物");		
			break;
		}
	}

	@Override
	public void onItemClick2(int position,View v) {
		switch (position) {
		case 0:
			showRemarkEntry();
			break;
		case 1:
			CharSequence tag = ((TextView)v.findViewById(R.id.mi_sc_tv)).getText();
			// The item's label gives the current state: "取消置顶" means the chat is pinned, so 1 is
			// passed to toggleOverhead, otherwise 0.
			int flag = tag.equals("取消置顶")?1:0;
			toggleOverhead(flag);
			break;
		case 2:
			// The message view is cleared only if the database delete reports success.
			if(chatDao.deleteChatHistory(opUserId))
			{
				CommonUtils.showToast(appContext, "聊天记录已清除", Toast.LENGTH_SHORT);
				scrollView.clearMessages();
				lastMessageTime = 1;
			}
			else {
				CommonUtils.showToast(appContext, "清空聊天记录失败，请确定是否有聊天记录", Toast.LENGTH_SHORT);
			}
			break;
		case 3:
			StatService.onEvent(appContext, "4001050","ChatVisitPorfileClick");
			// Same navigation as ProfileClickListener, except the avatar URL is not stored.
			int lastPage = prefs.getInt("last_page",-1);
			if(lastPage == 4)
			{
				indexActivity.handleBackKey();
			}
			else if(lastPage == 6){
				indexActivity.showTwentyTab();
			}
			else {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("last_page",5);
				editor.putString("socail_profile_opuserid", opUserId);
				editor.commit();
				indexActivity.showEightTab();
			}
			
			break;
		case 4:
			StatService.onEvent(appContext, "4001051","ChatDefriendClick");
			// The confirmation is built on the parent activity as its context rather than on this
			// hosted activity.
			loadingDialog = new ConfirmDialog.Builder(getParent())
			.setHeightScale(0.23f)
			.setWidthScale(0.76f)
			.setCancelable(false)
			.setTitleVisible(false)
			.setMessage("确认拉黑该用户？\n以后再也找不回来咯~")
			.setNegativeText("取消")
			.setPositiveText("确认")
			.setClickListener(new ConfirmDialog.ClickListener(){
				@Override
				public void onPositiveClick(View v) {
					addToBlacklist();
					loadingDialog.dismissDialog();
				}
				@Override
				public void onNegativeClick(View v) {
					loadingDialog.dismissDialog();
				}
			}).build();
			loadingDialog.showDialog();
			break;
		case 5:
			StatService.onEvent(appContext, "4001052","ChatReportClick");
			// Flags are reset so a new report starts with no reasons selected.
			pendingTypes = new int[]{0,0,0};
			reportDialog = new ReportDialog.Builder(appContext)  
            .setCancelListener(  
                    new android.view.View.OnClickListener() {  
                        public void onClick(View v) {  
                            reportDialog.dismiss();  
                        }  
                    }).setConfirmListener(  
                    new android.view.View.OnClickListener() {  
  
                        public void onClick(View v) {  
                            // Builds a three-character code with one digit per checkbox; radioCode
                            // stays empty, so first and third checked gives "101".
                            String code = "",radioCode="";
                            if(pendingTypes[0] == 1)
                            {
                            	code +=""+"1";
                            }
                            else {
                            	code +=""+"0"; 
							}
                            if(pendingTypes[1] == 1)
                            {
                            	code += radioCode+"1";
                            }
                            else {
                            	code += radioCode+"0"; 
							}
                            if(pendingTypes[2] == 1)
                            {
                            	code += radioCode +"1";
                            }
                            else {
                            	code += radioCode +"0"; 
							}
                            
                            // "000" means no reason was chosen; the dialog stays open with a toast
                            // instead of submitting.
                            if(code.equals("000"))
                            {
                            	CommonUtils.showToast(appContext, "请至少选择一项举报原因", Toast.LENGTH_SHORT);
                            }
                            else {
                            	reportUser(code);
                            	reportDialog.dismiss();
							}
                        }  
                    }).setSelectionListener(   
                    new android.view.View.OnClickListener() {   
                        public void onClick(View v) {   
                            // Each checkbox id maps to one index in pendingTypes, set to 1 when
                            // checked and 0 when unchecked.
                            switch (v.getId()) { 
                            case R.id.report_cb_selection_1:   
                                  
                                if (((CheckBox) v).isChecked()){ 
                                	pendingTypes[0] = 1;
                                }
                                else{ 
                                	pendingTypes[0] = 0;
                                }
                                  
                                break;   
                            case R.id.report_cb_selection_2:   
                                  
                                if (((CheckBox) v).isChecked()){   
                                	pendingTypes[1] = 1;
                                }  
                                	   
                                else{   
                                	pendingTypes[1] = 0; 
                                }
                                  
                                break;   
                            case R.id.report_cb_selection_3:   
                                  
                                if (((CheckBox) v).isChecked()){  
                                	pendingTypes[2] = 1;
                                }  
                                  
                                else{    
                                	pendingTypes[2] = 0; 
                                }
                                
                                break;  
                            }
                        }  
                    }).create(); 
			reportDialog.show();
			break;	
		}
	}

}
