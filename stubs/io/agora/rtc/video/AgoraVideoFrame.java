/* Stand-in for the Agora RTC SDK: an external video frame, plain data (the engine stand-in sends none). */
package io.agora.rtc.video;

public class AgoraVideoFrame {
    public static final int FORMAT_TEXTURE_2D = 10;
    public int format;
    public int textureID;
    public int stride;
    public int height;
    public int rotation;
    public long timeStamp;
}
