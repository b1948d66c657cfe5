/*
 * Records microphone audio to an AMR file on external storage and reports the elapsed time in
 * whole seconds. Callers call onRecord(true) to start and onRecord(false) to stop. Both timestamps
 * are kept in fields, so only a stop call can return a nonzero duration.
 */
package com.garsato.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Recording{
    public MediaRecorder mrecorder = null; 	
	private String mFileName = null; 
	private MediaPlayer mplayer = null;
	/**
	 * Wall-clock timestamps in milliseconds. Both start at 0, and stopRecordTime keeps its old
	 * value when a new recording starts.
	 */
	long startRecordTime;
	long stopRecordTime;
	private Context cx;
	public Recording(Context context){
		this.cx = context;
	}
	
	/**
	 * 录音 
	 */
	public int onRecord(boolean start) {
		if (start) {
			
			startRecording();
			startRecordTime = System.currentTimeMillis();
		} else {
			stopRecording();
			stopRecordTime = System.currentTimeMillis();
			
		}
		// Duration uses integer division before rounding, so it truncates: 2500 ms becomes 2. On a
		// start call, stopRecordTime is 0 or older than the new start, so the result is 0.
		int recordTime = 0;
		if (startRecordTime > 0 && stopRecordTime > 0) {
			if (stopRecordTime > startRecordTime) {
				recordTime = Math.round((stopRecordTime - startRecordTime) / 1000);
			}
		} 
		return recordTime;
	}
	
	/**
	 * 录音开始 
	 * 
	 * 语音文件地址 
	 */
	private void startRecording() {
		mrecorder = new MediaRecorder();
		
		try {
			SharedPreferences recNumsp = cx.getSharedPreferences("recNum", Context.MODE_PRIVATE);
			// The file number comes from the "num" key in the "recNum" preferences, default 1; for
			// example, 3 gives rec_3.amr in the /records folder.
			int recNum = recNumsp.getInt("num", 1);
			Log.i("recording sp num", recNum + "");
			
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/records";
			File pfile = new File(path);
			if (!pfile.exists()) {
				pfile.mkdirs();
			}
			mFileName = path + "/rec_" + recNum + ".amr";
			// MediaRecorder needs this order: source, format, encoder, output file, then prepare
			// and start.
			mrecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
			mrecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); 
			mrecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB); 
			mrecorder.setOutputFile(mFileName); 
			 // 开始
			mrecorder.prepare();
			mrecorder.start();   
		} catch (Exception e) {
			
			e.printStackTrace();
			// On any setup failure the recorder is released and cleared, so a later stopRecording
			// does nothing.
			if (mrecorder != null) { 
				Log.i("MediaRecorder","doing release");
				mrecorder.release(); 
				mrecorder = null;
			}
			
		} 
	}
	
	/**
	 * 录音结束 
	 */ 
	private void stopRecording() {
		if (mrecorder != null) {
			Log.i("MediaRecorder","doing release and stop");
			// The error listener and preview display are cleared before stopping.
			mrecorder.setOnErrorListener(null); 
			mrecorder.setPreviewDisplay(null);
			try { 
				// stop() throws a RuntimeException when no valid audio was captured. The recorder
				// is released and cleared in either case.
				mrecorder.stop();            
			} catch (IllegalStateException e) {
				Log.w("record","stopRecord", e);
			} catch (RuntimeException e) {
				Log.w("record", "stopRecord", e); 
			} catch (Exception e) {
				Log.w("record", "stopRecord", e);
			} finally {
				mrecorder.release(); 
				mrecorder = null;        
			}
		} 
	}
	
}
