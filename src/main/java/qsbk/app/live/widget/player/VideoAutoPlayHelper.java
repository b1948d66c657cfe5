package qsbk.app.live.widget.player;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plays the video of the first list item whose player view (found by id) shows whole, and stops
 * the others. Re-checks whenever the list settles.
 */
public class VideoAutoPlayHelper {
    private final int mPlayerViewId;
    private RecyclerView mRecyclerView;
    private AutoPlayVideoView mPlaying;

    public VideoAutoPlayHelper(int playerViewId) {
        mPlayerViewId = playerViewId;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) onResume();
            }
        });
    }

    public void onResume() {
        if (mRecyclerView == null) return;
        AutoPlayVideoView target = null;
        Rect rect = new Rect();
        for (int i = 0; i < mRecyclerView.getChildCount() && target == null; i++) {
            View view = mRecyclerView.getChildAt(i).findViewById(mPlayerViewId);
            if (view instanceof AutoPlayVideoView && ((AutoPlayVideoView) view).hasSetVideoPath()
                    && view.getLocalVisibleRect(rect) && rect.height() == view.getHeight()) {
                target = (AutoPlayVideoView) view;
            }
        }
        if (target == mPlaying) return;
        onPause();
        mPlaying = target;
        if (target != null) target.play();
    }

    public void onPause() {
        if (mPlaying != null) mPlaying.stop();
        mPlaying = null;
    }
}
