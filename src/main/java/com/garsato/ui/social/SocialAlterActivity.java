/*
 * Lets the user edit one field of a social profile per screen, chosen by the integer alter_type
 * extra: nickname, birthday, city, description, tags, hobby or sex. initData reads the extra and
 * the parcelled profile, and initViews shows only the matching section and fills it from the
 * profile. The save button runs saveChanges, which checks the input, writes it into the profile
 * and shows a non-cancelable loading dialog. submitAlter then posts the whole profile; on success
 * saveLocalAndFinish copies the value into the social_sp preferences, sets the changed flags and
 * closes the screen with RESULT_OK. The city section drives a shared dialog filled from country,
 * province and city JSON assets, and the tag section keeps the chosen tags list and a suggestion
 * grid in step through their two adapters.
 */
package com.garsato.ui.social;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garsato.GarsatoApplication;
import com.garsato.R;
import com.garsato.bean.base.EmptyEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garsato.activity.BaseActivity;
import com.garsato.activity.HttpConfig;
import com.garsato.util.SocialTags;
import unnamed.BookParcel;
import unnamed.BaseEntityObserver;
import unnamed.ApiParams;
import unnamed.RetrofitFactory;
import unnamed.KeyboardUtil;
import unnamed.ErrorLogger;
import com.garsato.util.CommonUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SocialAlterActivity extends BaseActivity{
	
	/**
	 * Set to this activity in initData; used for toasts, dialogs and the loading of preferences.
	 */
	Context context;

	TextView titleView;
	RelativeLayout nickLayout;
	EditText nickEdit;
	RelativeLayout birthdayLayout;
	DatePicker datePicker;
	RelativeLayout cityLayout;
	RelativeLayout countryLayout;
	RelativeLayout provinceLayout;
	RelativeLayout citysLayout;
	TextView countryText;
	TextView provinceText;
	TextView cityText;
	RelativeLayout descLayout;
	EditText descEdit;
	RelativeLayout hobbyLayout;
	EditText hobbyEdit;
	RelativeLayout sexLayout;
	RadioGroup sexGroup;
	RadioButton boyButton;
	RadioButton girlButton;
	/**
	 * 1 for the boy button and 0 for the girl button; saveChanges compares it with value to skip a
	 * save that changes nothing.
	 */
	String sex;
	RelativeLayout tagLayout;
	GridView moreTagsGrid;
	GridView tagGrid;
	ImageButton doneButton;
	EditText tagEdit;
	
	Intent intent;
	AlertDialog dialog;
	/**
	 * Current value of the field being edited: filled from the profile in initViews, rebuilt from
	 * the input in saveChanges and written to preferences by saveLocalAndFinish.
	 */
	String value;
	String userId;
	SharedPreferences prefs;
	
	/**
	 * Selects the section: 1 nickname, 2 birthday, 3 city, 4 description, 5 tags, 6 hobby, 7 sex;
	 * 0 means the extra was missing.
	 */
	int alterType;
	int pickerType;		// 1-国家 2-省份 3-城市
	int areaType;		// 1-国内 2-海外
	/**
	 * ProID of the selected province; the city dialog lists only cities with this ProID, and it is
	 * reset to 1 whenever the country is set to domestic.
	 */
	int provinceId;
	
	/**
	 * One background per tag position, indexed by position in TagAdapter; both add paths refuse a
	 * fifth tag.
	 */
	int[] tagBackgrounds=new int[]{R.drawable.bg_tag_1,R.drawable.bg_tag_2,
								   R.drawable.bg_tag_3,R.drawable.bg_tag_4};
	
	/**
	 * Tags currently chosen, in display order; saveChanges joins them with | when saving.
	 */
	List<String> tags;
	/**
	 * Suggestions for the lower grid: the sex-specific list followed by the shared list.
	 */
	List<String> moreTags;
	/**
	 * Rows for the picker dialog, each a map with id and name; cleared and refilled each time the
	 * dialog opens, and this same list object is handed to CityAdapter.
	 */
	List<Map<String,Object>> cityList;
	/**
	 * Scratch row reused both while building cityList and while binding rows in CityAdapter.
	 */
	Map<String,Object> currentCity;
	
	/**
	 * Asset text is cached here after the first read, so reopening the dialog does not read the
	 * file again.
	 */
	String countryJson;
	String provinceJson;
	String cityJson;
	
	TagAdapter tagAdapter;
	MoreTagAdapter moreTagAdapter;

	private BookParcel userProfile;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_socialalter);
	}

	@Override
	protected void initData() {
		context=this;
		intent=getIntent();
		alterType=intent.getIntExtra("alter_type", 0);
		userProfile= intent.getParcelableExtra("user_profile");

		// A missing alter_type falls back to 0, which matches no section, so the screen reports an
		// error and closes.
		if(alterType==0){
			CommonUtils.showToast(context, "网络错误", Toast.LENGTH_SHORT);
			setResult(RESULT_OK,intent);
			finish();
		}

		// The same preference file that saveLocalAndFinish writes and that the tag section reads
		// social_sex from.
		prefs=getSharedPreferences("social_sp", MODE_PRIVATE);

		userId=HttpConfig.getOpenid(context);
	}

	@Override
	protected void initViews() {
		titleView=(TextView)findViewById(R.id.sociala_tv_title);


		findViewById(R.id.sociala_ib_back).setOnClickListener(this);
		findViewById(R.id.sociala_ib_save).setOnClickListener(this);
		
		switch(alterType){
		case 1:
			nickLayout=(RelativeLayout)findViewById(R.id.sociala_rl_nick);
			nickEdit=(EditText)findViewById(R.id.sociala_edit_nick);

			nickEdit.setText(userProfile.getName());

			nickLayout.setVisibility(View.VISIBLE);
			
			break;
		case 2:
			birthdayLayout=(RelativeLayout)findViewById(R.id.sociala_rl_birthday);
			datePicker=(DatePicker)findViewById(R.id.sociala_dp);

			birthdayLayout.setVisibility(View.VISIBLE);

			// The birthday is read as a yyyymmdd integer from the chapter count; 0 means unset and
			// leaves the picker on its default date.
			int publishDate = userProfile.getChapterCount();
			if (publishDate!=0) {
				// Example: 19950817 gives year 1995, monthDay 817, month 8 and day 17; DatePicker
				// months start at 0, so month 8 is passed as 7.
				int year=publishDate/10000;
				int monthDay = publishDate - year * 10000;
				int month=monthDay/100;
				int dayOfMonth=monthDay -month*100;
				datePicker.init(year, month-1, dayOfMonth, null );
			}

			
			break;
		case 3:
			cityLayout=(RelativeLayout)findViewById(R.id.sociala_rl_city);
			countryLayout=(RelativeLayout)findViewById(R.id.sociala_rl_country);
			provinceLayout=(RelativeLayout)findViewById(R.id.sociala_rl_province);
			citysLayout=(RelativeLayout)findViewById(R.id.sociala_rl_citys);
			countryText=(TextView)findViewById(R.id.sociala_tv_country);
			provinceText=(TextView)findViewById(R.id.sociala_tv_province);
			cityText=(TextView)findViewById(R.id.sociala_tv_citys);

			cityLayout.setVisibility(View.VISIBLE);
			
			countryLayout.setOnClickListener(this);
			provinceLayout.setOnClickListener(this);
			citysLayout.setOnClickListener(this);

			// The city is one string: 海外 for overseas, empty for unset, or a province name
			// followed by a city name.
			String city = userProfile.getAuthor();
			value=city;
			if("海外".equals(value)){
				countryText.setText("海外");
				provinceText.setText("海外");
				cityText.setText("海外");
				// Overseas has no province or city, so those two rows stop responding to clicks.
				areaType=2;
				provinceLayout.setClickable(false);
				citysLayout.setClickable(false);
			}else if("".equals(value)){
				areaType=1;
				provinceId=1;
			}else{
				int len=value.length();
				// The value is split after two characters, or after three when it contains 内蒙古 or
				// 黑龙江; for example 广东广州 splits into 广东 and 广州.
				if(value.contains("内蒙古")||value.contains("黑龙江")){		//判断是否是内蒙古/黑龙江
					String provinceName=value.substring(0, 3);
					String cityName=value.substring(3, len);
					provinceText.setText(provinceName);
					cityText.setText(cityName);
					areaType=1;
					// Looks up the ProID of the parsed province name in the province asset so the
					// city dialog can filter by it; if no name matches, provinceId keeps its
					// earlier value, 0 on first load.
					String provinces=readAsset("province.json");
					try {
						JSONArray jsonArray=new JSONArray(provinces);
						int length=jsonArray.length();
						for(int j=0;j<length;j++){
							JSONObject object=(JSONObject) jsonArray.get(j);
							int proId=(Integer)object.get("ProID");
							String name=(String)object.get("name");
							if(provinceName.equals(name)){
								provinceId=proId;
								break;
							}
						}
					} catch (Exception e) {
						Log.d("TEST", "JSON数据解析错误"+e.toString());
					}
				}else{
					String provinceName=value.substring(0, 2);
					String cityName=value.substring(2, len);
					provinceText.setText(provinceName);
					cityText.setText(cityName);
					areaType=1;
					String provinces=readAsset("province.json");
					try {
						JSONArray jsonArray=new JSONArray(provinces);
						int length=jsonArray.length();
						for(int j=0;j<length;j++){
							JSONObject object=(JSONObject) jsonArray.get(j);
							int proId=(Integer)object.get("ProID");
							String name=(String)object.get("name");
							if(provinceName.equals(name)){
								provinceId=proId;
								break;
							}
						}
					} catch (Exception e) {
						Log.d("TEST", "JSON数据解析错误"+e.toString());
					}
				}
			}

			// 0 means no picker is open yet; the row click handlers set 1, 2 or 3 before opening
			// the dialog.
			pickerType=0;
			// cityList is created only here; the picker dialog clears and refills it on each open.
			cityList=new ArrayList<>();
			
			break;
		case 4:
			descLayout=(RelativeLayout)findViewById(R.id.sociala_rl_desc);
			descEdit=(EditText)findViewById(R.id.sociala_edit_desc);

			value = userProfile.getDescription();
			descEdit.setText(value);

			descLayout.setVisibility(View.VISIBLE);
			
			break;
		case 5:
			tags=new ArrayList<>();
			tagLayout=(RelativeLayout)findViewById(R.id.sociala_rl_tag);
			moreTagsGrid=(GridView)findViewById(R.id.sociala_gv_more);
			tagGrid=(GridView)findViewById(R.id.sociala_gv_tag);

			// An empty string or the single-space marker leaves tags empty; otherwise the value
			// splits on |, so a|b gives two tags.
			value = userProfile.getCoverUrl();
			if(value.length()>0 && !" ".equals(value)){
				String[] tagArray= value.split("\\|");
				tags.addAll(Arrays.asList(tagArray));
				// tagAdapter is still null on this first pass, so the adapter is created and
				// attached here.
				if(tagAdapter!=null){
					tagAdapter.notifyDataSetChanged();
				}else{
					tagAdapter=new TagAdapter();
					tagGrid.setAdapter(tagAdapter);
				}
				
			}else{
				if(tagAdapter!=null){
					tagAdapter.notifyDataSetChanged();
				}else{
					tagAdapter=new TagAdapter();
					tagGrid.setAdapter(tagAdapter);
				}
			}

			doneButton=(ImageButton)findViewById(R.id.sociala_ib_done);
			tagEdit=(EditText)findViewById(R.id.sociala_edit_tag);
			// Keeps the done button's tag in step with the input, 0 when empty and 1 otherwise,
			// because the click handler reads this tag.
			tagEdit.addTextChangedListener(new TextWatcher() {		// 输入框文本变化监听
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
					if(s.length()==0){
						doneButton.setImageResource(R.drawable.iv_done_false);
						doneButton.setTag("0");
					}else if(s.length()>0){
						doneButton.setImageResource(R.drawable.iv_done);
						doneButton.setTag("1");
					}
				}
			});
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(doneButton.getTag().equals("0")){
						CommonUtils.showToast(context, "标签不能为空", Toast.LENGTH_SHORT);
					}else{
						// Checks run in order: at most four tags, no spaces, all tags together at
						// most 17 characters, no duplicate. Example: existing tags of 3 and 5
						// characters total 8, so a 10-character tag gives 18 and is refused.
						if(tags.size()==4){
							CommonUtils.showToast(context, "标签不能超过4个", Toast.LENGTH_SHORT);
						}else{
							String text=tagEdit.getText().toString();
							if(text!=null && !text.equals("")){
								if(text.contains(" ")){
									CommonUtils.showToast(context, "标签不能包含空格", Toast.LENGTH_SHORT);
								}else{
									int totalLength=0;
									for(int i=0;i<tags.size();i++){
										totalLength+=tags.get(i).length();
									}
									if(totalLength+text.length()>17){
										CommonUtils.showToast(context, "超过标签允许总长度，请减少字数", Toast.LENGTH_SHORT);
									}else{
										boolean isExist=false;
										if(tags.size()>0){
											for(int j=0;j<tags.size();j++){
												if(tags.get(j).equals(text)){
													isExist=true;
													CommonUtils.showToast(context, "标签已存在", Toast.LENGTH_SHORT);
													break;
												}
											}
										}
										
										if(isExist!=true){
											tags.add(text);
											if(tagAdapter!=null){
												tagAdapter.notifyDataSetChanged();
											}else{
												tagAdapter=new TagAdapter();
												tagGrid.setAdapter(tagAdapter);
											}
											// Clearing the input fires the watcher, which greys
											// the done button and sets its tag back to 0.
											tagEdit.setText("");
										}
									}
								}
							}else{
								CommonUtils.showToast(context, "标签不能为空", Toast.LENGTH_SHORT);
							}
						}
					}
				}
			});
			
			// social_sex is 0 for girl, as in the sex section; 0 or a missing key picks the girl
			// suggestions, any other number the boy ones.
			int sexNum=prefs.getInt("social_sex", 0);
			String[] sharedtag= SocialTags.otherTags;
			String[] tagsOfSex;
			if(sexNum==0){
				tagsOfSex= SocialTags.girlTags;
			}else{
				tagsOfSex= SocialTags.boyTags;
			}
			
			moreTags=new ArrayList<>();
			for(int i=0;i<tagsOfSex.length;i++){
				moreTags.add(tagsOfSex[i]);
			}
			for(int j=0;j<sharedtag.length;j++){
				moreTags.add(sharedtag[j]);
			}
			
			moreTagAdapter=new MoreTagAdapter();
			moreTagsGrid.setAdapter(moreTagAdapter);

			tagLayout.setVisibility(View.VISIBLE);
			
			break;
		case 6:
			hobbyLayout=(RelativeLayout)findViewById(R.id.sociala_rl_hobby);
			hobbyEdit=(EditText)findViewById(R.id.sociala_edit_hobby);

			value = userProfile.getCategory();
			hobbyEdit.setText(value);

			hobbyLayout.setVisibility(View.VISIBLE);
			
			break;
		case 7:
			titleView.setText("修改性别");
			sexLayout=(RelativeLayout)findViewById(R.id.sociala_rl_sex);
			sexGroup=(RadioGroup)findViewById(R.id.sociala_rg_sex);
			boyButton=(RadioButton)findViewById(R.id.sociala_rb_boy);
			girlButton=(RadioButton)findViewById(R.id.sociala_rb_girl);

			// Sex is read from the page count; 0 selects girl and any other number boy.
			value= String.valueOf(userProfile.getPageCount());
			if("0".equals(value)){
				girlButton.setChecked(true);
				sex="0";
			}else{
				boyButton.setChecked(true);
				sex="1";
			}
			// sex follows the checked button so saveChanges can compare it with the original
			// value.
			sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(checkedId==boyButton.getId()){
						sex="1";
					}else if(checkedId==girlButton.getId()){
						sex="0";
					}
				}
			});

			sexLayout.setVisibility(View.VISIBLE);
			
			break;
		default:break;
		}
	}

	@Override
	protected void onViewClick(View v) {
		// Back returns RESULT_OK without saving; the three city rows store which list to show in
		// pickerType before opening the shared picker dialog.
		switch(v.getId()){
		case R.id.sociala_ib_back:
			KeyboardUtil.hideKeyboard(this);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.sociala_ib_save:
			saveChanges();
			break;
		case R.id.sociala_rl_citys:
			pickerType=3;
			showLayoutDialog(R.layout.dialog_citychoose);
			break;
		case R.id.sociala_rl_country:
			pickerType=1;
			showLayoutDialog(R.layout.dialog_citychoose);
			break;
		case R.id.sociala_rl_province:
			pickerType=2;
			showLayoutDialog(R.layout.dialog_citychoose);
			break;
		default:break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Statistics page tracking is paired with StatService.onPause below, and the application
		// is told this is the current activity.
		StatService.onResume(this);
		((GarsatoApplication)getApplication()).setActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Builds the new value for the current section, puts it into userProfile and starts
	 * submitAlter behind the loading dialog; a failed check only shows a toast and leaves the
	 * screen open.
	 */
	private void saveChanges() {
		KeyboardUtil.hideKeyboard(this);
		switch(alterType){
		case 1:
			value=nickEdit.getText().toString();
			if(containsNewline(value)){
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			}else{
				if(value!=null && !value.equals("")){
					// The loading dialog is shown before the request starts; every submitAlter
					// callback dismisses it.
					showLayoutDialog(R.layout.dialog_alterload);
					userProfile.setName(value);
					submitAlter();
				}else{
					CommonUtils.showToast(context, "昵称不能为空", Toast.LENGTH_SHORT);
				}
			}
			break;
		case 2:
			int un=datePicker.getYear();
			// Birth years of 2015 and later are refused.
			if(un>=2015){
				CommonUtils.showToast(context, "生日错误", Toast.LENGTH_SHORT);
			}else{
				int year=un;
				int month=datePicker.getMonth();
				int day=datePicker.getDayOfMonth();
				int actualMonthth=month+1;
				
				// Example: year 2000, month index 0 and day 1 give 2000*10000 + 1*100 + 1 =
				// 20000101.
				int date=year*10000+actualMonthth*100+day;
				value= String.valueOf(date);
				userProfile.setChapterCount(date);

				showLayoutDialog(R.layout.dialog_alterload);
				submitAlter();
			}
			break;
		case 3:
			String province=provinceText.getText().toString();
			String city=cityText.getText().toString();
			// Overseas saves 海外 whatever the text rows show.
			if(areaType==2){
				value="海外";
			}else{
				// A trailing 市 is dropped first, so 北京市 from the picker becomes 北京; the six listed
				// names are saved without a city, any other as province plus city, such as 广东 plus
				// 广州.
				if(province.endsWith("市")) province=province.substring(0, province.length()-1);
				if(province.equals("北京")||province.equals("天津")
						||province.equals("上海")||province.equals("重庆")
						||province.equals("香港")||province.equals("澳门")){
					value=province;
				}else{
					value=province+city;
				}
			}
			showLayoutDialog(R.layout.dialog_alterload);
			userProfile.setAuthor(value);
			submitAlter();
			break;
		case 4:
			value=descEdit.getText().toString();
			if(containsNewline(value)){
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			}else{
				// An empty description is allowed and is saved as an empty string.
				if(value==null || value.equals("")){
					value="";
				}
				showLayoutDialog(R.layout.dialog_alterload);
				userProfile.setDescription(value);
				submitAlter();
			}
			break;
		case 5:
			StringBuilder builder=new StringBuilder();
			// An empty tag list is sent as " " rather than "", the stored marker for no tags.
			if(tags.size()==0){
				builder.append(" ");
			}else{
				// | goes only between tags: [a, b, c] gives a|b|c.
				for(int i=0;i<tags.size()-1;i++){
					builder.append(tags.get(i)+"|");
				}
				builder.append(tags.get(tags.size()-1));
			}
			value=builder.toString();
			if(containsNewline(value)){
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			}else{
				showLayoutDialog(R.layout.dialog_alterload);
				userProfile.setCoverUrl(value);
				submitAlter();
			}
			break;
		case 6:
			value=hobbyEdit.getText().toString();
			if(containsNewline(value)){
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			}else{
				if(value==null || value.equals("")){
					value="";
				}
				showLayoutDialog(R.layout.dialog_alterload);
				userProfile.setCategory(value);
				submitAlter();
			}
			break;
		case 7:
			// An unchanged sex closes the screen without a request and without touching
			// preferences.
			if(sex.equals(value)){
				setResult(RESULT_OK,intent);
				finish();
			}else{
				value=sex;
				showLayoutDialog(R.layout.dialog_alterload);
				userProfile.setPageCount(Integer.parseInt(value));
				submitAlter();
			}
			break;
		default:break;
		}
	}

	/**
	 * Sends the whole profile, not just the edited field, on an IO thread and handles the reply on
	 * the main thread so the callbacks can touch views.
	 */
	private void submitAlter() {

		if(userProfile.getChapterCount()==0){		// 生日为空时提交默认值
			userProfile.setChapterCount(20000101);
		}

		RetrofitFactory.getInstance().getApi().call(ApiParams.build(userProfile))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new BaseEntityObserver<EmptyEntity>() {
					@Override
					protected void onSuccess(EmptyEntity emptyEntity) {
						// The dialog is dismissed first, since saveLocalAndFinish closes the
						// activity.
						dismissLoadingDialog();
						saveLocalAndFinish();
					}

					@Override
					protected void onFailWithData(EmptyEntity emptyEntity, String message) {
						super.onFailWithData(emptyEntity, message);
						dismissLoadingDialog();
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * Mirrors the saved value into social_sp under one key per section, logs a statistics event,
	 * then raises both change flags and closes with RESULT_OK.
	 */
	private void saveLocalAndFinish() {
		// With a null value nothing is stored, no toast is shown and the screen stays open, even
		// though the request succeeded.
		if(value==null)
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		switch(alterType){
		case 1:
			editor.putString("social_nick", value);
			StatService.onEvent(context, "4001035", "AlterNickSave");
			break;
		case 2:
			// value holds the yyyymmdd string built in saveChanges.
			int birth=Integer.parseInt(value);
			editor.putInt("social_birthday", birth);
			int year=birth/10000;
			int month=(birth-(year*10000))/100;
			int day=birth%100;
			Calendar cal=Calendar.getInstance();
			int truey=cal.get(Calendar.YEAR);
			int truem=cal.get(Calendar.MONTH)+1;
			int trued=cal.get(Calendar.DAY_OF_MONTH);
			// Age counts whole years once the birthday of this year is reached. For example, birth
			// 19950817 checked in March 2024 gives 3-8<=0, so the age is 2024-1995-1 = 28.
			editor.putInt("social_age", (truem-month>0 || (truem==month && trued>=day))?truey-year:truey-year-1);
			StatService.onEvent(context, "4001036", "AlterBirthSave");
			break;
		case 3:
			editor.putString("social_city", value);
			StatService.onEvent(context, "4001037", "AlterCitySave");
			break;
		case 4:
			editor.putString("social_desc", value);
			StatService.onEvent(context, "4001038", "AlterDescSave");
			break;
		case 5:
			editor.putString("social_tag", value);
			StatService.onEvent(context, "4001039", "AlterTagSave");
			break;
		case 6:
			editor.putString("social_hobby", value);
			StatService.onEvent(context, "4001040", "AlterHobbySave");
			break;
		case 7:
			// Sex has no break and falls into default, which does nothing, so no statistics event
			// is logged for it.
			editor.putInt("social_sex", Integer.parseInt(value));
		default:break;
		}
		editor.apply();

		CommonUtils.showToast(context, "个人资料修改成功", Toast.LENGTH_SHORT);
		
		// These two flags are set after every successful save, whatever the section.
		SharedPreferences.Editor editorAlter=prefs.edit();
		editorAlter.putBoolean("social_is_alter", true);
		editorAlter.putBoolean("social_is_alter_forlist", true);
		editorAlter.apply();
		
		setResult(RESULT_OK,intent);
		finish();
	}

	/**
	 * Setting the field to null after dismissing makes a second call do nothing.
	 */
	private void dismissLoadingDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
	}
	
	/**
	 * Each call builds a new dialog and stores it in dialog, replacing any earlier reference.
	 */
	private void showLayoutDialog(int layoutId) {
		try {
			// Falls back to the default style if building with CommonDialogStyle throws.
			dialog = new AlertDialog.Builder(context, R.style.CommonDialogStyle).create();
		} catch (Throwable t) {
			dialog = new AlertDialog.Builder(context).create();
		}
		// The loading dialog cannot be cancelled by back or an outside touch, so it stays until a
		// submitAlter callback dismisses it; the picker can be cancelled.
		if(layoutId==R.layout.dialog_alterload)
			dialog.setCancelable(false);
		else
			dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();				// 设置对话框布局
		// The layout is set after show() so it replaces the dialog's own content view.
		window.setContentView(layoutId);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
        		// Returning true consumes the search key while the dialog is open; other keys pass
        		// on.
        		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        		    return true;
        		} else {
        			return false;
        		}
			}
		});
		if(layoutId==R.layout.dialog_citychoose){
			ListView listView=(ListView)window.findViewById(R.id.citycho_lv_list);
			// The list is refilled for the picker type set by the row click: 1 countries, 2
			// provinces, 3 cities.
			cityList.clear();
			switch(pickerType){
			case 1:		// 国家
				if(countryJson==null){
					countryJson=readAsset("country.json");
				}
				try {
					JSONArray jsonArray=new JSONArray(countryJson);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object=(JSONObject) jsonArray.get(i);
						currentCity=new HashMap<>();
						// Each asset uses its own id key (couID, ProID, CityID); all are stored as
						// id so CityAdapter reads rows of one shape.
						currentCity.put("id", object.get("couID"));
						currentCity.put("name", object.get("name"));
						cityList.add(currentCity);
					}
				} catch (Exception e) {
					Log.d("TEST", "JSON数据解析错误"+e.toString());
				}
				
				if(cityList!=null){
					listView.setAdapter(new CityAdapter(cityList));
				}
				
				break;
			case 2:		// 省份
				if(provinceJson==null){
					provinceJson=readAsset("province.json");
				}
				try {
					JSONArray jsonArray=new JSONArray(provinceJson);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object=(JSONObject) jsonArray.get(i);
						currentCity=new HashMap<>();
						currentCity.put("id", object.get("ProID"));
						currentCity.put("name", object.get("name"));
						cityList.add(currentCity);
					}
				} catch (Exception e) {
					Log.d("TEST", "JSON数据解析错误"+e.toString());
				}
				
				if(cityList!=null){
					listView.setAdapter(new CityAdapter(cityList));
				}
				
				break;
			case 3:		// 市
				if(cityJson==null){
					cityJson=readAsset("city.json");
				}
				try {
					JSONArray jsonArray=new JSONArray(cityJson);
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object=(JSONObject) jsonArray.get(i);
						currentCity=new HashMap<>();
						currentCity.put("id", object.get("CityID"));
						currentCity.put("name", object.get("name"));
						// Only cities whose ProID equals provinceId are listed; for example after
						// picking the province with ProID 5 only rows with ProID 5 appear.
						int provinceID=object.getInt("ProID");
						if(provinceID==provinceId){
							cityList.add(currentCity);
						}
					}
				} catch (Exception e) {
					Log.d("TEST", "JSON数据解析错误"+e.toString());
				}
				
				if(cityList!=null){
					listView.setAdapter(new CityAdapter(cityList));
				}
				
				break;
			default:break;
			}
			
			// The row's id and name come from the CityHolder that CityAdapter stored as the view
			// tag, not from getItem, which returns null.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (pickerType) {
					case 1:		// 国家
						CityHolder holder=(CityHolder)view.getTag();
						// The country id is used directly as areaType, where 1 means domestic.
						areaType=holder.cityId;
						
						countryText.setText(holder.cityName);
						if(areaType==1){	// 国内
							// Choosing domestic resets province and city to 北京市 with province id 1
							// and makes those rows clickable again.
							provinceId=1;
							provinceText.setText("北京市");
							cityText.setText("北京市");
							provinceLayout.setClickable(true);
							citysLayout.setClickable(true);
						}else{				// 国外
							provinceText.setText("海外");
							cityText.setText("海外");
							provinceLayout.setClickable(false);
							citysLayout.setClickable(false);
						}
						dialog.dismiss();
						break;
					case 2:		// 省份
						CityHolder holderp=(CityHolder)view.getTag();
						provinceId=holderp.cityId;
						provinceText.setText(holderp.cityName);
						// After a province is chosen, the first city in the asset with that ProID
						// becomes the shown city, so the city text follows the new province.
						if(cityJson==null){
							cityJson=readAsset("city.json");
						}
						try {
							JSONArray jsonArray=new JSONArray(cityJson);
							for(int i=0;i<jsonArray.length();i++){
								JSONObject object=(JSONObject) jsonArray.get(i);
								int provinceID=object.getInt("ProID");
								if(provinceID==provinceId){
									cityText.setText(object.getString("name"));
									break;
								}
							}
						} catch (Exception e) {
							Log.d("TEST", "JSON数据解析错误"+e.toString());
						}
						dialog.dismiss();
						break;
					case 3:		// 城市
						CityHolder holdercm=(CityHolder)view.getTag();
						// Picking a city changes only the text; provinceId stays as it was.
						cityText.setText(holdercm.cityName);
						dialog.dismiss();
						break;
					default:break;
					}
				}
			});
		}
	}
	
	/**
	 * Reads a UTF-8 asset and joins its lines without separators, which is enough for JSON text;
	 * an IOException is logged and null returned.
	 */
	private String readAsset(String filename){
		try {
			InputStreamReader inputReader=new InputStreamReader(getAssets().open(filename), StandardCharsets.UTF_8);
	        BufferedReader bufReader=new BufferedReader(inputReader);
	        String line="";
	        StringBuilder result=new StringBuilder();
	        while((line=bufReader.readLine())!=null)
	        	result.append(line);
	        bufReader.close();
	        inputReader.close();
	        return result.toString();
		} catch (IOException e) {
			ErrorLogger.log(e);
			return null;
		}
	}
	
	/**
	 * Only a line feed is checked; a carriage return alone passes.
	 */
	private boolean containsNewline(String text){
		return text.contains("\n");
	}
	
	/**
	 * Shows rows from a list of id/name maps; getItem and getItemId return placeholders, so clicks
	 * read the row's CityHolder tag instead.
	 */
	class CityAdapter extends BaseAdapter{
		public List<Map<String, Object>> items;
		
		public CityAdapter(List<Map<String, Object>> items) {
			this.items=items;
		}
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			CityHolder holder=null;
			LayoutInflater layoutInflater=getLayoutInflater();
			// A recycled row reuses its holder; the holder's id and name are overwritten on every
			// bind, so the click handler sees the current row.
			if(convertView==null){
				holder=new CityHolder();
				view=layoutInflater.inflate(R.layout.listitem_city, null);
				holder.nameView=(TextView)view.findViewById(R.id.citylist_tv_name);
				view.setTag(holder);
			}else{
				holder=(CityHolder)convertView.getTag();
				view=convertView;
			}

			currentCity=items.get(position);
			// The casts expect the id to be an Integer and the name a String, as read from the
			// JSON assets.
			holder.cityId=(Integer) currentCity.get("id");
			holder.cityName=(String) currentCity.get("name");
			holder.nameView.setText(holder.cityName);
			
			return view;
		}
	}

	class CityHolder{
		public TextView nameView;
		public int cityId;
		public String cityName;
	}

	/**
	 * Shows the chosen tags; tapping a tag removes it.
	 */
	class TagAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=null;
			TagHolder holder=null;
			LayoutInflater layoutInflater=getLayoutInflater();
			if(convertView==null){
				holder=new TagHolder();
				view=layoutInflater.inflate(R.layout.item_tag, null);
				holder.container=(RelativeLayout)view.findViewById(R.id.tag_rl_tag);
				holder.titleView=(TextView)view.findViewById(R.id.tag_tv_title);
				holder.deleteButton=(ImageButton)view.findViewById(R.id.tag_ib_del);
				view.setTag(holder);
			}else{
				holder=(TagHolder)convertView.getTag();
				view=convertView;
			}

			// position picks one of the four backgrounds, so each slot has a fixed colour.
			holder.container.setBackgroundResource(tagBackgrounds[position]);
			String tag=tags.get(position);
			holder.titleView.setText(tag);
			
			// A new listener is set on each bind so the removed index is the row's current
			// position.
			holder.container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tags.remove(position);
					// A fresh suggestion adapter is attached so the suggestions redraw without the
					// removed tag's highlight.
					moreTagAdapter=new MoreTagAdapter();
					moreTagsGrid.setAdapter(moreTagAdapter);
					if(tagAdapter!=null){
						tagAdapter.notifyDataSetChanged();
					}
				}
			});

			return view;
		}
		
	}

	class TagHolder{
		public RelativeLayout container;
		public TextView titleView;
		public ImageButton deleteButton;
	}

	/**
	 * Shows the suggestions and marks those already in tags.
	 */
	class MoreTagAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return moreTags.size();
		}

		@Override
		public Object getItem(int position) {
			return moreTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreTagHolder holder=null;
			View view=null;
			LayoutInflater layoutInflater=getLayoutInflater();
			if(convertView==null){
				holder=new MoreTagHolder();
				view=layoutInflater.inflate(R.layout.item_moretags, null);
				holder.container=(RelativeLayout)view.findViewById(R.id.moret_rl);
				holder.titleView=(TextView)view.findViewById(R.id.moret_tv_title);
				view.setTag(holder);
			}else{
				holder=(MoreTagHolder)convertView.getTag();
				view=convertView;
			}
			
			String moretag=moreTags.get(position);
			holder.titleView.setText(moretag);
			// A chosen suggestion gets the grey background and title tag 1, any other the normal
			// background and tag 0; with no tags chosen neither is set, so a new row keeps a null
			// tag.
			if(tags.size()>0){
				boolean isSel=false;
				for(int i=0;i<tags.size();i++){
					if(moretag.equals(tags.get(i))){
						isSel=true;
						holder.container.setBackgroundResource(R.drawable.bg_shape_grey);
						holder.titleView.setTag(1);
						break;
					}
				}
				if(isSel!=true){
					holder.container.setBackgroundResource(R.drawable.bg_shape);
					holder.titleView.setTag(0);
				}
			}
			
			// Final copy so the listener can read this row's title and its selected tag.
			final MoreTagHolder boundHolder=holder;
			boundHolder.titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same four-tag and 17-character limits as the manual add; a suggestion whose
					// tag is 1 is refused as already chosen.
					if(tags.size()==4){
						CommonUtils.showToast(context, "标签不能超过4个", Toast.LENGTH_SHORT);
					}else{
						String content=boundHolder.titleView.getText().toString();
						int totalLength=0;
						for(int i=0;i<tags.size();i++){
							totalLength+=tags.get(i).length();
						}
						if(totalLength+content.length()>17){
							CommonUtils.showToast(context, "超过标签允许总长度，请减少字数", Toast.LENGTH_SHORT);
						}else{
							// A null tag comes from a row bound while no tags were chosen, so it
							// is treated as not selected.
							if(boundHolder.titleView.getTag()!=null){
								if((Integer)boundHolder.titleView.getTag()==1){
									CommonUtils.showToast(context, "标签已被选中", Toast.LENGTH_SHORT);
								}else{
									tags.add(content);
									if(tagAdapter!=null){
										tagAdapter.notifyDataSetChanged();
									}else{
										tagAdapter=new TagAdapter();
										tagGrid.setAdapter(tagAdapter);
									}
									// Redrawing the suggestions marks the added tag grey.
									moreTagAdapter.notifyDataSetChanged();
								}
							}else{
								tags.add(content);
								if(tagAdapter!=null){
									tagAdapter.notifyDataSetChanged();
								}else{
									tagAdapter=new TagAdapter();
									tagGrid.setAdapter(tagAdapter);
								}
								moreTagAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			
			return view;
		}

	}

	class MoreTagHolder{
		TextView titleView;
		RelativeLayout container;
	}

}
