package qsbk.app.live.ui.mic;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/** The engine's one event handler; passes each event on to every handler added. */
public class EventHandler extends IRtcEngineEventHandler {
    private final CopyOnWriteArrayList<IRtcEngineEventHandler> mHandlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(IRtcEngineEventHandler handler) {
        mHandlers.addIfAbsent(handler);
    }

    public void removeEventHandler(IRtcEngineEventHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        for (IRtcEngineEventHandler handler : mHandlers) handler.onJoinChannelSuccess(channel, uid, elapsed);
    }
}
