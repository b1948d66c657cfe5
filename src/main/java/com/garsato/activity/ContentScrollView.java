/*
 * Turns a ScrollView into a pull-to-refresh list with two separate features, each switched on by
 * registering its listener. One is a header hidden above the content by negative top padding,
 * driven by a small state machine in onTouchEvent. The header is pulled into view when a drag
 * starts at the very top. Releasing after a long enough pull starts a refresh and keeps the header
 * shown until finishHeaderRefresh. The other is a near-bottom check on finger-up that fires
 * OnRefreshListener after an upward swipe. updateHeader turns each state change into arrow,
 * progress and text changes.
 */
package com.garsato.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsato.util.AvatarLoader;

public class ContentScrollView extends ScrollView {
	/**
	 * flipUpAnimation turns the arrow when the pull passes the threshold; flipDownAnimation turns
	 * it back only if that flip happened, as tracked by flipPending.
	 */
	private RotateAnimation flipUpAnimation, flipDownAnimation;
	private LinearLayout container;
	/**
	 * Finger Y at ACTION_DOWN, used only by the bottom-refresh logic to tell an upward swipe from
	 * a downward one.
	 */
	private int downY;
	private int defaultHeight;

	// 下拉刷新：
	private final static int RELEASE_TO_REFRESH = 1;
	private final static int PULL_TO_REFRESH = 0;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;
	/**
	 * Also used as the divisor turning an upward drag into bottom padding during ACTION_MOVE.
	 */
	private final static int RATIO = 3;// 界面上偏移距离与实际的padding的距离的比例
	private boolean refreshEnabled;
	private boolean headerRefreshEnabled;
	/**
	 * Set during a header drag so that ACTION_MOVE returns true and skips the ScrollView's own
	 * scrolling; it is cleared again in the same event.
	 */
	private boolean consumeTouch;
	
	/**
	 * True only while a gesture that began with the view scrolled to the top is being tracked as a
	 * header pull; cleared on up and cancel.
	 */
	private boolean dragging;
    private boolean flipPending;
    /**
     * Divides the raw finger travel before it becomes header padding, so the header moves at a
     * third of the finger speed.
     */
    private int dragFactor;
    /**
     * Finger Y where the header pull started; every pull distance is measured from here.
     */
    private int moveStartY;
    private boolean intercepting;

	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private ImageView arrowImage;
	private ProgressBar headerProgressBar;
	private ProgressBar footerProgressBar;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private OnRefreshListener refreshListener;
	private OnHeaderRefreshListener headerRefreshListener;
	private int headerWidth, headerHeight;
	private int footerWidth, footerHeight;
	private int lastRefreshTime;//上次刷新的时间

	/**
	 * One of the state constants above; starts as DONE and returns there only on a short release,
	 * a cancel, a drag back to the start, or finishHeaderRefresh.
	 */
	private int state;
	/**
	 * While true the bottom refresh is not fired on finger-up; this class never sets it after
	 * init, so the owner must manage it.
	 */
	public boolean loading;

	public ContentScrollView(Context context) {
		super(context);
		defaultHeight=9999;
		init(context);
	}

