/*
 * A generic list adapter in which subclasses give the row layout for each view type and fill one
 * row in convert, which receives the item and its position. Each VH caches the child views it has
 * looked up by id, so binding the same holder again skips findViewById.
 */
package com.calmeto.library.helpandfeedback.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list: the subclass names the row layout and fills a row.
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter<QuickAdapter.VH> {
    /**
     * The caller's list is kept by reference; after changing it, the caller must notify the
     * adapter.
     */
    private final List<T> datas;

    public QuickAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH vh, T data, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so that the row's layout parameters apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return new VH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public VH(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // SparseArray.get returns null for an id not cached yet, which triggers the lookup
            // below.
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                views.put(id, v);
            }
            // The cast is unchecked. A wrong view type shows up as a ClassCastException where the
            // caller assigns the result.
            return (V) v;
        }

        public void setText(int id, Object value) {
            TextView tv = getView(id);
            // Null is shown as empty text, and other values go through String.valueOf, so 5 shows
            // as "5".
            tv.setText(value == null ? "" : String.valueOf(value));
        }

        public void setImage(int id, Drawable drawable) {
            ImageView iv = getView(id);
            iv.setImageDrawable(drawable);
        }

        public void setImageResources(int id, int resId) {
            ImageView iv = getView(id);
            iv.setImageResource(resId);
        }
    }
}
