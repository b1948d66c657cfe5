package qsbk.app.live.adapter;

/** Hands a chosen sticker effect from the beauty panel to the screen that renders it. */
public class MessageRouter {
    public interface MessageListener {
        void onEffectActivated(String effect);
    }
}
