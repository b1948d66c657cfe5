package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.ChatCommand;
import qsbk.app.live.model.LiveMessage;

/** The call's chat lines: "name: text", gifts and games as a line each. */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.Holder> {
    private final Context mContext;
    private final List<LiveMessage> mItems;

    public ChatMessageAdapter(Context context, List<LiveMessage> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(mContext);
        text.setTextColor(0xFFFFFFFF);
        text.setPadding(0, 4, 0, 4);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LiveMessage message = mItems.get(position);
        String body;
        if (message.type == LiveMessage.GIFT) {
            body = mContext.getString(R.string.live_message_gift);
        } else if (message.type == LiveMessage.COMMAND && TextUtils.isEmpty(message.c.text)) {
            body = mContext.getString(message.c.command == ChatCommand.TRUE_WORDS ? R.string.live_message_true_words : R.string.live_message_adventure);
        } else {
            body = message.c.text;
        }
        ((TextView) holder.itemView).setText(TextUtils.isEmpty(message.name) ? body : message.name + ": " + body);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
