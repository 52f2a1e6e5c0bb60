/*
 * Drop-down popup that lists strings in a ListView and reports taps to the listener it was given.
 * The constructor stores the list and builds the content view at once; the adapter reads that
 * stored list on each call, so the popup shows whatever the list holds when rows are drawn. Rows
 * reuse recycled views through a small holder that keeps each row's TextView.
 */
package calmeto.com.smartmeret.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

import java.util.List;

public class SpinnerPopwindow extends PopupWindow {
    private LayoutInflater inflater;
    private ListView mListView;
    private List<String> list;
    private MyAdapter mAdapter;

    public SpinnerPopwindow(Context context, List<String> list, AdapterView.OnItemClickListener clickListener) {

        super(context);
        inflater = LayoutInflater.from(context);
        this.list = list;
        // Runs after the inflater and list are set, since the adapter reads both.
        init(clickListener);
    }

    private void init(AdapterView.OnItemClickListener clickListener) {
        View view = inflater.inflate(R.layout.spiner_window_layout, null);
        setContentView(view);
        // Wrap-content sizing lets the popup fit the widest row and the list height.
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
        // The listener gets the tapped position; callers map it back to their own list to find the
        // string.
        mListView.setOnItemClickListener(clickListener);
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since strings may repeat.
            return position;
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; the holder is stored in
            // the tag so later reuse skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.spiner_item_layout,
                        null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs for new and recycled rows alike, so a reused row always gets the current
            // string.
            holder.tvName.setText(list.get(position));

            return convertView;
        }

    }
    /**
     * Holds one row's text view for reuse through the row's tag.
     */
    private class ViewHolder {
        private TextView tvName;
    }

}
