package qsbk.app.live.ui.mic;

/** The RTC session's settings: the channel joined and this side's uid in it. */
public class EngineConfig {
    public String mChannel;
    public int mUid;
}
