/*
 * Adapts the caller's list of replies to item_cfb_reply rows that show the sender, time and text.
 * The photo for the user's own messages (replyType 1) arrives later through setUserPhoto, which
 * rebinds every row. Clicks and long clicks go to one optional listener set by the caller.
 */
package com.calmeto.library.helpandfeedback.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.ReplyListBean;

import java.util.List;

/**
 * The thread of a question: who wrote each message, when, and what; the user's own messages
 * carry the user's photo once it is loaded.
 */
public class CFBReplyAdapter extends RecyclerView.Adapter<CFBReplyAdapter.ReplyHolder> {
    /**
     * The constructor stores the caller's list itself, so clearAll also empties it for the caller.
     */
    private final List<ReplyListBean> replyList;
    /**
     * Stays null until setUserPhoto is called; until then, replyType 1 rows hide their photo view.
     */
    private BitmapDrawable userPhoto;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view);
    }

    public CFBReplyAdapter(List<ReplyListBean> replyList) {
        this.replyList = replyList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setUserPhoto(BitmapDrawable photo) {
        userPhoto = photo;
        // Rebinds every row, so rows already on screen pick up the new photo.
        notifyDataSetChanged();
    }

    public void clearAll() {
        replyList.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReplyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cfb_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyHolder holder, int position) {
        ReplyListBean reply = replyList.get(position);
        holder.usrTv.setText(reply.usr);
        holder.timeTv.setText(reply.createTime);
        holder.contentTv.setText(reply.content);
        // Only replyType 1 rows can show the photo, and only once a photo has been set.
        boolean ownPhoto = reply.replyType == 1 && userPhoto != null;
        holder.photoIv.setVisibility(ownPhoto ? View.VISIBLE : View.GONE);
        // The drawable is cleared too, because holders are reused, and a row that once showed the
        // photo could otherwise carry it into another reply.
        holder.photoIv.setImageDrawable(ownPhoto ? userPhoto : null);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at click time, so it reflects moves made after binding. It
                // can be RecyclerView.NO_POSITION (-1) when the row has been removed.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemLongClick(v);
            }
            // Returning true consumes the long press even when no listener is set.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return replyList.size();
    }

    static class ReplyHolder extends RecyclerView.ViewHolder {
        final ImageView photoIv;
        final TextView usrTv;
        final TextView timeTv;
        final TextView contentTv;

        ReplyHolder(View itemView) {
            super(itemView);
            photoIv = itemView.findViewById(R.id.reply_photo_iv);
            usrTv = itemView.findViewById(R.id.reply_usr_tv);
            timeTv = itemView.findViewById(R.id.reply_time_tv);
            contentTv = itemView.findViewById(R.id.reply_content_tv);
        }
    }
}
