/*
 * Chat list that takes over gestures moving almost purely sideways and swallows them, while
 * vertical drags still scroll the list. onInterceptTouchEvent decides on each move step and stores
 * the decision in intercept, which onTouchEvent then reads; the bottom fading edge is turned off.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 聊天消息区域
 */
public class ChatRecyclerView extends RecyclerView {

    /**
     * Raw screen coordinates of the previous event, so each MOVE is compared with the step just
     * before it, not with the DOWN point.
     */
    int lastX;
    int lastY;
    boolean intercept = false;

    public ChatRecyclerView(Context context) {
        super(context);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        int x = (int) e.getRawX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                intercept = false;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = x - lastX;
                int dy = y - lastY;

                lastX = x;
                lastY = y;

                // A sideways step of over 5 px that is at least ten times its vertical part is
                // taken: dx 20 with dy 1 gives 10 < 20 and is taken, while dy 3 gives 30 and is
                // not.
                if (Math.abs(dx) > 5) {
                    if (Math.abs(dy) * 10 < Math.abs(dx)) {
                        intercept = true;
                        return true;
                    } else {
                        intercept = false;
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Once a sideways drag is taken, every later event in it is reported as handled without
        // reaching RecyclerView, so the list does not scroll.
        return intercept || super.onTouchEvent(ev);
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }
}
