/*
 * Lets the user set a nickname, a sex and an avatar for the bottle feature, and finishes with
 * RESULT_OK once the server accepts the nickname. Tapping the avatar opens an ActionSheet whose
 * listener starts either the camera (request 1) or AlbumViewerActivity (request 2).
 * onActivityResult sends a camera photo through cropImage (request 3). For requests 2 and 3 it
 * shows the returned bitmap, saves it with WriteToFile and uploads it, after which
 * insertPhotoVerify submits the uploaded URL for review. The confirm button checks the input and
 * posts the profile on a worker thread, whose reply reaches the UI thread through userHandler.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.garsato.albumViewer.AlbumViewerActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.garsato.util.AsynImageLoader;
import com.garsato.util.HttpLoader;
import com.garsato.ui.CropImageActivity;
import com.garsato.util.CommonUtils;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.UploadTask;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstBottleSetting extends FragmentActivity
{
	private ImageView headshow;
	private EditText nick;
	private RadioGroup sex;
	private ImageButton back;
	private ImageButton confirm;
	private SharedPreferences sp;
	private AsynImageLoader imgloader;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bottle_setting);
		init();
	}
	
	private void init(){
		imgloader=new AsynImageLoader(this);
		
		// The same "robot_talk" preferences file that userHandler later writes BottleName and
		// BottleSex into.
		sp=this.getSharedPreferences("robot_talk", Context.MODE_PRIVATE);
		
		headshow=(ImageView) this.findViewById(R.id.bs_headshow_iv);
		String u_icon=sp.getString("BottleIcon", null);
		// A missing or empty BottleIcon leaves the layout's default image in place.
		if(u_icon != null && !u_icon.equals("")){
			imgloader.load(headshow, u_icon);
		}
		
		headshow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// The theme is switched before the sheet is built so it picks up the iOS 7 style;
				// the order of the other buttons (take photo, then album) sets the index values
				// handled in selectPicListener.
				FirstBottleSetting.this.setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet.createBuilder(FirstBottleSetting.this.getApplicationContext(), 
						FirstBottleSetting.this.getSupportFragmentManager())
						.setCancelButtonTitle("取消")
						.setHasTitle("1")
						.setTitleButtonTitle("修改头像方式")
						.setOtherButtonTitles("拍照", "从相册中获取")
						.setCancelableOnTouchOutside(true).setListener(selectPicListener).show();
			}
		});
		
		nick=(EditText) this.findViewById(R.id.bs_nick_et);
		sex=(RadioGroup) this.findViewById(R.id.bs_sex_rg);
		confirm=(ImageButton) this.findViewById(R.id.bs_comfirm);
		confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
				imm.hideSoftInputFromWindow(FirstBottleSetting.this.getWindow().getDecorView().getWindowToken(),2);
				
				final String nickName=nick.getText().toString();
				if(nickName==null || nickName.equals("")){
					Toast.makeText(FirstBottleSetting.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}else{
                  // Sex maps to 0 for female and 1 for male; -1 means no button is checked, which
                  // stops the request with a prompt to choose.
                  int checkedRadioButtonId = sex.getCheckedRadioButtonId();
                    int sexnum=-1;
                    if (checkedRadioButtonId == R.id.bs_sex_female)	{
                    	sexnum=0;
                    } else if (checkedRadioButtonId == R.id.bs_sex_male) {
                    	sexnum=1;
                    }
                    if(sexnum==-1){
                    	Toast.makeText(FirstBottleSetting.this, "请设置性别", Toast.LENGTH_SHORT).show();	
                    }else{
                    	final int f_Sex=sexnum;
                    	// Network I/O runs off the UI thread; the result comes back through
                    	// userHandler, with the sex carried in Message.what and the response body
                    	// in Message.obj.
                    	Thread thread=new Thread(new Runnable(){

							@Override
							public void run() {
								
								String url="http://www.app.example/api.php?cmd=bottle";
								HttpPost hp=new HttpPost(url);
								DefaultHttpClient dhc=new DefaultHttpClient();
								// Both the connection and socket timeouts are 5000 ms, so a
								// stalled server ends in an IOException caught below.
								dhc.getParams().setParameter("http.connection.timeout", 5000);
								dhc.getParams().setParameter("http.socket.timeout", 5000);
								List<NameValuePair> params=new ArrayList<NameValuePair>();
								
								String openid=HttpConfig.getOpenid(FirstBottleSetting.this);
								params.add(new BasicNameValuePair("openid",openid));
								params.add(new BasicNameValuePair("channelid","2001"));
								params.add(new BasicNameValuePair("method","user"));
								params.add(new BasicNameValuePair("name",nickName));
								params.add(new BasicNameValuePair("sex",f_Sex+""));
								
								try
								{
									hp.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
									
									HttpResponse hr=dhc.execute(hp);
									// Only a 200 response posts a message; other statuses and
									// exceptions only print a trace, so the screen stays as it
									// was.
									if(hr.getStatusLine().getStatusCode()==200)
									{
										String str=EntityUtils.toString(hr.getEntity());
										Message message=userHandler.obtainMessage(f_Sex, str);
                                        userHandler.sendMessage(message);
									}
								} catch (UnsupportedEncodingException e)
								{
									e.printStackTrace();
								} catch (ClientProtocolException e)
								{
									e.printStackTrace();
								} catch (IOException e)
								{
									e.printStackTrace();
								} finally
								{
									// Shutting down the connection manager in finally releases the
									// client's connections whether or not execute succeeded.
									dhc.getConnectionManager().shutdown();
								}
								
							}});
                    	thread.start();
                    }
				}
			}
		});
		
		back=(ImageButton) this.findViewById(R.id.bs_back);
		back.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results take no action.
		if(resultCode == RESULT_OK){
	        switch(requestCode) {
	        case 1:
	        	// The camera wrote its image to userIcon.png through EXTRA_OUTPUT, so the file is
	        	// read instead of the result intent, and it is passed on to cropping, whose result
	        	// returns as request 3.
	        	File temp = new File(HttpConfig.getImgDirectory()+"/userIcon.png");
	        	cropImage(Uri.fromFile(temp));
	            
	            break;
	        case 2:
	        	
	        	if (data != null) {  
	        	    // 拿属性  
	        	    Bundle bundle = data.getExtras();  
	        	    if (bundle != null) {  
	        	       Bitmap photo = (Bitmap) bundle.getParcelable("data");  
	        	        headshow.setImageBitmap(photo);  
	        	        // WriteToFile adds the qlimg prefix, so this saves to qlimguserIcon.png,
	        	        // the exact path uploaded next; the raw camera file userIcon.png is left
	        	        // untouched.
	        	        WriteToFile("userIcon.png",photo,100);
	        	        String uploadFile=HttpConfig.getImgDirectory()+"/qlimguserIcon.png";
	        	        uploadPhotoFile(uploadFile);
	        	    }  
	        	}  
	            break;
	        case 3:
	        	if (data != null) {  
	        	    Bundle bundle = data.getExtras();  
	        	    if (bundle != null) {  
	        	       Bitmap photo = (Bitmap) bundle.getParcelable("data");  
	        	        headshow.setImageBitmap(photo);  
	        	        WriteToFile("userIcon.png",photo,100);
	        	        String uploadFile=HttpConfig.getImgDirectory()+"/qlimguserIcon.png";
	        	        uploadPhotoFile(uploadFile);
	        	    }  
	        	}  
	            break;
	        }
			super.onActivityResult(requestCode, resultCode, data);  
		}
	}
	
	private void uploadPhotoFile(String url) {
		 // 创建腾讯优图上传类
		UploadManager uploadManager = new UploadManager(
				getApplicationContext(), "persistenceId");
		uploadManager.setServerEnv(Const.ServerEnv.NORMAL);

		// The upload runs through the Tencent upload manager; only success and failure have
		// handlers, while state and progress changes are ignored.
		UploadTask task = new PhotoUploadTask(url, new IUploadTaskListener() {
			@Override
			public void onUploadStateChange(ITask.TaskState state) {}

			@Override
			public void onUploadSucceed(FileInfo result) {
				Log.e("photo", "upload succeed: " + result.url);
				// For example, a result URL ending in /abc/original gets its last path segment
				// replaced by small, giving one ending in /abc/small, and that URL is what is sent
				// for review.
				String [] urlArr = result.url.split("/");
				urlArr[urlArr.length-1] = "small";
				String smallUrl = CommonUtils.join("/", urlArr);
				insertPhotoVerify(smallUrl);
			}

			@Override
			public void onUploadProgress(long totalSize, long sendSize) {}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				// Every upload failure shows the same toast saying the image was rejected,
				// whatever the error code.
				HttpConfig.showToast(FirstBottleSetting.this, "图片非法，上传失败", Toast.LENGTH_SHORT);
			}
		});
		uploadManager.upload(task);
	}
	
	private void insertPhotoVerify(String url){
		String posturl = "http://www.app.example/index.php?mod=garsato&act=insertBottleimgVerify";
		RequestParams params = new RequestParams();
		String openid=HttpConfig.getOpenid(FirstBottleSetting.this);
		params.put("openid", openid);
		params.put("channelid", "2001");
		params.put("url", url);
		HttpLoader.post(posturl,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode,Header[] headers,JSONObject response) {
				try {
					// A ret of 0 shows a toast that the avatar was uploaded and can be used after
					// review; any other ret shows the server's msg text.
					int ret = response.getInt("ret");
					String msg = response.getString("msg");
					if(ret == 0){
						HttpConfig.showToast(FirstBottleSetting.this.getApplicationContext(), "头像已上传，经审核通过后可以使用", Toast.LENGTH_LONG);
					}else{
						HttpConfig.showToast(FirstBottleSetting.this.getApplicationContext(), msg, Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					HttpConfig.showToast(FirstBottleSetting.this.getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_LONG);
				}
			}

			@Override  
			public void onFailure(int code,Header[] headers,String res,Throwable e) {
				HttpConfig.showToast(FirstBottleSetting.this.getApplicationContext(), "网络繁忙，请稍后再试", Toast.LENGTH_LONG);
			}
		});
	}
	
    public void cropImage(Uri uri) {
        // The system crop and the fallback both use request code 3, so onActivityResult handles
        // their results in one branch.
        final int REQUESTCODE_CUTTING = 3;
        // 剪切图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪区域的宽高比
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪区域的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("circlecrop", true);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // true时直接返回数据，false时返回URL
        intent.putExtra("return-data", true);
        // 开始剪切
        if(intent.resolveActivity(getPackageManager()) != null){
            startActivityForResult(intent, REQUESTCODE_CUTTING);
        }else{
        	 Intent myIntent=new Intent(this,CropImageActivity.class);
        	 Bundle bundle=new Bundle();
        	 bundle.putString("uri",uri.toString());
        	 bundle.putInt("aspectRatioX",1);
        	 bundle.putInt("aspectRatioY",1);
        	 bundle.putInt("outputX",150);
        	 bundle.putInt("outputY",150);
        	 myIntent.putExtras(bundle);
             startActivityForResult(myIntent, REQUESTCODE_CUTTING);
        }
    }
    
    /**
     * Writes bm as PNG to the image directory under the name qlimg plus filename, creating the
     * directory if needed; PNG is lossless, so compress does not change the output. Failures are
     * only logged, so callers can't tell whether the file was written.
     */
    public static void WriteToFile(String filename,Bitmap bm,int compress)  
    {  
        String sdcard = HttpConfig.getImgDirectory(); 
        File dir=new File(sdcard);
        if(!dir.exists())
        	dir.mkdirs();
        File file=new File(sdcard+"/qlimg"+filename);  
          
        try  
        {  
            // If the file already exists, createNewFile leaves it alone and the stream below
            // overwrites it.
            file.createNewFile();  
            OutputStream outStream = new FileOutputStream(file);  
            try
            {
                bm.compress(Bitmap.CompressFormat.PNG, compress, outStream);           
                outStream.flush();  
            } finally
            {
                // close runs in finally so the file handle is released even if compress or flush
                // throws.
                outStream.close();  
            }
        } catch (FileNotFoundException e)  
        {  
            Log.w("ImageFile", "FileNotFoundException");  
        } catch (IOException e)  
        {  
            Log.w("ImageFile", "IOException");}  
    }

    private ActionSheet.ActionSheetListener selectPicListener= new ActionSheet.ActionSheetListener() {  
        @Override  
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {  
              
        }  

        @Override  
        public void onOtherButtonClick(ActionSheet actionSheet, int index) { 
            // Index 0 is the first other-button title (take photo) and index 1 the second (album).
            switch (index) {
            case 0:					
            	try {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					String path = HttpConfig.getImgDirectory();
					File file = new File(path);  
					if(!file.exists()){
						file.mkdirs();
					}
					// The camera writes the full image to userIcon.png in the image directory, the
					// same file the request 1 branch reads later.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(HttpConfig.getImgDirectory(), "/userIcon.png")));
					FirstBottleSetting.this.startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
            	break;
            case 1:
            	Intent gIntent = new Intent();  
            	gIntent.setClass(FirstBottleSetting.this, AlbumViewerActivity.class);
            	// usefor tells AlbumViewerActivity which flow the picked image is for; its result
            	// returns as request 2.
            	gIntent.putExtra("usefor", "bottle_user_icon");
            	FirstBottleSetting.this.startActivityForResult(gIntent, 2);
            	break;
            }
        }  
    };  
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show toasts and finish the activity.
     */
    final Handler userHandler=new Handler(){
    	@Override
    	public void handleMessage(Message message) {
    		String str=message.obj.toString();
    		final int fSex=message.what;
    		// A trimmed body equal to 546 takes the branch that reports the nickname as already
    		// taken; every other body counts as success.
    		if(!str.trim().equals("546")){
    			Toast.makeText(FirstBottleSetting.this, "设置成功", Toast.LENGTH_LONG).show();
    			SharedPreferences sp=FirstBottleSetting.this.getSharedPreferences("robot_talk", MODE_PRIVATE);
                SharedPreferences.Editor spEdit=sp.edit();
                // BottleName stores the marker "setted" rather than the nickname itself, and
                // BottleSex keeps the 0 or 1 that was sent.
                spEdit.putString("BottleName", "setted");
                spEdit.putInt("BottleSex", fSex);
                spEdit.commit();
                
                Intent intent = new Intent();

    			// RESULT_OK with an empty intent tells the starting activity that setup finished.
    			setResult(RESULT_OK, intent);  

    			finish();
    		}else{
    			Toast.makeText(FirstBottleSetting.this, "该昵称已存在", Toast.LENGTH_SHORT).show();
    		}
    	}
    };
}
