/*
 * Binds inbox messages into rows whose title, time and unread-mark views are found once per
 * holder. A tap first marks the message object itself read, so the caller's list changes too. It
 * then redraws that row to hide the mark and reports the position to the listener.
 */
package com.syridex.englishnew.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syridex.english.qupeiyin.xiaoxue.R;
import com.syridex.englishnew.bean.WeeklyList;

import java.util.List;

/**
 * Message rows: title, time and an unread mark. A tap clears the mark and tells the listener the
 * position.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.Holder> {

    public interface OnMessageClickListener {
        void onMessageClick(View v, int position);
    }

    private final Context context;
    /**
     * Replaced by setMessages; the list is held by reference, so the caller's later changes show
     * after a redraw.
     */
    private List<WeeklyList.Message> messages;
    private OnMessageClickListener listener;

    public InboxAdapter(Context context, List<WeeklyList.Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    public void setMessages(List<WeeklyList.Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.list_item_inbox, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final WeeklyList.Message message = messages.get(position);
        holder.title.setText(message.title);
        holder.time.setText(message.ctime);
        // The unread mark shows only while read is false.
        holder.unread.setVisibility(message.read ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the redraw, so the rebind hides the mark.
                message.read = true;
                notifyItemChanged(holder.getAdapterPosition());
                // Both calls read the position at tap time, as rows can move after binding.
                if (listener != null) listener.onMessageClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Finds the three views once when the row is created, so binding only sets their contents.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, time;
        final View unread;

        Holder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_title);
            time = (TextView) v.findViewById(R.id.tv_time);
            unread = v.findViewById(R.id.iv_unread);
        }
    }
}
