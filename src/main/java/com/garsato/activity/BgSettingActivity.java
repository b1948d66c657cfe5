/*
 * A chat-background picker screen that offers two grids of bundled thumbnails, a camera button and
 * an album button, and saves the chosen image as a small thumbnail cache plus a screen-sized cache
 * before returning "achitem"="chatback" to its caller. initData reads preferences, migrates the
 * stored "bggrid" value once and computes VIP status, which initViews then uses to build both
 * grids. A tap in the VIP grid by a non-VIP user opens VipActivity, a tap on an item whose full
 * image is not yet local starts a download reported back through downLoadHandler, and any other
 * tap writes the caches and finishes. Camera and album results arrive in onActivityResult,
 * sometimes by way of startCrop.
 */
package com.garsato.activity;

import com.garsato.GarsatoApplication;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.garsato.adapter.ImageGridAdapter;
import com.garsato.albumViewer.AlbumViewerActivity;
import com.garsato.util.AvatarLoader;
import com.garsato.util.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BgSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private Context context;
	private ImageGridAdapter adapterList;
	private SharedPreferences sp;
	/**
	 * bggrid holds the stored selection id read in initData; WIDTH and HIGH are the screen size in
	 * pixels that every full-size background is decoded, cropped or scaled to.
	 */
	private int bggrid, WIDTH, HIGH;
	/**
	 * Set by initData and onResume only when the "sdpovkstmwtm" flag is true and the "jsfaiukaekq"
	 * end time, in epoch seconds, is later than now.
	 */
	private boolean is_vip = false;
	/**
	 * Ids written to "bggrid" when a VIP item is chosen; index i lines up with drawableId_vip[i]
	 * and drawableIdToImgName_vip[i], so the three arrays must keep the same length and order.
	 */
	private static int imgId_vip [] = {916,915,914,913,912,911,910,909,908,907,906,905,904,903,902,901};
	private int drawableId_vip [] = {R.drawable.bg100_916, R.drawable.bg100_915, R.drawable.bg100_914, R.drawable.bg100_913, R.drawable.bg100_912,
			R.drawable.bg100_911, R.drawable.bg100_910, R.drawable.bg100_909, R.drawable.bg100_908, R.drawable.bg100_907, R.drawable.bg100_906,
			R.drawable.bg100_905, R.drawable.bg100_904, R.drawable.bg100_903, R.drawable.bg100_902, R.drawable.bg100_901 
	};
	/**
	 * Full-size file names used both as the local cache name and as the last path segment of the
	 * download address.
	 */
	private String drawableIdToImgName_vip [] = {"bg800_916.jpg", "bg800_915.jpg", "bg800_914.jpg", "bg800_913.jpg", "bg800_912.jpg",
			"bg800_911.jpg", "bg800_910.jpg", "bg800_909.jpg", "bg800_908.jpg", "bg800_907.jpg","bg800_906.jpg",
			"bg800_905.jpg", "bg800_904.jpg", "bg800_903.jpg", "bg800_902.png", "bg800_901.png"
	};
	/**
	 * Grid position to thumbnail drawable id; filled in initViews from the parallel arrays above.
	 */
	private HashMap<Integer, Integer> resDrawId_vip;
	/**
	 * Thumbnail drawable id to full-size file name, so a position resolves to its file in two
	 * lookups.
	 */
	private HashMap<Integer, String> drawIdToImgName_vip;
	/**
	 * Ids written to "bggrid" for the normal grid, by position: position 0 stores 501, position 6
	 * stores 100.
	 */
	private static int imgId [] = {501,105,104,103,102,101,100};
	private HashMap<Integer, Integer> resDrawId;
	private HashMap<Integer, String> drawIdToImgName;

	private ImageGridAdapter adapter_vip;
	/**
	 * The single download in progress, or null; the handler ignores any result whose connection is
	 * not this one.
	 */
	private HttpURLConnection imageDownLoadConnection;
	private Bitmap pressedImg;
	private View lastView;
	private ImageView lastPressed;
	/**
	 * Runs on the main thread with msg.what 1 for the VIP grid, arg1 the grid position and obj an
	 * array of the item's download label, the decoded bitmap (null on failure) and the connection
	 * that produced it.
	 */
	private Handler downLoadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			int positon = msg.arg1;
			Object[] data = (Object[]) msg.obj;
			TextView downIcon = (TextView) data[0];
			Bitmap bmp = (Bitmap) data[1];
			// A result is stale when the tap was cancelled (field set to null) or a newer download
			// replaced the field, so its label and cache are left untouched.
			if(imageDownLoadConnection != data[2]){
				return;
			}
			imageDownLoadConnection = null;
			if(bmp != null){
				// Hiding the label is what later lets onItemClick treat this item as ready to
				// select instead of downloadable.
				downIcon.setVisibility(View.INVISIBLE);
				pressedImg = bmp;
				String imgName = msg.what == 1 ? drawIdToImgName_vip.get(resDrawId_vip.get(positon)) : drawIdToImgName.get(resDrawId.get(positon));
				AvatarLoader.saveBitmap(imgName, pressedImg, 100);
			}else{
				// Failure resets the label text and padding to the idle state used before a
				// download starts.
				downIcon.setText("下载");
				downIcon.setPadding(0, 0, 0, 0);
			}
		}
	};
	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_bgsetting);
	}
	
	/**
	 * Requests a square 100x100 JPEG crop returned as a bitmap in the "data" extra, and falls back
	 * to CropImageActivity with the same ratio and size when no activity handles the system crop
	 * action; both use request code 3, handled by onActivityResult.
	 */
	public void startCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		if (intent.resolveActivity(getPackageManager()) == null) {
        intent = new Intent(this, CropImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uri", uri.toString());
        bundle.putInt("aspectRatioX", 1);
        bundle.putInt("aspectRatioY", 1);
        bundle.putInt("outputX", 100);
        bundle.putInt("outputY", 100);
        intent.putExtras(bundle);
      }
			startActivityForResult(intent, 3);
		}

	@Override
	protected void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.bgset_ib_back:
            finish();
            break;

        // The photo is written to np_camera.jpg in the image directory; onActivityResult later
        // crops that file under request code 1.
        case R.id.bgset_btn_take_photo:
        	try{
        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); 
        		intent.putExtra(MediaStore.EXTRA_OUTPUT,
        				Uri.fromFile(new File(AvatarLoader.getImageDir(),"/np_camera.jpg")));
        		startActivityForResult(intent, 1);
        		break;
        	}catch(Exception e){
        		ThrowableExtension.printStackTrace(e);
        		break;
        	}
        	
        // Opens the album viewer with "usefor"="chat_bg"; its result comes back under request code
        // 2.
        case R.id.bgset_btn_pick_photo:
        	try{
        		Intent it = new Intent(context, AlbumViewerActivity.class);
            	it.putExtra("usefor", "chat_bg");
            	startActivityForResult(it, 2);
            	break;
        	}catch(ActivityNotFoundException e){
        		ThrowableExtension.printStackTrace(e);
        		break;
        	}
        default:
            break;
		}
		
	}

	@Override
	protected void initData() {
		context = this;
		// All settings in this screen, including the VIP keys and "bggrid", live in the private
		// "robot_talk" preferences.
		sp = getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        WIDTH = dm.widthPixels;
        HIGH = dm.heightPixels;
        int isVip = sp.getBoolean("sdpovkstmwtm", false) ? 1:0;
        long end = sp.getLong("jsfaiukaekq", 0);
        long now  = System.currentTimeMillis() / 1000;
		if(isVip == 1 && end > now) {
			is_vip = true;
		}
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("is_set_header_img", true);
        edit.commit();
		bggrid = sp.getInt("bggrid", 0);
		boolean bg_set = sp.getBoolean("update_bg_set", false);
		// One-time migration guarded by "update_bg_set": old values 0 to 5 gain 100 (3 becomes
		// 103), 6 becomes 901, 7 becomes 902 and 8 becomes 501, while values such as -1 or 9 to 99
		// are written back unchanged.
		if(bg_set == false){
			edit.putBoolean("update_bg_set", true);
			if(bggrid < 100){
				if(bggrid>=0 && bggrid <=5){
					bggrid += 100;
				}else if(bggrid == 6){
					bggrid = 901;
				}else if(bggrid == 7){
					bggrid = 902;
				}else if(bggrid == 8){
					bggrid = 501;
				}
				edit.putInt("bggrid", bggrid);
			}
			edit.commit();
		}
	}

	@Override
	protected void initViews() {
		View mBack = findViewById(R.id.bgset_ib_back);
        mBack.setOnClickListener(this);
        
        View take_photo = findViewById(R.id.bgset_btn_take_photo);
        take_photo.setOnClickListener(this);
        
        View pick_photo = findViewById(R.id.bgset_btn_pick_photo);
        pick_photo.setOnClickListener(this);
        
		// Both grids share ImageGridAdapter with the same item layout and receive the stored
		// bggrid as selectPosition together with their own id array.
		GridView gridView = (GridView) findViewById(R.id.bgset_gv_list_vip);
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		resDrawId_vip = new HashMap<Integer, Integer>();
		for(int i=0; i<drawableId_vip.length;i++){
			resDrawId_vip.put(i, drawableId_vip[i]);
		}
		drawIdToImgName_vip = new HashMap<Integer, String>();
		for(int i=0; i<drawableId_vip.length; i++){
			drawIdToImgName_vip.put(drawableId_vip[i], drawableIdToImgName_vip[i]);
		}
		// Each grid item map carries the thumbnail drawable and the selected-mark icon; the
		// "downloadIcon" key is passed to the adapter without a value in the map.
		for(int i=0; i<resDrawId_vip.size(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", resDrawId_vip.get(i));
			map.put("icon", R.drawable.img_selected);
			dataList.add(map);
		}
		adapter_vip = new ImageGridAdapter(context, dataList, R.layout.imageitem, 
				new String[]{"image","icon","downloadIcon"}, new int[]{R.id.imageSelectItem,R.id.selectedIcon,R.id.downloadIcon},"bg",resDrawId_vip,drawIdToImgName_vip);
		adapter_vip.selectPosition = bggrid;
		adapter_vip.imgIdList = imgId_vip;
		gridView.setAdapter(adapter_vip);
		gridView.setOnItemClickListener(this);
		
		GridView grid = (GridView) findViewById(R.id.bgset_gv_list);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		resDrawId = new HashMap<Integer, Integer>();
		// Positions 0 to 6 here match imgId by index, so adding an entry needs a matching id and
		// file name.
		resDrawId.put(0, R.drawable.bg100_9);
		resDrawId.put(1, R.drawable.bg100_6);
		resDrawId.put(2, R.drawable.bg100_5);
		resDrawId.put(3, R.drawable.bg100_4);
		resDrawId.put(4, R.drawable.bg100_3);
		resDrawId.put(5, R.drawable.bg100_2);
		resDrawId.put(6, R.drawable.bg100_1);
		drawIdToImgName = new HashMap<Integer, String>();
		drawIdToImgName.put(R.drawable.bg100_1, "bg800_1.jpg");
		drawIdToImgName.put(R.drawable.bg100_2, "bg800_2.jpg");
		drawIdToImgName.put(R.drawable.bg100_3, "bg800_3.jpg");
		drawIdToImgName.put(R.drawable.bg100_4, "bg800_4.jpg");
		drawIdToImgName.put(R.drawable.bg100_5, "bg800_5.jpg");
		drawIdToImgName.put(R.drawable.bg100_6, "bg800_6.jpg");
		drawIdToImgName.put(R.drawable.bg100_9, "bg800_110.jpg");
		for(int i=0; i<resDrawId.size(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", resDrawId.get(i));
			map.put("icon", R.drawable.img_selected);
			list.add(map);
		}
		adapterList = new ImageGridAdapter(context, list, R.layout.imageitem, 
				new String[]{"image","icon","downloadIcon"}, new int[]{R.id.imageSelectItem,R.id.selectedIcon,R.id.downloadIcon},"bg",resDrawId,drawIdToImgName);
		// the default background is stored from the bundled resource when it is not cached yet
		if(AvatarLoader.loadBitmap(drawIdToImgName.get(resDrawId.get(6))) == null){
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.main_background);
			AvatarLoader.saveBitmap(drawIdToImgName.get(resDrawId.get(6)), bmp, 100);
		}
		adapterList.selectPosition = bggrid;
		adapterList.imgIdList = imgId;
		grid.setAdapter(adapterList);
		grid.setOnItemClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick, camera shot or crop leaves the current background unchanged.
		if(resultCode != RESULT_OK) {
			return;
		}
		if(data != null){
			// A returned Uri comes from the album, while the crop path returns the bitmap itself
			// in the "data" extra handled below.
			Uri uri = data.getData();
			if(uri != null){
				try{
					// The stream is decoded against the screen size, then cropped to the screen
					// ratio, then saved twice: a 100x100 thumbnail at quality 100 and a
					// screen-sized copy at quality 60.
					Bitmap b1 = AvatarLoader.decodeStream(context.getContentResolver().openInputStream(Uri.parse(uri.toString())), WIDTH,HIGH);
					if(b1 != null){
						Bitmap b2 = AvatarLoader.cropToSize(b1,WIDTH,HIGH);
						AvatarLoader.saveBitmap("bg_100.jpg.cache", AvatarLoader.scaleBitmap(b2,100,100), 100);
						AvatarLoader.saveBitmap("bg_800.jpg.cache", AvatarLoader.scaleBitmap(b2,WIDTH,HIGH), 60);
						StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);
						SharedPreferences.Editor edit = sp.edit();
						// -1 marks a user-defined background instead of one of the grid ids.
						edit.putInt("bggrid", -1);
						edit.commit();
						CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
						Intent intent = new Intent();
						intent.putExtra("achitem", "chatback");
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				}catch(Exception e){
					ThrowableExtension.printStackTrace(e);
					return;
				}
			}else{
				// Reached for crop results, whose bitmap is the 100x100 image requested in
				// startCrop.
				Bundle extras = data.getExtras();
				if (extras != null) {
					//resize picture 
					Bitmap b = (Bitmap) extras.getParcelable("data");
					if(b != null){
						Bitmap b2 = AvatarLoader.cropToSize(b,WIDTH,HIGH);
						AvatarLoader.saveBitmap("bg_100.jpg.cache", AvatarLoader.scaleBitmap(b2,100,100), 100);
						AvatarLoader.saveBitmap("bg_800.jpg.cache", AvatarLoader.scaleBitmap(b2,WIDTH,HIGH), 60);
						StatService.onEvent(context, "100011", "setUserDefinedBackground", 1);
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("bggrid", -1);
						edit.commit();
						CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
						Intent intent = new Intent();
						intent.putExtra("achitem", "chatback");
						setResult(RESULT_OK, intent);
						finish();
						return;
					}
				}
			}
		}else if(requestCode == 1){
			File tempFile = new File(AvatarLoader.getImageDir()+"/np_camera.jpg");
			startCrop(Uri.fromFile(tempFile));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		boolean is_selected_vip = false;
		if(parent.getId() == R.id.bgset_gv_list_vip) {
			is_selected_vip = true;
		}
		lastView = view;
		ImageView pressed = (ImageView) view.findViewById(R.id.selectedIcon);
		// Taken lazily from the adapter of the grid tapped first, so the previous check mark can
		// be hidden on selection.
		if(lastPressed == null){
			lastPressed = is_selected_vip ? adapter_vip.getSelected() : adapterList.getSelected();
		}
		if(is_selected_vip && !is_vip){
			StatService.onEvent(context, "200452", "bgToVIP", 1);
			// Today's bounds run from 00:00:00 to 23:59:59 local time in epoch seconds; a stored
			// "bg_click" outside them, such as the default 0, means this is the first VIP-grid tap
			// today, so a second event is logged and the time stored.
			Calendar cal = Calendar.getInstance();  
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			
			long today_start = cal.getTime().getTime()/1000;
			Calendar cal1 = Calendar.getInstance();
			cal1.set(Calendar.HOUR_OF_DAY, 23);
			cal1.set(Calendar.MINUTE, 59);
			cal1.set(Calendar.SECOND, 59);
			
			long today_end = cal1.getTime().getTime()/1000;
			long last_click = sp.getLong("bg_click", 0);
			if(!(last_click>=today_start && last_click<=today_end)){
				StatService.onEvent(context, "200453", "bgToVIPUser", 1);
				long timestamp = System.currentTimeMillis() / 1000;
				SharedPreferences.Editor sps =sp.edit();
				sps.putLong("bg_click", timestamp);
				sps.commit();
			}
			startActivity(new Intent(context, VipActivity.class));
			return;
		}
		
		StatService.onEvent(context, "100003", "setBackgroundImage", 1);
		final boolean vip = is_selected_vip;
		final TextView downloadState = (TextView) view.findViewById(R.id.downloadIcon);
		// A visible download label means the full-size file is not local yet, so the tap downloads
		// instead of selecting.
		if(downloadState.getVisibility() == View.VISIBLE){
			//下载背景图片线程
			if(imageDownLoadConnection != null){
				imageDownLoadConnection.disconnect();
				imageDownLoadConnection = null;
				downloadState.setText("下载");
				downloadState.setPadding(0, 0, 0, 0);
				return;
			}else{
				downloadState.setPadding(10, 0, 0, 0);
				downloadState.setText("下载中");
			}
			final HttpURLConnection conn;
			try {
				String imageUrl = vip ? "http://cdn.example/img/maid_bg/"+drawIdToImgName_vip.get(resDrawId_vip.get(position)) :
					"http://cdn.example/img/maid_bg/"+drawIdToImgName.get(resDrawId.get(position));
				URL url = new URL(imageUrl);
				conn = (HttpURLConnection) url.openConnection();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				downloadState.setText("下载");
				downloadState.setPadding(0, 0, 0, 0);
				return;
			}
			// Stored before the thread starts so the handler can match the result to this
			// connection by identity.
			imageDownLoadConnection = conn;
			new Thread(new Runnable(){

				@Override
				public void run() {
					Bitmap bmp = null;
					InputStream inputt = null;
					try {
						conn.setDoInput(true);
						conn.connect();
						inputt = conn.getInputStream();
						bmp = BitmapFactory.decodeStream(inputt);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					} finally {
						if (inputt != null) {
							try { inputt.close(); } catch (Exception e) { ThrowableExtension.printStackTrace(e); }
						}
						// The connection is closed on the worker thread in both outcomes, and a
						// null bitmap is still posted so the handler restores the label.
						conn.disconnect();
					}
					Message msg = new Message();
					msg.what = vip ? 1 : 0;
					msg.arg1 = position;
					msg.obj = new Object[]{downloadState, bmp, conn};
					downLoadHandler.sendMessage(msg);
				}
				
			}).start();
			return;
		}

		// Only one check mark stays visible: the previous one is hidden before this item's is
		// shown.
		if (lastPressed != null) {
			lastPressed.setVisibility(View.INVISIBLE);
		}
		pressed.setVisibility(View.VISIBLE);

		Bitmap bitmap_tmp; 
		if(is_selected_vip){
			bitmap_tmp = BitmapFactory.decodeResource(getResources(), resDrawId_vip.get(position));
		}else{
			bitmap_tmp = BitmapFactory.decodeResource(getResources(), resDrawId.get(position));
		}
		if (bitmap_tmp != null) {
			// The bundled thumbnail becomes the small cache at full quality.
			AvatarLoader.saveBitmap("bg_100.jpg.cache", bitmap_tmp, 100);
		}
		if(is_selected_vip){
			pressedImg = AvatarLoader.loadBitmap(drawIdToImgName_vip.get(resDrawId_vip.get(position)));
		}else{
			pressedImg = AvatarLoader.loadBitmap(drawIdToImgName.get(resDrawId.get(position)));
		}
		// The full-size image comes from the local cache filled by the seed step or a download,
		// cropped to the screen size and saved as the large cache at quality 100.
		pressedImg = AvatarLoader.cropToSize(pressedImg, WIDTH, HIGH);
		AvatarLoader.saveBitmap("bg_800.jpg.cache", pressedImg, 100);
		SharedPreferences.Editor edit = sp.edit();
		// Example: position 2 in the VIP grid stores 914, while position 2 in the normal grid
		// stores 103.
		int curPos = 0;
		if(is_selected_vip){
			curPos = imgId_vip[position];
		}else{
			curPos = imgId[position];
		}
        edit.putInt("bggrid", curPos);
        edit.commit();
        lastPressed = pressed;
        CommonUtils.showToast(getApplicationContext(), "聊天背景设置成功", Toast.LENGTH_LONG);
        Intent intent = new Intent();
		intent.putExtra("achitem", "chatback");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause(); 
		StatService.onPause(this); 
	}
	@Override
	protected void onResume() {
		super.onResume(); 
		StatService.onResume(this);
		// Registers this screen with the application on every resume.
		GarsatoApplication.getInstance().setActivity(this);
		// Repeats the initData VIP test, so a VIP status gained in VipActivity applies when the
		// user comes back to this screen.
		int isVip = sp.getBoolean("sdpovkstmwtm", false) ? 1:0;
        long end = sp.getLong("jsfaiukaekq", 0);
        long now = System.currentTimeMillis() / 1000;
		if(isVip == 1 && end > now) {
			is_vip = true;
		}
	}
}
