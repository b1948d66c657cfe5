/*
 * Records microphone audio to an AMR file under the external storage records folder and times each
 * take. recordOrStop drives everything: true builds and starts a new MediaRecorder, false stops
 * and releases it, and both record the time. The recorder field is null whenever a start has
 * failed or a stop has run.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 自定义录音器
 *
 */
public class VoiceRecorder {

    public MediaRecorder recorder;

    private String filePath = null;
    private MediaPlayer player = null;
    private Context context;
    /**
     * Wall-clock times in milliseconds, zero until first set; recordOrStop compares them to get a
     * length.
     */
    long startTime,stopTime;

    public VoiceRecorder(Context context){
        recorder = null;
        this.context = context;
    }

    /**
     * 开始/结束录音
     * @param start 是否开始录音
     * @return 录音的时间（秒）
     */
    public int recordOrStop(boolean start){
        if(start){
            startRecording();
            startTime = System.currentTimeMillis();
        }
        else{
            stopRecording();
            stopTime = System.currentTimeMillis();
        }
        // The division is on longs, so the length is truncated before rounding: 2,900 ms gives 2.
        // A start call usually returns 0, because its new startTime is later than any earlier
        // stopTime, and the very first start sees stopTime 0.
        return (startTime > 0 && stopTime > 0 && stopTime > startTime) ? Math.round((stopTime-startTime)/1000):0;
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        try {
            SharedPreferences sp = context.getSharedPreferences("recNum", context.MODE_PRIVATE);
            // The file number comes from num in the recNum preferences, default 1, giving
            // rec_1.amr; this class only reads it.
            int num = sp.getInt("num",1);
            Log.d("recording sp num",""+num);
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/records";
            File dir = new File(path);
            if(!dir.exists())
                dir.mkdirs();
            filePath = path +"/rec_"+num+".amr";
            // MediaRecorder requires this order: source, format, encoder, output file, prepare,
            // then start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            ErrorLogger.log(e);
            if (recorder != null) {
                Log.d("MediaRecorder", "doing release");
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }
            }
        }
    }

    private void stopRecording() {
        // Simply returns when no recorder exists; recordOrStop still updates stopTime afterwards.
        if (recorder != null) {
            Log.d("MediaRecorder", "doing release and hide");
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            // stop() throws a RuntimeException when no audio was captured. It is logged, and the
            // recorder is still released and nulled.
            try {
                try {
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                }

            } catch (IllegalStateException e) {
                Log.w("record", "stopRecord", e);
            } catch (RuntimeException e) {
                Log.w("record", "stopRecord", e);
            } catch (Exception e) {
                Log.w("record", "stopRecord", e);
            }
        }
    }
}
