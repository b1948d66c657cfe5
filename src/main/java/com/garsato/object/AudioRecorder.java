/*
 * Records microphone audio into an AMR-NB file on external storage through one MediaRecorder
 * created with the object. start() checks storage, names the file from a counter in preferences
 * and starts recording. stop() stops and releases the recorder, and getAmplitude() reads the level
 * in between, so calls go start, then polling, then stop.
 */
package com.garsato.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 
 * 录音机
 * 
 * 
 */
public class AudioRecorder {

	private static int SAMPLE_RATE_IN_HZ = 8000;
	final MediaRecorder recorder = new MediaRecorder(); // 录制机
	private String mFileName = null; // 录音路径
	private Context cx;

	public AudioRecorder(Context context) {
		cx = context;
	}

	/**
	 * 开始录制
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		// Throws before touching the recorder when storage is not mounted, naming the current
		// state.
		String state = android.os.Environment.getExternalStorageState();
		if (!state.equals(android.os.Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted,It is  " + state + ".");
		}
		try {
			SharedPreferences sp = cx.getSharedPreferences("robot_talk",
					Context.MODE_PRIVATE);
			int num = sp.getInt("recNum", 0);
			Log.i("recording sp num", "" + num);

			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/ql/records";
			File pfile = new File(filePath);
			if (!pfile.exists()) {
				pfile.mkdirs();
			}
			// With recNum 3 saved in robot_talk, this gives <storage root>/ql/records/rec_3.amr; a
			// missing key gives rec_0.amr.
			mFileName = filePath + "/rec_" + num + ".amr";

			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare() and start().
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置录音来源为麦克风
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 保存格式
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();

		} catch (Exception e) {
			e.printStackTrace();
			// On failure the recorder is reset and released, and non-IO exceptions are rethrown as
			// IOException with their cause.
			if (recorder != null) {
				Log.i("MediaRecorder", "doing release");
				recorder.reset();
				recorder.release();
			}
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new IOException("Recorder could not start", e);
		}

	}

	/**
	 * 结束录制
	 * 
	 * @throws IOException
	 */
	public void stop() throws IOException {

		recorder.stop();
		recorder.release();

	}

	/**
	 * 获取录制时的振幅
	 * 
	 * @return
	 */
	public double getAmplitude() {
		if (recorder != null)
			return (recorder.getMaxAmplitude());
		else
			return 0;
	}

}
