/*
 * Runs a one-field editor for a social profile, picked by the integer "alter_type" extra. initData
 * reads that type, initViews shows only the matching panel and fills it from the "data" extra, and
 * onSave validates the input and posts it. submitField or submitBirthday then sends it, and
 * handleSaveResult copies it into the "social_sp" preferences before finishing. The shared key and
 * value fields carry the edit from onSave through the network callback. The city panel opens a
 * chooser dialog built from bundled JSON assets, and the tag panel keeps two grids in step over
 * the selectedTags list.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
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
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.util.CommonUtils;
import unnamed.HttpHelper;
import com.garsato.util.SocialTags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialAlterActivity extends BaseActivity {
	
	RelativeLayout nickLayout;
	RelativeLayout birthdayLayout;
	RelativeLayout cityLayout;
	RelativeLayout descLayout;
	RelativeLayout tagLayout;
	RelativeLayout hobbyLayout;
	RelativeLayout sexLayout;
	RelativeLayout countryLayout;
	RelativeLayout provinceLayout;
	RelativeLayout citysLayout;

	EditText nickEdit;
	EditText descEdit;
	EditText tagEdit;
	EditText hobbyEdit;

	DatePicker birthdayPicker;
	GridView moreTagsGrid;
	GridView selectedTagsGrid;

	RadioGroup sexGroup;
	RadioButton boyButton;
	RadioButton girlButton;
	ImageButton tagDoneButton;

	TextView titleText;
	TextView countryText;
	TextView provinceText;
	TextView cityText;

	AlertDialog dialog;
	SharedPreferences prefs;

	MoreTagAdapter moreTagsAdapter;
	TagAdapter selectedTagsAdapter;

	Context context;
	String openId;
	String key;
	String value;
	String sex;

	/**
	 * Selects which field this screen edits, 1 to 7, matching the cases in initViews, onSave and
	 * handleSaveResult.
	 */
	int alterType;
	/**
	 * Tells the chooser dialog and its click handler which list is open: 1 country, 2 province, 3
	 * city; 0 until the first pick.
	 */
	int pickerType;
	/**
	 * Set to 2 for the overseas choice, which onSave turns into the overseas marker, and to 1 in
	 * every other branch of initViews.
	 */
	int countryId;
	/**
	 * Filters the city list in showDialog case 3, so it must be set before the city chooser opens.
	 */
	int provinceId;

	/**
	 * Kept so each finish path can hand the same intent back through setResult.
	 */
	Intent intent;
	/**
	 * The three asset texts are read lazily on first use and then reused for later dialogs.
	 */
	String countryJson;
	String provinceJson;
	String cityJson;
	/**
	 * One list shared by every chooser dialog; showDialog clears and refills it before each
	 * adapter is built.
	 */
	List<Map<String, Object>> cityItems;
	Map<String, Object> currentItem;
	
	/**
	 * Four backgrounds, one for each selected-tag slot, indexed by position in TagAdapter to match
	 * the four-tag limit checked when adding.
	 */
	int[] tagBackgrounds = { R.drawable.bg_tag_1, R.drawable.bg_tag_2,
			R.drawable.bg_tag_3, R.drawable.bg_tag_4 };
	
	/**
	 * Holds the chosen tags in order; TagAdapter renders it, MoreTagAdapter greys entries that
	 * appear in it, and onSave joins it with "|".
	 */
	List<String> selectedTags;
	List<String> moreTags;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_socialalter);
	}

	@Override
	protected void initData() {
		// A zero type means the caller sent no usable type. In that case the screen shows an error
		// toast and finishes with RESULT_OK.
		context = this;
		intent = this.getIntent();
		alterType = intent.getIntExtra("alter_type", 0);
		if (alterType == 0) {
			CommonUtils.showToast(context, "网络错误", Toast.LENGTH_SHORT);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		// The same preferences store is read here for the user's sex and written by
		// handleSaveResult after a successful save.
		prefs = this.getSharedPreferences("social_sp", Context.MODE_PRIVATE);
		openId = HttpConfig.getOpenid(context);
	}

	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.sociala_tv_title);
		findViewById(R.id.sociala_ib_back).setOnClickListener(this);
		findViewById(R.id.sociala_ib_save).setOnClickListener(this);
		RelativeLayout currentLayout;
		// Every case fills currentLayout and makes it visible below; an unknown type returns early
		// and leaves every panel hidden.
		switch (this.alterType) {
		case 1:// 修改昵称
			nickLayout = (RelativeLayout) findViewById(R.id.sociala_rl_nick);
			currentLayout = nickLayout;
			nickEdit = (EditText) findViewById(R.id.sociala_edit_nick);
			value = intent.getStringExtra("data");
			nickEdit.setText(this.value);
			break;
		case 2:// 出生日期
			birthdayLayout = (RelativeLayout) findViewById(R.id.sociala_rl_birthday);
			currentLayout = birthdayLayout;
			birthdayPicker = (DatePicker) findViewById(R.id.sociala_dp);
			birthdayLayout.setVisibility(View.VISIBLE);
			// The birthday arrives as a yyyymmdd integer. For example, 19900215 gives year 1990
			// and monthDay 215, so month is 2 and day is 15; month - 1 converts to the picker's
			// zero-based month. A zero leaves the picker at its default date.
			int birth = intent.getIntExtra("data", 0);
			if (birth != 0) {
				int year = birth / 10000;
				int monthDay = birth - year * 10000;
				int month = monthDay / 100;
				int day = monthDay - month * 100;
				birthdayPicker.init(year, month - 1, day, null);
			}
			break;
		case 3:// 所在城市
			cityLayout = (RelativeLayout) findViewById(R.id.sociala_rl_city);
			countryLayout = (RelativeLayout) findViewById(R.id.sociala_rl_country);
			provinceLayout = (RelativeLayout) findViewById(R.id.sociala_rl_province);
			citysLayout = (RelativeLayout) findViewById(R.id.sociala_rl_citys);
			countryText = (TextView) findViewById(R.id.sociala_tv_country);
			provinceText = (TextView) findViewById(R.id.sociala_tv_province);
			cityText = (TextView) findViewById(R.id.sociala_tv_citys);
			cityLayout.setVisibility(View.VISIBLE);
			currentLayout = cityLayout;
			countryLayout.setOnClickListener(this);
			provinceLayout.setOnClickListener(this);
			citysLayout.setOnClickListener(this);
			value = intent.getStringExtra("data");
			// The saved city string is either the overseas marker or a province name followed
			// directly by a city name, the same form onSave builds.
			if (value.equals("海外")) {
				countryText.setText("海外");
				provinceText.setText("海外");
				cityText.setText("海外");
				countryId = 2;
				provinceLayout.setClickable(false);
				citysLayout.setClickable(false);
			} else if (!value.equals("")) {
				int infoLength = value.length();
				String provinceName;
				String cityName;
				// These two province names are three characters long and all others are taken as
				// two, so the split point changes. For example, a five-character value with a
				// two-character province splits as 0–2 and 2–5. The province's ProID is then
				// looked up by name so the city chooser can filter by it.
				if (value.contains("内蒙古") || value.contains("黑龙江")) {
					provinceName = value.substring(0, 3);
					cityName = value.substring(3, infoLength);
					provinceText.setText(provinceName);
					cityText.setText(cityName);
					countryId = 1;
					String provinceJson = readAsset("province.json");
					try {
						JSONArray array = new JSONArray(provinceJson);
						for (int i = 0; i < array.length(); i++) {
							JSONObject table = (JSONObject) array.get(i);
							int id = (Integer) table.get("ProID");
							String name = (String) table.get("name");
							if (provinceName.equals(name)) {
								provinceId = id;
								break;
							}
						}
					} catch (Exception e) {
						Log.e("TEST", "JSON数据解析错误" + e.toString());
					}
				} else {
					provinceName = value.substring(0, 2);
					cityName = value.substring(2, infoLength);
					provinceText.setText(provinceName);
					cityText.setText(cityName);
					countryId = 1;
					String provinceJson = readAsset("province.json");
					try {
						JSONArray array = new JSONArray(provinceJson);
						for (int i = 0; i < array.length(); i++) {
							JSONObject table = (JSONObject) array.get(i);
							int id = (Integer) table.get("ProID");
							String name = (String) table.get("name");
							if (provinceName.equals(name)) {
								provinceId = id;
								break;
							}
						}
					} catch (Exception e) {
						Log.e("TEST", "JSON数据解析错误" + e.toString());
					}
				}
			} else {
				// With no saved city, the ids default to 1, the values the chooser also uses as
				// its domestic default.
				countryId = 1;
				provinceId = 1;
			}
			pickerType = 0;
			cityItems = new ArrayList<Map<String, Object>>();
			break;
		case 4:// 个人简介
			descLayout = (RelativeLayout) findViewById(R.id.sociala_rl_desc);
			currentLayout = descLayout;
			descEdit = (EditText) findViewById(R.id.sociala_edit_desc);
			value = intent.getStringExtra("data");
			descEdit.setText(this.value);
			break;
		case 5:// 个性标签
			selectedTags = new ArrayList<String>();
			tagLayout = (RelativeLayout) findViewById(R.id.sociala_rl_tag);
			currentLayout = tagLayout;
			moreTagsGrid = (GridView) findViewById(R.id.sociala_gv_more);
			selectedTagsGrid = (GridView) findViewById(R.id.sociala_gv_tag);
			value = intent.getStringExtra("data");
			// A single space is what onSave sends for an empty tag list, so it is treated here as
			// no tags.
			if ((value.length() > 0) && (!value.equals(" "))) {
				String[] tags = value.split("\\|");
				for (int i = 0; i < tags.length; i++) {
					selectedTags.add(tags[i]);
				}
				if (selectedTagsAdapter == null) {
					selectedTagsAdapter = new TagAdapter();
					selectedTagsGrid.setAdapter(selectedTagsAdapter);
				} else {
					selectedTagsAdapter.notifyDataSetChanged();
				}
			} else {
				if (selectedTagsAdapter == null) {
					selectedTagsAdapter = new TagAdapter();
					selectedTagsGrid.setAdapter(selectedTagsAdapter);
				} else {
					selectedTagsAdapter.notifyDataSetChanged();
				}
			}
			tagDoneButton = (ImageButton) findViewById(R.id.sociala_ib_done);
			tagEdit = (EditText) findViewById(R.id.sociala_edit_tag);
			// The done button's image and its "0" or "1" view tag follow whether the tag field is
			// empty; the click handler reads that tag instead of the text.
			tagEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 0) {
						tagDoneButton
								.setImageResource(R.drawable.iv_done_false);
						tagDoneButton.setTag("0");
					} else if (s.length() > 0) {
						tagDoneButton.setImageResource(R.drawable.iv_done);
						tagDoneButton.setTag("1");
					} else {
						return;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}
			});
			// A typed tag is added only if the field is non-empty, fewer than four tags are
			// chosen, it has no space, it keeps the combined tag length at 17 or less, and it is
			// not already chosen. For example, tags of 6 and 8 characters leave room for one of at
			// most 3.
			tagDoneButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagDoneButton.getTag().equals("0")) {
						CommonUtils.showToast(context, "标签不能为空", Toast.LENGTH_SHORT);
						return;
					} else {
						if (selectedTags.size() == 4) {
							CommonUtils.showToast(context, "标签不能超过4个",
									Toast.LENGTH_SHORT);
							return;
						} else {
							String newTag = tagEdit.getText().toString();
							if (newTag != null && !newTag.equals("")) {
								if (newTag.contains(" ")) {
									CommonUtils.showToast(context, "标签不能包含空格",
											Toast.LENGTH_SHORT);
									return;
								} else {
									int tagsLength = 0;
									for (int i = 0; i < selectedTags.size(); i++) {
										tagsLength += selectedTags.get(i)
												.length();
									}
									if ((tagsLength + newTag.length()) <= 17) {
										boolean hasInList = false;
										if (selectedTags.size() > 0) {
											for (int i = 0; i < selectedTags
													.size(); i++) {
												String tag = selectedTags
														.get(i);
												if (tag.equals(newTag)) {
													CommonUtils.showToast(context,
															"标签已存在",
															Toast.LENGTH_SHORT);
													hasInList = true;
													break;
												}
											}
										}
										if (!hasInList) {
											selectedTags.add(newTag);
											if (selectedTagsAdapter != null) {
												selectedTagsAdapter
														.notifyDataSetChanged();
											} else {
												selectedTagsAdapter = new TagAdapter();
												selectedTagsGrid
														.setAdapter(selectedTagsAdapter);
											}
											tagEdit.setText("");
										}
									} else {
										CommonUtils.showToast(context, "超过标签允许总长度，请减少字数", Toast.LENGTH_SHORT);
									}
								}
							} else {
								CommonUtils.showToast(context, "标签不能为空",
										Toast.LENGTH_SHORT);
								return;
							}
						}
					}
				}
			});
			// The suggestion grid lists sex-specific tags first and then the common ones; a
			// missing preference reads as 0 and picks the girl list.
			int userSex = prefs.getInt("social_sex", 0);
			String[] morePartTags;
			if (userSex == 0) {
				morePartTags = SocialTags.girlTags;
			} else {
				morePartTags = SocialTags.boyTags;
			}
			moreTags = new ArrayList<String>();
			for (int i = 0; i < morePartTags.length; i++) {
				moreTags.add(morePartTags[i]);
			}
			for (int i = 0; i < SocialTags.commonTags.length; i++) {
				moreTags.add(SocialTags.commonTags[i]);
			}
			moreTagsAdapter = new MoreTagAdapter();
			moreTagsGrid.setAdapter(moreTagsAdapter);
			break;
		case 6:// 业余爱好
			hobbyLayout = (RelativeLayout) findViewById(R.id.sociala_rl_hobby);
			currentLayout = hobbyLayout;
			hobbyEdit = (EditText) findViewById(R.id.sociala_edit_hobby);
			value = intent.getStringExtra("data");
			hobbyEdit.setText(value);
			break;
		case 7:// 修改性别
			titleText.setText("修改性别");
			sexLayout = (RelativeLayout) findViewById(R.id.sociala_rl_sex);
			currentLayout = sexLayout;
			sexGroup = (RadioGroup) findViewById(R.id.sociala_rg_sex);
			boyButton = (RadioButton) findViewById(R.id.sociala_rb_boy);
			girlButton = (RadioButton) findViewById(R.id.sociala_rb_girl);
			value = intent.getStringExtra("data");
			// Only "0" selects the girl button; any other value, including null, selects boy. sex
			// starts equal to the shown choice so onSave can detect no change.
			if ("0".equals(value)) {
				girlButton.setChecked(true);
				sex = "0";
			} else {
				boyButton.setChecked(true);
				sex = "1";
			}
			sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == boyButton.getId()) {
						sex = "1";
					} else if (checkedId == girlButton.getId()) {
						sex = "0";
					} else {
						return;
					}
				}
			});
			break;
		default:
			return;
		}
		// Panels start hidden, so only the panel for the current alterType becomes visible.
		currentLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.sociala_ib_back:
			setResult(Activity.RESULT_OK, intent);
			// Hiding the keyboard is wrapped in a try because getCurrentFocus can return null when
			// nothing has focus; the screen finishes either way.
			InputMethodManager inputMM = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			try {
				inputMM.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			finish();
			break;
		case R.id.sociala_ib_save:
			this.onSave();
			break;
		// Each of the three rows opens the same chooser layout, and pickerType decides what it
		// lists.
		case R.id.sociala_rl_country:
			pickerType = 1;
			showDialog(R.layout.dialog_citychoose);
			break;
		case R.id.sociala_rl_province:
			pickerType = 2;
			showDialog(R.layout.dialog_citychoose);
			break;
		case R.id.sociala_rl_citys:
			pickerType = 3;
			showDialog(R.layout.dialog_citychoose);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService pause and resume are paired across the lifecycle; onResume also registers
		// this activity with the application instance.
		StatService.onPause(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(context);
		GarsatoApplication.getInstance().setActivity(this);
	}

	/**
	 * Builds a dialog into the shared dialog field, replacing any earlier one. A loading layout
	 * cannot be cancelled, so the user waits for the request; other layouts can. If the themed
	 * builder throws, a plain builder is used instead.
	 */
	private void showDialog(int layoutId) {
		try {
			dialog = new AlertDialog.Builder(context,
					R.style.Theme_dialog).create();
		} catch (Throwable t) {
			dialog = new AlertDialog.Builder(context).create();
		}
		if (layoutId == R.layout.dialog_alterload) {
			dialog.setCancelable(false);
		} else {
			dialog.setCancelable(true);
		}
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layoutId);
		// Consumes the search key and passes every other key to the default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		// Fills the chooser from the cached JSON for the active pickerType. Each item is a map
		// with "id" and "name"; cities are kept only when their ProID equals provinceId. A parse
		// error is logged and shows whatever items were added before it.
		if (layoutId == R.layout.dialog_citychoose) {
			ListView listView = (ListView) window.findViewById(R.id.citycho_lv_list);
			cityItems.clear();
			switch (pickerType) {
			case 1:
				if (countryJson == null) {
					countryJson = readAsset("country.json");
				}
				try {
					JSONArray array = new JSONArray(countryJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject table = (JSONObject) array.get(i);
						currentItem = new HashMap<String, Object>();
						currentItem.put("id", table.get("couID"));
						currentItem.put("name", table.get("name"));
						cityItems.add(currentItem);
					}
				} catch (Exception e) {
					Log.e("TEST", "JSON数据解析错误" + e.toString());
				}
				if (cityItems != null) {
					CityAdapter adapter = new CityAdapter(cityItems);
					listView.setAdapter(adapter);
				}
				break;
			case 2:
				if (provinceJson == null) {
					provinceJson = readAsset("province.json");
				}
				try {
					JSONArray array = new JSONArray(provinceJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject table = (JSONObject) array.get(i);
						currentItem = new HashMap<String, Object>();
						currentItem.put("id", table.get("ProID"));
						currentItem.put("name", table.get("name"));
						cityItems.add(currentItem);
					}
				} catch (Exception e) {
					Log.e("TEST", "JSON数据解析错误" + e.toString());
				}
				if (cityItems != null) {
					CityAdapter adapter = new CityAdapter(cityItems);
					listView.setAdapter(adapter);
				}
				break;
			case 3:
				if (cityJson == null) {
					cityJson = readAsset("city.json");
				}
				try {
					JSONArray array = new JSONArray(cityJson);
					for (int i = 0; i < array.length(); i++) {
						JSONObject table = (JSONObject) array.get(i);
						currentItem = new HashMap<String, Object>();
						currentItem.put("id", table.get("CityID"));
						currentItem.put("name", table.get("name"));
						int itemProvinceID = table.getInt("ProID");
						if (itemProvinceID == provinceId) {
							cityItems.add(currentItem);
						}
					}
				} catch (Exception e) {
					Log.e("TEST", "JSON数据解析错误" + e.toString());
				}
				if (cityItems != null) {
					CityAdapter adapter = new CityAdapter(cityItems);
					listView.setAdapter(adapter);
				}
				break;
			}
			// The clicked row's CityHolder carries the id and name that CityAdapter put there, so
			// the selection never reads cityItems directly.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					switch (pickerType) {
					case 1:
						CityHolder holder1 = (CityHolder) view.getTag();
						countryId = holder1.id;
						countryText.setText(holder1.name);
						// Choosing country 1 resets the province and city to a default with
						// provinceId 1 and re-enables those rows. Any other country shows the
						// overseas marker in both rows and disables them, which matches how
						// initViews handles a saved overseas value.
						if (countryId == 1) {
							provinceText.setText("北京市");
							cityText.setText("北京市");
							provinceId = 1;
							provinceLayout.setClickable(true);
							citysLayout.setClickable(true);
						} else {
							provinceText.setText("海外");
							cityText.setText("海外");
							provinceLayout.setClickable(false);
							citysLayout.setClickable(false);
						}
						break;
					case 2:
						CityHolder holder2 = (CityHolder) view.getTag();
						provinceId = holder2.id;
						provinceText.setText(holder2.name);
						// After a new province is picked, the city shows the first city in
						// city.json with the same ProID, so a valid pair is displayed without
						// opening the city list.
						if (cityJson == null) {
							cityJson = readAsset("city.json");
						}
						try {
							JSONArray array = new JSONArray(cityJson);
							for (int i = 0; i < array.length(); i++) {
								JSONObject table = (JSONObject) array.get(i);
								int itemProvinceID = table.getInt("ProID");
								if (itemProvinceID == provinceId) {
									cityText.setText(table.getString("name"));
									break;
								}
							}
						} catch (Exception e) {
							Log.e("TEST", "JSON数据解析错误" + e.toString());
						}
						break;
					case 3:
						CityHolder holder3 = (CityHolder) view.getTag();
						cityText.setText(holder3.name);
						break;
					default:
						return;
					}

					// Reached only after a handled pickerType; the default case returns with the
					// dialog still open.
					dialog.dismiss();
				}
			});
		}
	}

	private void onSave() {
		CommonUtils.hideSoftInput(context, this);
		// Each case sets the key and value fields that submitField and handleSaveResult read
		// later. A loading dialog is shown before any request, and validation failures only show a
		// toast.
		switch (alterType) {
		case 1:
			key = "nick";
			value = nickEdit.getText().toString();
			if (containsNewline(value)) {
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			} else if (value == null || value.equals("")) {
				CommonUtils.showToast(context, "昵称不能为空", Toast.LENGTH_SHORT);
			} else {
				showDialog(R.layout.dialog_alterload);
				submitField();
			}
			break;
		case 2:
			int year = birthdayPicker.getYear();
			// A year of 2015 or later is refused. Otherwise the date is packed as yyyymmdd; for
			// example, 15 March 1990 becomes 1990*10000 + 3*100 + 15 = 19900315.
			if (year >= 2015) {
				CommonUtils.showToast(context, "生日错误", Toast.LENGTH_SHORT);
			} else {
				int month = birthdayPicker.getMonth() + 1;
				int day = birthdayPicker.getDayOfMonth();
				int birthday = year * 10000 + month * 100 + day;
				key = "birthday";
				value = birthday + "";
				showDialog(R.layout.dialog_alterload);
				submitBirthday();
			}
			break;
		case 3:
			String province = provinceText.getText().toString();
			String city = cityText.getText().toString();
			// Rebuilds the stored form that initViews parses. A trailing city suffix is dropped
			// from the province, the overseas country saves only the marker, the six listed
			// regions save the province name alone, and all others append the city name.
			if (province.endsWith("市")) {
				province = province.substring(0, province.length() - 1);
			}
			if (countryId == 2) {
				province = "海外";
			} else if (!(province.equals("北京")||province.equals("天津")|| province.equals("上海")||
					province.equals("重庆") || province.equals("香港") || province.equals("澳门"))) {
				province += city;
			}
			value = province;
			key = "city";
			showDialog(R.layout.dialog_alterload);
			submitField();
			break;
		case 4:
			key = "description";
			value = descEdit.getText().toString();
			if (containsNewline(value)) {
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			} else if (value == null || value.equals("")) {
				value = "";
				showDialog(R.layout.dialog_alterload);
				submitField();
			} else {
				showDialog(R.layout.dialog_alterload);
				submitField();
			}
			break;
		case 5:
			key = "tag";
			StringBuilder tags = new StringBuilder();
			// An empty list is sent as a single space, which initViews reads back as no tags.
			// Otherwise tags are joined with "|"; for example, [a, b, c] becomes "a|b|c".
			if (selectedTags.size() == 0) {
				tags.append(" ");
			} else {
				for (int i = 0; i < selectedTags.size() - 1; i++) {
					tags.append(selectedTags.get(i) + "|");
				}
				tags.append(selectedTags.get(selectedTags.size() - 1));
			}
			value = tags.toString();
			if (containsNewline(value)) {
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			} else {
				showDialog(R.layout.dialog_alterload);
				submitField();
			}
			break;
		case 6:
			key = "hobby";
			value = hobbyEdit.getText().toString();
			if (containsNewline(value)) {
				CommonUtils.showToast(context, "请勿输入回车符或者换行符", Toast.LENGTH_SHORT);
			} else if (value == null || value.equals("")) {
				value = "";
				showDialog(R.layout.dialog_alterload);
				submitField();
			} else {
				showDialog(R.layout.dialog_alterload);
				submitField();
			}
			break;
		case 7:
			// If the radio choice equals the original value, the screen finishes without a
			// request; otherwise value is overwritten with the new sex.
			if (sex.equals(value)) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				key = "sex";
				value = sex;
				showDialog(R.layout.dialog_alterload);
				submitField();
			}
			break;
		}
	}

	private void submitField() {
		// The posted form carries the user's openid, a fixed channel id, and the key and value
		// pair chosen by onSave. Both callbacks close the loading dialog first, and only a success
		// response goes on to handleSaveResult.
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		params.put("key", key);
		params.put("value", value);
		HttpHelper
				.postForm(context, "https://api.example/index.php?mod=maidSocial&act=UpdateSocialUserField", params, new HttpHelper.StringCallback() {
					@Override
					public void onFailure() {
						dismissDialog();
						CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}
					@Override
					public void onSuccess(String response) {
						dismissDialog();
						handleSaveResult(response);
					}
				});
	}

	private void dismissDialog() {
		// Clearing the field after dismissing keeps a later call from acting on the same dialog
		// again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void submitBirthday() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("openid", openId);
		params.put("channelid", "2001");
		// The birthday endpoint takes the yyyymmdd string under "date" instead of the key and
		// value pair.
		params.put("date", value);
		HttpHelper.postForm(context, "https://api.example/index.php?mod=maidSocial&act=SocialUpdateUserBirthday", params,
				new HttpHelper.StringCallback() {
					@Override
					public void onFailure() {
						dismissDialog();
						CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
					}
					@Override
					public void onSuccess(String response) {
						dismissDialog();
						handleSaveResult(response);
					}
				});
	}

	private void handleSaveResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int ret = json.getInt("ret");
			// Only "ret" equal to 0 counts as success. The new value is then written to the
			// preference key for this alterType, two change flags are set, and the screen
			// finishes. A non-zero ret or an unparsable body only shows a toast.
			if (ret == 0) {
				SharedPreferences.Editor editor = prefs.edit();
				switch (alterType) {
				case 1:
					editor.putString("social_nick", value);
					StatService.onEvent(context, "4001035", "AlterNickSave");
					break;
				case 2:
					int intValue = Integer.parseInt(value);
					editor.putInt("social_birthday", intValue);
					// Age counts whole years. For a birthday of 19900215, a current date of 1
					// March gives thisMonth 3 > 2, so age is thisYear - 1990; on 10 February the
					// day 10 < 15, so one year less is stored.
					int year = intValue / 10000;
					int month = (intValue - year * 10000) / 100;
					int day = intValue % 100;
					Calendar calendar = Calendar.getInstance();
					int thisYear = calendar.get(Calendar.YEAR);
					int thisMonth = calendar.get(Calendar.MONTH) + 1;
					int thisDay = calendar.get(Calendar.DAY_OF_MONTH);
					if ((thisMonth - month) > 0 || (thisMonth == month && thisDay >= day)) {
						int age = thisYear - year;
						editor.putInt("social_age", age);
					} else {
						int age = thisYear - year - 1;
						editor.putInt("social_age", age);
					}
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
					editor.putInt("social_sex", Integer.parseInt(value));
					break;
				}
				editor.commit();
				CommonUtils.showToast(context, "个人资料修改成功", Toast.LENGTH_SHORT); 
				// The two change flags are committed separately after the field itself is saved.
				SharedPreferences.Editor editor2 = prefs.edit();
				editor2.putBoolean("social_is_alter", true);
				editor2.putBoolean("social_is_alter_forlist", true);
				editor2.commit();
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			CommonUtils.showToast(context, "服务器连接超时，请稍后重试", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Reads a UTF-8 asset and joins its lines without separators, which JSON parsing tolerates. It
	 * returns null if the asset cannot be opened or read.
	 */
	private String readAsset(String name) {
		try {
			InputStream input = getAssets().open(name);
			InputStreamReader inputReader = new InputStreamReader(input, "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder Result = new StringBuilder();
			while ((line = bufReader.readLine()) != null)
				Result.append(line);
			bufReader.close();
			inputReader.close();
			return Result.toString();
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	/**
	 * Only a line feed is detected; a carriage return alone passes.
	 */
	private boolean containsNewline(String str) {
		if (str.contains("\n")) {
			return true;
		}
		return false;
	}

	/**
	 * Renders the suggested tags. Entries already in selectedTags get a grey background and a view
	 * tag of 1, and others get 0, so the click handler can refuse a second selection. A click
	 * applies the same four-tag and 17-character limits as the done button.
	 */
	class MoreTagAdapter extends BaseAdapter {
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
			MoreTagHolder tagHolder;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				tagHolder = new MoreTagHolder();
				convertView = inflater.inflate(R.layout.item_moretags, null);
				tagHolder.tagLayout = (RelativeLayout) convertView
						.findViewById(R.id.moret_rl);
				tagHolder.titleText = (TextView) convertView
						.findViewById(R.id.moret_tv_title);
				convertView.setTag(tagHolder);
			} else {
				tagHolder = (MoreTagHolder) convertView.getTag();
			}
			String currentTag = moreTags.get(position);
			tagHolder.titleText.setText(currentTag);
			if (selectedTags.size() > 0) {
				boolean hasInList = false;
				for (int i = 0; i < selectedTags.size(); i++) {
					String tag = selectedTags.get(i);
					if (currentTag.equals(tag)) {
						tagHolder.tagLayout
								.setBackgroundResource(R.drawable.bg_shape_grey);
						tagHolder.titleText.setTag(1);
						hasInList = true;
						break;
					}
				}
				if (!hasInList) {
					tagHolder.tagLayout.setBackgroundResource(R.drawable.bg_shape);
					tagHolder.titleText.setTag(0);
				}
			}
			final MoreTagHolder itemHolder = tagHolder;
			tagHolder.titleText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedTags.size() == 4) {
						CommonUtils.showToast(context, "标签不能超过4个", Toast.LENGTH_SHORT);
					} else {
						String oneTag = itemHolder.titleText.getText().toString();
						int tagsLength = 0;
						for (int i = 0; i < selectedTags.size(); i++) {
							tagsLength += selectedTags.get(i).length();
						}
						if ((tagsLength + oneTag.length()) > 17) {
							CommonUtils.showToast(context, "超过标签允许总长度，请减少字数", Toast.LENGTH_SHORT);
						} else {
							if (itemHolder.titleText.getTag() != null
									&& (((Integer) itemHolder.titleText.getTag()) == 1)) {
								CommonUtils.showToast(context, "标签已被选中", Toast.LENGTH_SHORT);
							} else {
								selectedTags.add(oneTag);
								if (selectedTagsAdapter != null) {
									selectedTagsAdapter.notifyDataSetChanged();
								} else {
									selectedTagsAdapter = new TagAdapter();
									selectedTagsGrid.setAdapter(selectedTagsAdapter);
								}
								// Redrawing the suggestion grid turns the newly chosen tag grey.
								moreTagsAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Wraps the list it is given, which is the shared cityItems, so clearing that list also
	 * empties every adapter built on it.
	 */
	class CityAdapter extends BaseAdapter {
		public List<Map<String, Object>> cityList;
		public CityAdapter(List<Map<String, Object>> cityList) {
			this.cityList = cityList;
		}
		@Override
		public int getCount() {
			return cityList.size();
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
			CityHolder holder;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				holder = new CityHolder();
				convertView = inflater.inflate(R.layout.listitem_city, null);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.citylist_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (CityHolder) convertView.getTag();
			}
			// Copies the id and name into the holder stored as the row's tag, which is what the
			// chooser's item click reads.
			currentItem = cityList.get(position);
			holder.id = (Integer) currentItem.get("id");
			holder.name = (String) currentItem.get("name");
			holder.nameText.setText(holder.name);
			return convertView;
		}
	}

	class MoreTagHolder {
		public RelativeLayout tagLayout;
		public TextView titleText;
	}

	/**
	 * Renders the chosen tags. Tapping a tag removes it by its position, then rebuilds the
	 * suggestion adapter so its grey marks match the shorter list.
	 */
	class TagAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selectedTags.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TagHolder tagHolder;
			LayoutInflater inflater = getLayoutInflater();
			if (convertView == null) {
				tagHolder = new TagHolder();
				convertView = inflater.inflate(R.layout.item_tag, null);
				tagHolder.tagLayout = (RelativeLayout) convertView.findViewById(R.id.tag_rl_tag);
				tagHolder.titleText = (TextView) convertView.findViewById(R.id.tag_tv_title);
				tagHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.tag_ib_del);
				convertView.setTag(tagHolder);
			} else {
				tagHolder = (TagHolder) convertView.getTag();
			}
			tagHolder.tagLayout.setBackgroundResource(tagBackgrounds[position]);
			String tag = selectedTags.get(position);
			tagHolder.titleText.setText(tag);
			tagHolder.tagLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedTags.remove(position);
					moreTagsAdapter = new MoreTagAdapter();
					moreTagsGrid.setAdapter(moreTagsAdapter);
					if (selectedTagsAdapter != null) {
						selectedTagsAdapter.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Per-row view cache for the chooser, with the id and name of the row's current item set in
	 * getView.
	 */
	class CityHolder {
		public int id;
		public String name;
		public TextView nameText;
	}

	class TagHolder {
		public RelativeLayout tagLayout;
		public TextView titleText;
		public ImageButton deleteButton;
	}
}
