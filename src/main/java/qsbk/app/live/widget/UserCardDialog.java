package qsbk.app.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.live.R;

/** The peer's card: avatar, name, nick id and intro. */
public class UserCardDialog extends Dialog {
    private final User mUser;

    public UserCardDialog(Context context, User user) {
        super(context);
        mUser = user;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_card);
        ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(mUser.getAvatarOriginUrl());
        ((TextView) findViewById(R.id.tv_name)).setText(mUser.name);
        ((TextView) findViewById(R.id.tv_nick_id)).setText(getContext().getString(R.string.user_nick_id, String.valueOf(mUser.nick_id)));
        ((TextView) findViewById(R.id.tv_content)).setText(mUser.intro);
    }
}