	public ContentScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultHeight=9999;
		init(context);
	}


	/**
	 * Builds the view tree once: a vertical container holding the header, added as the
	 * ScrollView's single child, so content views added to the container come after the header at
	 * index 0.
	 */
	private void init(Context context) {
		LayoutInflater inflater=LayoutInflater.from(context);
		// 滚动布局为容器，放置组件
		container = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params);
		container.setOrientation(LinearLayout.VERTICAL);

		// 顶部刷新
		headerLayout=(LinearLayout) inflater.inflate(R.layout.scroll_header, null);
		arrowImage = (ImageView) headerLayout
				.findViewById(R.id.head_arrowImageView);
		headerProgressBar = (ProgressBar) headerLayout
				.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerLayout.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerLayout
				.findViewById(R.id.head_lastUpdatedTextView);
		// Views are not laid out yet in the constructor, so the header is measured by hand;
		// otherwise the measured height would be 0 and hiding it by padding would not work.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();
		headerWidth = headerLayout.getMeasuredWidth();
		// Negative top padding equal to the header's height pushes the whole header above the
		// container's top edge, which is its hidden resting position.
		headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
		headerLayout.invalidate();
		Log.i("size", "width:" + headerWidth + " height:" + headerHeight);
		container.addView(headerLayout);
		loading = false;

		// The footer is inflated and measured here, but this class never adds it to any layout.
		footerLayout=(LinearLayout) inflater.inflate(R.layout.mylistview_foot, null);  
		
		measureView(footerLayout);  
		footerHeight = footerLayout.getMeasuredHeight();  
		footerWidth = footerLayout.getMeasuredWidth();  
		footerLayout.invalidate();  
		 
		footerProgressBar = (ProgressBar) footerLayout  
	                .findViewById(R.id.foot_progressBar); 

		addView(container);
		// 箭头反转,从0变到-180，
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		// 再变回去
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);
		// 阻力系数
		dragFactor=3;
		refreshEnabled=false;
		headerRefreshEnabled=false;
		state=DONE;
		consumeTouch=false;
		intercepting=false;
	}

	// 测量header和footer的尺寸
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// A height fixed in the layout params is measured exactly; wrap or match gets UNSPECIFIED,
		// so the header reports its natural content height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void notifyHeaderRefresh() {
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh();
		}
	}

	/**
	 * Applies the visuals for the current state; callers set state first and then call this, and
	 * some cases also move the header by changing its padding.
	 */
	private void updateHeader() {
		switch (state) {
		// Entered once the pull reaches the header's full height: the arrow flips and the text
		// invites releasing, and releasing in this state starts a refresh.
		case PULL_TO_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);

			headerProgressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			// The last-refresh line is only rewritten when a time has been recorded; with 0 it
			// keeps whatever text it already shows.
			if (lastRefreshTime != 0) {
				lastUpdatedText.setText("上次刷新:"
						+ AvatarLoader.formatRefreshTime(lastRefreshTime));
			}
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);

			tipsText.setText("松开刷新");

			Log.i("ElasticScrollView", "当前状态，松开刷新");

			break;

		// Entered for a partial pull; the arrow is turned back only when it had been flipped, so
		// the reverse animation does not play on a fresh pull from DONE.
		case RELEASE_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			if (flipPending) {// 是否有箭头反转
				flipPending = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			tipsText.setText("下拉刷新");

			Log.i("ElasticScrollView", "当前状态，下拉刷新");
			break;

		case REFRESHING:
			// Zero padding shows the full header while the spinner runs, whatever the finger
			// position was.
			headerLayout.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText("正在刷新...");
			lastUpdatedText.setVisibility(View.VISIBLE);

			Log.i("ElasticScrollView", "当前状态,正在刷新...");
			break;
		case DONE:
			headerLayout.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.goicon);
			tipsText.setText("下拉刷新");
			lastUpdatedText.setVisibility(View.VISIBLE);
			Log.i("ElasticScrollView", "当前状态，done");
			break;
		}
	}

	public int getChildNum() {
		return container.getChildCount();
	}

	public View getFirstChild() {
		// Index 1 because index 0 of the container is always the header.
		return container.getChildAt(1);
	}

	public int getScrollHeight() {
		return container.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        if (refreshEnabled){
        	switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) ev.getY();
				Log.i("ElasticScrollView", "在down时候记录当前位置‘");
				break;

			case MotionEvent.ACTION_UP:
				// 滚动到底部附近时才刷新
				int endY = (int) ev.getY();
				int footHeight = 20;
				int realY = this.getScrollY();
				int fullY = this.computeVerticalScrollRange();
				int screenRealHeigt = getHeight();
				if (!loading && downY - endY > 0 && realY + screenRealHeigt > fullY - footHeight) {
					// 刷新
					notifyRefresh();
				}
				// Clears the stretch padding added during ACTION_MOVE, whether or not a refresh
				// fired.
				container.setPadding(0, 0, 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();

				// An upward drag of 90px gives 30px of bottom padding. A downward drag gives no
				// padding.
				int bottomMargin = Math.max(0, (downY - moveY) / RATIO);
				// 拖动时进行padding的设置
				container.setPadding(0, 0, 0, bottomMargin);
				break;
			}	
        }
        // Runs after the bottom-refresh block on the same event when both listeners are set, so
        // one gesture can feed both.
        if (headerRefreshEnabled){
        	switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A header pull is only tracked when the gesture starts at scroll position 0;
				// further down the page a downward drag just scrolls.
				if (getScrollY() == 0 && !dragging) {
                    dragging = true;
                    moveStartY = (int) ev.getY();
                    Log.i("ElasticScrollView", "在down时候记录当前位置‘");
                }
				break;

			case MotionEvent.ACTION_UP:
				// A release during a refresh leaves the header shown; only finishHeaderRefresh
				// returns it to DONE.
				if (state == REFRESHING || state==LOADING) {

				} else {
					int currState=state;
					
					// A release after a partial pull hides the header again; since the state is
					// then DONE, the next check cannot also start a refresh.
					if(state==RELEASE_TO_REFRESH){
						state = DONE;
						 updateHeader();
						Log.i("ElasticScrollView",
                                "由下拉刷新状态，到done状态");
					}
					// A release after a full pull starts the refresh; the header is first pinned
					// open through updateHeader, then the listener runs.
					if (state == PULL_TO_REFRESH) {
						state = REFRESHING;
						updateHeader();
						notifyHeaderRefresh();
						Log.i("ElasticScrollView", "由松开刷新状态，到done状态");
					}
					
				}
				dragging=false;
                flipPending=false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (state != REFRESHING && state != LOADING) {
					state = DONE;
					updateHeader();
				}
				dragging=false;
                flipPending=false;
				break;
			case MotionEvent.ACTION_MOVE:
				int moveY = (int) ev.getY();
				// Also starts tracking when a drag reaches the top mid-gesture, taking the current
				// Y as the start so the pull distance begins at 0.
				if(!dragging && getScrollY() == 0) {
                    Log.i("ElasticScrollView","在move时候记录下位置");
                    dragging = true;
                    moveStartY = moveY;
                }

				 if( state==REFRESHING ||state==LOADING )
                	 break;
                 if(dragging && state!=LOADING) {
                     if(state==PULL_TO_REFRESH) {
                         consumeTouch=true;
                         // Dragging back below the threshold returns to the partial state; with
                         // header height 60 and factor 3, a 150px pull gives 50 < 60, so the arrow
                         // turns back.
                         if((moveY-moveStartY)/dragFactor<headerHeight&&(moveY-moveStartY)>0) {
                             state = RELEASE_TO_REFRESH;
                             updateHeader();
                             Log.i("ElasticScrollView","由松开刷新状态转变到下拉刷新状态");
                         }else if((moveY-moveStartY)<=0){
                             state=DONE;
                             updateHeader();
                             Log.i("ElasticScrollView","由松开刷新状态转变到done状态");
                         }
                     }
                     if(state==RELEASE_TO_REFRESH) {
                         consumeTouch=true;
                         // With header height 60, a 180px pull gives 180 / 3 = 60 >= 60, which
                         // enters the full-pull state and flips the arrow.
                         if((moveY-moveStartY)/dragFactor>=headerHeight){
                             state=PULL_TO_REFRESH;
                             flipPending=true;
                             updateHeader();
                             Log.i("ElasticScrollView","由done或者下拉刷新状态转变到松开刷新");
                         }else if((moveY-moveStartY)<=0){
                             state=DONE;
                             updateHeader();
                             Log.i("ElasticScrollView","由DOne或者下拉刷新状态转变到done状态");
                         }
                     }
                     // Any downward travel from DONE starts a partial pull; consumeTouch is not
                     // set in this pass, so this first move still reaches the ScrollView.
                     if(state==DONE) {
                         if ((moveY - moveStartY) > 0) {
                             state = RELEASE_TO_REFRESH;
                             updateHeader();
                         }
                     }
                     //update headview size
                     if(state == RELEASE_TO_REFRESH) {
                         // Header offset follows the finger: header height 60 and a 90px pull give
                         // -60 + 30 = -30, half the header showing.
                         headerLayout.setPadding(0, -1*headerHeight+(moveY-moveStartY)/dragFactor, 0,0);
                     }
                     if(state==PULL_TO_REFRESH) {
                         // Past the threshold the padding turns positive, so the header gets a gap
                         // above it; a 240px pull with height 60 gives 80 - 60 = 20.
                         headerLayout.setPadding(0, (moveY-moveStartY)/dragFactor-headerHeight, 0, 0);
                     }
                     if(consumeTouch) {
                         consumeTouch = false;
                         return true;
                     }
                 }
				break;
			}
        }
		return super.onTouchEvent(ev);
	}
	/**
	 * Ends a header refresh: the header hides again and the next pull can start another one.
	 */
	public void finishHeaderRefresh() {
		state = DONE;
		updateHeader();
	}

	/**
	 * Registering a listener is what turns header pull-to-refresh on; without it onTouchEvent
	 * ignores the header logic.
	 */
	public void setonHeaderRefreshListener(OnHeaderRefreshListener headerRlistener){
		this.headerRefreshListener=headerRlistener;
		headerRefreshEnabled = true;
	}

	/**
	 * Registering a listener turns on the near-bottom refresh check in onTouchEvent.
	 */
	public void setonRefreshListener(OnRefreshListener headerRlistener) {
		this.refreshListener = headerRlistener;
		refreshEnabled = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh();
	}

	public interface OnTouchListener {

	}

	public void setOnTouchListener(OnTouchListener onTouchListener) {
	}
}
