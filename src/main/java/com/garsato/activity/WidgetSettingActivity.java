/*
 * Shows a grid of pendant images and, when vipActive holds, lets the user pick one; otherwise a
 * pick opens VipActivity. vipActive needs a true boolean under "sdpovkstmwtm" plus a time in
 * seconds under "jsfaiukaekq" that is later than now, both in the "robot_talk" preferences.
 * initData reads that state and the saved pendant, and the adapter marks the selected item from
 * currentPendant. onResume re-checks vipActive when the user returns. A pick saves "widget_type",
 * then syncPendant posts it; on exit, pendantChanged decides the result code.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import unnamed.HttpHelper;
import com.garsato.util.CommonUtils;
import com.garsato.ui.vip.VipActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WidgetSettingActivity
  extends BaseActivity
{
  /**
   * Images are in reverse pendant order: pendant p is drawn at grid position length-1-p. With
   * these 20 entries, pendant 0 is the last image (iv_show_widget_default) and pendant 19 is the
   * first (iv_show_widget_pig).
   */
  private static final int[] widgetImages = { R.drawable.iv_show_widget_pig, R.drawable.iv_show_widget_society, R.drawable.iv_show_widget_boy, R.drawable.iv_show_widget_girl, R.drawable.iv_show_widget_ghost, R.drawable.iv_show_widget_qixi, R.drawable.iv_show_widget_shujia, R.drawable.iv_show_widget_fathersday, R.drawable.iv_show_widget_mayday, R.drawable.iv_show_widget_lantern, R.drawable.iv_show_widget_redbag, R.drawable.iv_show_widget_chickyear, R.drawable.iv_show_widget_one, R.drawable.iv_show_widget_hair, R.drawable.iv_show_widget_christ_2, R.drawable.iv_show_widget_christ_1, R.drawable.iv_show_widget_chick, R.drawable.iv_show_widget_panda, R.drawable.iv_show_widget_deer, R.drawable.iv_show_widget_default };
  private Context context;
  /**
   * Selected pendant id, not a grid position; it is what gets saved and sent to the server, and it
   * stays 0 when vipActive was false at initData.
   */
  private int currentPendant;
  private String from;
  private GridView gridView;
  /**
   * Becomes true once a pick has been stored, and picks the result code in finishWithResult.
   */
  private boolean pendantChanged;
  private SharedPreferences robotPrefs;
  /**
   * Cached result of the flag-and-expiry check, read on every grid click.
   */
  private boolean vipActive;
  
  /**
   * Both the back key and the back button end here, so both exits report the same result.
   */
  private void finishWithResult()
  {
    if (this.pendantChanged)
    {
      // commit writes synchronously, so the refresh flag in "social_sp" is stored before the
      // activity finishes.
      SharedPreferences.Editor editor = getSharedPreferences("social_sp", 0).edit();
      editor.putInt("social_chat_refresh", 1);
      editor.commit();
      setResult(RESULT_OK);
    }
    else
    {
      setResult(RESULT_CANCELED);
    }
    finish();
  }
  
  /**
   * Sends the current pendant with the openid and a fixed channel id as form fields, after a
   * syncing toast. A JSON reply whose "ret" is 0 counts as success; any other value, a parse error
   * or a network failure counts as failure.
   */
  private void syncPendant()
  {
    CommonUtils.showToast(this.context, "设置成功，正在同步中，请稍候", Toast.LENGTH_SHORT);
    Map params = new HashMap();
    params.put("openid", HttpConfig.getOpenid(this.context));
    params.put("channelid", "2001");
    params.put("pendant", this.currentPendant + "");
    HttpHelper.postForm(this.context, "http://www.shop.example/index.php?mod=maidpayment&act=setPendant", params, new HttpHelper.StringCallback()
    {
      @Override
      public void onFailure()
      {
        // Pendant 0 shows no result toast on any path, so picking the default image syncs without
        // a success or failure message.
        if (WidgetSettingActivity.this.currentPendant == 0) {
          return;
        }
        CommonUtils.showToast(WidgetSettingActivity.this.context, "同步失败，爱聊好友将无法看到你设置的挂件", Toast.LENGTH_LONG);
      }
      
      @Override
      public void onSuccess(String response)
      {
        try
        {
          if (new JSONObject(response).getInt("ret") == 0)
          {
            if (WidgetSettingActivity.this.currentPendant == 0) {
              return;
            }
            CommonUtils.showToast(WidgetSettingActivity.this.context, "同步成功，爱聊好友将看到你的专属挂件", Toast.LENGTH_LONG);
            return;
          }
          if (WidgetSettingActivity.this.currentPendant == 0) {
            return;
          }
          CommonUtils.showToast(WidgetSettingActivity.this.context, "同步失败，爱聊好友将无法看到你设置的挂件", Toast.LENGTH_LONG);
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          if (WidgetSettingActivity.this.currentPendant == 0) {
            return;
          }
          CommonUtils.showToast(WidgetSettingActivity.this.context, "同步失败，爱聊好友将无法看到你设置的挂件", Toast.LENGTH_LONG);
        }
      }
    });
  }
  
  @Override
  protected void initData()
  {
    this.context = this;
    this.robotPrefs = getSharedPreferences("robot_talk", 0);
    this.vipActive = false;
    this.currentPendant = 0;
    boolean bool = this.robotPrefs.getBoolean("sdpovkstmwtm", false);
    long l1 = this.robotPrefs.getLong("jsfaiukaekq", 0L);
    long l2 = System.currentTimeMillis() / 1000L;
    // The expiry must be strictly later than now: expiry 1000 with now 999 is active, with now
    // 1000 it is not. widget_type is loaded only in the active case; otherwise the default pendant
    // 0 is marked.
    if ((bool) && (l1 > l2))
    {
      this.vipActive = true;
      this.currentPendant = this.robotPrefs.getInt("widget_type", 0);
    }
    this.pendantChanged = false;
    this.from = getIntent().getStringExtra("from");
  }
  
  @Override
  protected void initLayout()
  {
    setContentView(R.layout.activity_widgetsetting);
  }
  
  @Override
  protected void initViews()
  {
    findViewById(R.id.widgetset_ib_back).setOnClickListener(this);
    this.gridView = ((GridView)findViewById(R.id.widgetset_gv_list));
    this.gridView.setAdapter(new WidgetAdapter());
    this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // The grid lists the widgets in reverse, so the pendant id counts from the end.
        int pendant = WidgetSettingActivity.widgetImages.length - 1 - position;
        // Grid position of the item that currently shows the check mark; with 20 images and
        // currentPendant 0 it is 19.
        int oldPosition = WidgetSettingActivity.widgetImages.length - 1 - WidgetSettingActivity.this.currentPendant;
        // An active user picking a different pendant saves it; clicking the pendant that is
        // already selected does nothing for any user.
        if ((WidgetSettingActivity.this.vipActive) && (pendant != WidgetSettingActivity.this.currentPendant))
        {
          SharedPreferences.Editor editor = WidgetSettingActivity.this.robotPrefs.edit();
          editor.putInt("widget_type", pendant);
          editor.commit();
          // getChildAt counts only visible children, so the first visible position is subtracted.
          // If the old item is scrolled off screen this gives null and nothing is cleared there;
          // getView sets marks from currentPendant when items are drawn again.
          View oldItem = WidgetSettingActivity.this.gridView.getChildAt(oldPosition - WidgetSettingActivity.this.gridView.getFirstVisiblePosition());
          if (oldItem != null) {
            ((ImageView)oldItem.findViewById(R.id.gi_widget_iv_select)).setVisibility(View.GONE);
          }
          ((ImageView)view.findViewById(R.id.gi_widget_iv_select)).setVisibility(View.VISIBLE);
          // Must be updated before syncPendant, because the request and its callbacks read this
          // field.
          WidgetSettingActivity.this.currentPendant = pendant;
          WidgetSettingActivity.this.pendantChanged = true;
          editor = WidgetSettingActivity.this.robotPrefs.edit();
          // Records the change in "robot_talk" as well; this is separate from the "social_sp" flag
          // written on exit.
          editor.putBoolean("bubble_change", true);
          editor.commit();
          WidgetSettingActivity.this.syncPendant();
        }
        else if ((!WidgetSettingActivity.this.vipActive) && (pendant != WidgetSettingActivity.this.currentPendant))
        {
          StatService.onEvent(WidgetSettingActivity.this.context, "200450", "widgetToVIP", 1);
          Calendar calendar = Calendar.getInstance();
          // Today's 00:00:00 in local time, in seconds.
          calendar.set(Calendar.HOUR_OF_DAY, 0);
          calendar.set(Calendar.MINUTE, 0);
          calendar.set(Calendar.SECOND, 0);
          long dayStart = calendar.getTime().getTime() / 1000L;
          calendar = Calendar.getInstance();
          calendar.set(Calendar.HOUR_OF_DAY, 23);
          calendar.set(Calendar.MINUTE, 59);
          calendar.set(Calendar.SECOND, 59);
          // Today's 23:59:59 in seconds. The milliseconds of the current time are kept by
          // Calendar, but dividing by 1000 drops them.
          long dayEnd = calendar.getTime().getTime() / 1000L;
          long lastClick = WidgetSettingActivity.this.robotPrefs.getLong("widget_click", 0L);
          // Counts a user only once per day.
          boolean firstClickToday;
          // A stored click between dayStart and dayEnd means today was already counted. The
          // default 0 (never clicked) is before any dayStart, so a first-ever click counts.
          if ((lastClick >= dayStart) && (lastClick <= dayEnd)) {
            firstClickToday = false;
          } else {
            firstClickToday = true;
          }
          if (firstClickToday)
          {
            StatService.onEvent(WidgetSettingActivity.this.context, "200451", "widgetToVIPUser", 1);
            long now = System.currentTimeMillis() / 1000L;
            SharedPreferences.Editor editor = WidgetSettingActivity.this.robotPrefs.edit();
            // Stores the click time, so later clicks on the same day skip the second event.
            editor.putLong("widget_click", now);
            editor.commit();
          }
          Intent intent = new Intent(WidgetSettingActivity.this.context, VipActivity.class);
          // VipActivity is not started for a result; onResume re-reads vipActive when the user
          // comes back.
          WidgetSettingActivity.this.startActivity(intent);
        }
      }
    });
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Handling only the first, non-repeated BACK press keeps a held key from finishing twice.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
    {
      finishWithResult();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    StatService.onPause(this.context);
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    StatService.onResume(this.context);
    GarsatoApplication.getInstance().setActivity(this);
    // Reset to false first, so an expiry that passed while the user was away turns picking off.
    // currentPendant is not reloaded here.
    this.vipActive = false;
    boolean bool = this.robotPrefs.getBoolean("sdpovkstmwtm", false);
    long l1 = this.robotPrefs.getLong("jsfaiukaekq", 0L);
    long l2 = System.currentTimeMillis() / 1000L;
    if ((bool) && (l1 > l2)) {
      this.vipActive = true;
    }
  }
  
  @Override
  protected void onViewClick(View view)
  {
    // The back button is the only view in this class given this listener, so any click here exits.
    finishWithResult();
  }
  
  /**
   * Gives one grid item per image, in array order.
   */
  class WidgetAdapter
    extends BaseAdapter
  {
    WidgetAdapter() {}
    
    @Override
    public int getCount()
    {
      return WidgetSettingActivity.widgetImages.length;
    }
    
    @Override
    public Object getItem(int position)
    {
      return Integer.valueOf(WidgetSettingActivity.widgetImages[position]);
    }
    
    @Override
    public long getItemId(int position)
    {
      return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      View itemView = WidgetSettingActivity.this.getLayoutInflater().inflate(R.layout.griditem_widget, null);
      ImageView imageView = (ImageView)itemView.findViewById(R.id.gi_widget_iv_widget);
      imageView.setImageResource(WidgetSettingActivity.widgetImages[position]);
      imageView = (ImageView)itemView.findViewById(R.id.gi_widget_iv_select);
      // Uses the same reversal as the click handler to decide which item gets the check mark.
      if (position == WidgetSettingActivity.widgetImages.length - 1 - WidgetSettingActivity.this.currentPendant) {
        imageView.setVisibility(View.VISIBLE);
      }
      ImageView newMark = (ImageView)itemView.findViewById(R.id.gi_widget_iv_new);
      // Only positions 0 and 1 (pendants 19 and 18) show the new badge.
      if ((position != 0) && (position != 1))
      {
        newMark.setVisibility(View.GONE);
        return itemView;
      }
      newMark.setVisibility(View.VISIBLE);
      return itemView;
    }
  }
}
