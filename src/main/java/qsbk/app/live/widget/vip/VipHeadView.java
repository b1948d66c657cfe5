package qsbk.app.live.widget.vip;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/** A round avatar; a VIP's gets a gold ring. */
public class VipHeadView extends SimpleDraweeView {

    public VipHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String url, boolean isVip) {
        RoundingParams rounding = RoundingParams.asCircle();
        if (isVip) rounding.setBorder(0xFFFFC107, 4f);
        getHierarchy().setRoundingParams(rounding);
        setImageURI(url);
    }
}
