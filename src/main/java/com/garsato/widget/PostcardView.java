/*
 * Shows a postcard with a title, a recipient line and five image slots, each slot having an image,
 * a mask overlay and a count label. Title and recipient come from XML attributes or from setTitle
 * and setTo, and slot data comes from setImgList. Each of these setters stores its value and
 * reruns updateView, which pushes the current state into the child views. Clicking a slot's image
 * or mask picks a random message for that slot's city and hands it, with the slot's card data, to
 * the listener. The listener is called without a null check, so set it before any slot can be
 * clicked.
 */
package com.garsato.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsato.activity.EuropeCityConfig;
import com.garsato.activity.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class PostcardView extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView toView;
    private ImageView[] imageViews;
    private ImageView[] maskViews;
    private TextView[] countViews;

    private String titleText;
    private String toText;

    /**
     * These three arrays are parallel: index i of each names the image, mask and count view of
     * slot i. Their length of five fixes the slot count and the exact list size that updateView
     * and onClick accept.
     */
    private int[] imageIds = new int[]{R.id.pcview_iv_1, R.id.pcview_iv_2, R.id.pcview_iv_3, R.id.pcview_iv_4, R.id.pcview_iv_5};
    private int[] maskIds = new int[]{R.id.pcview_mask_1, R.id.pcview_mask_2, R.id.pcview_mask_3, R.id.pcview_mask_4, R.id.pcview_mask_5};
    private int[] countIds = new int[]{R.id.pcview_tv_1, R.id.pcview_tv_2, R.id.pcview_tv_3, R.id.pcview_tv_4, R.id.pcview_tv_5};

    /**
     * Each row holds ten message ids for one country, and onClick picks a random column from the
     * matched row. Row 0, column 0 is the fallback when no city id matches.
     */
    private int[][] cityStringIds = new int[][]{
            {R.string.italy_post_1, R.string.italy_post_2, R.string.italy_post_3, R.string.italy_post_4, R.string.italy_post_5, R.string.italy_post_6, R.string.italy_post_7, R.string.italy_post_8, R.string.italy_post_9, R.string.italy_post_10},
            {R.string.france_post_1, R.string.france_post_2, R.string.france_post_3, R.string.france_post_4, R.string.france_post_5, R.string.france_post_6, R.string.france_post_7, R.string.france_post_8, R.string.france_post_9, R.string.france_post_10},
            {R.string.germany_post_1, R.string.germany_post_2, R.string.germany_post_3, R.string.germany_post_4, R.string.germany_post_5, R.string.germany_post_6, R.string.germany_post_7, R.string.germany_post_8, R.string.germany_post_9, R.string.germany_post_10},
            {R.string.netherlands_post_1, R.string.netherlands_post_2, R.string.netherlands_post_3, R.string.netherlands_post_4, R.string.netherlands_post_5, R.string.netherlands_post_6, R.string.netherlands_post_7, R.string.netherlands_post_8, R.string.netherlands_post_9, R.string.netherlands_post_10},
            {R.string.uk_post_1, R.string.uk_post_2, R.string.uk_post_3, R.string.uk_post_4, R.string.uk_post_5, R.string.uk_post_6, R.string.uk_post_7, R.string.uk_post_8, R.string.uk_post_9, R.string.uk_post_10}
    };

    /**
     * Without attributes, titleText and toText stay null, so updateView keeps whatever text the
     * inflated layout already has.
     */
    public PostcardView(Context context) {
        super(context);
        initView();
    }

    public PostcardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostcardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //获取自定义属性值
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PostcardView, defStyleAttr, 0);
        // A missing attribute reads as null, which updateView treats as keeping the layout's text.
        titleText = t.getString(0);
        toText = t.getString(1);
        // Recycling comes after both reads because the TypedArray must not be used once it is
        // recycled.
        t.recycle();

        //UI初始化
        initView();
    }

    private void initView() {
        // Inflating with this view as the parent attaches the layout, so the findViewById calls
        // below search it.
        inflate(getContext(), R.layout.view_postcard, this);

        //文本
        titleView = (TextView) findViewById(R.id.pcview_tv_title);
        toView = (TextView) findViewById(R.id.pcview_tv_to);
        //图片 遮罩 数字
        imageViews = new ImageView[imageIds.length];
        maskViews = new ImageView[maskIds.length];
        countViews = new TextView[countIds.length];

        // Image and mask share this view as their click listener, and onClick tells them apart by
        // id. Count views get no listener.
        for (int i = 0; i < imageIds.length; i++) {
            //图片，点击事件
            imageViews[i] = (ImageView) findViewById(imageIds[i]);
            imageViews[i].setOnClickListener(this);
            //遮罩
            maskViews[i] = (ImageView) findViewById(maskIds[i]);
            maskViews[i].setOnClickListener(this);
            //数字
            countViews[i] = (TextView) findViewById(countIds[i]);
        }

        // At construction imgList is still null, so only the text parts can apply here.
        updateView();
    }

    private void updateView() {
        if (titleView != null && titleText != null && titleText.length() > 0) {
            titleView.setText(titleText);
            //重绘
            invalidate();
        }
        if (toView != null && toText != null && toText.length() > 0) {
            toView.setText(toText);
        }
        // Slots are filled only when the list has exactly five entries; any other size leaves
        // every slot unchanged. The int casts unbox "count" and "status", so each map needs
        // Integer values there.
        if (imageViews != null && countViews != null && imgList != null && imgList.size() == imageViews.length) {
            for (int i = 0; i < imgList.size(); i++) {
                Map<String, Object> map = imgList.get(i);
                int count = (int) map.get("count");
                int status = (int) map.get("status");
                //0 显示遮罩，否则显示图片+个数
                String imgUrl = (String) map.get("thumbnail");
                // When status is 0, the thumbnail loads under a visible mask with no count. Any
                // other status hides the mask and shows, for example, "×3" when count is 3.
                if (status == 0) {
                    Picasso.with(getContext()).load(imgUrl).into(imageViews[i]);
                    maskViews[i].setVisibility(VISIBLE);
                    countViews[i].setVisibility(GONE);
                } else {
                    Picasso.with(getContext()).load(imgUrl).into(imageViews[i]);
                    maskViews[i].setVisibility(GONE);
                    countViews[i].setText("×" + count);
                    countViews[i].setVisibility(VISIBLE);
                }
            }

        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        // This is the same size check as in updateView, so clicks do nothing until a five-entry
        // list has been set.
        if (imgList == null || imgList.size() != maskIds.length) {
            return;
        }
        for (int i = 0; i < maskIds.length; i++) {
            if (v.getId() == maskIds[i] || v.getId() == imageIds[i]) {
                Map<String, Object> map = imgList.get(i);
                String cardid = (String) map.get("cardid");
                String cityId = (String) map.get("cityId");
                // The listener receives the "url" entry, while the slot itself shows the
                // "thumbnail" entry.
                String imgUrl = (String) map.get("url");
                int count = (int) map.get("count");

                String postText = getContext().getString(cityStringIds[0][0]);
                for (int j = 0; j < EuropeCityConfig.CITY_IDS.length; j++) {
                    if (cityId.equals(EuropeCityConfig.CITY_IDS[j])) {
                        // Row j of cityStringIds must be the same country as
                        // EuropeCityConfig.CITY_IDS[j], so both lists have to keep the same order.
                        int rand = new Random().nextInt(cityStringIds[j].length);
                        postText = getContext().getString(cityStringIds[j][rand]);
                    }
                }
                // isCollected depends only on count, so count 0 gives false whatever the status.
                // The return stops the search at the first slot whose id matches.
                listener.onPostcardClick(cityId, cardid, postText, imgUrl, count > 0);
                return;
            }
        }
    }

    private List<Map<String, Object>> imgList; //每张明信片六个属性，是否解锁status，个数count，缩略图url，原图url，城市id，卡片id

    /**
     * The new list shows at once, because updateView runs right after it is stored.
     */
    public void setImgList(List<Map<String, Object>> imgList) {
        this.imgList = imgList;
        updateView();
    }

    private OnPostcardClickListener listener;

    public void setOnPostcardClickListener(OnPostcardClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty title leaves the current title text on screen rather than clearing it; setTo
     * behaves the same way.
     */
    public void setTitle(String title) {
        this.titleText = title;
        updateView();
    }

    public void setTo(String to) {
        this.toText = to;
        updateView();
    }

    public interface OnPostcardClickListener {
        void onPostcardClick(String cityId, String cardId, String postcardText, String imgUrl, boolean isCollected);
    }


}
