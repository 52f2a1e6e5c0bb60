/*
 * Shows a drop-down popup that lists ChartDynamicParam entries, one text row per entry showing its
 * e1 field. The adapter reads the list given to the constructor on each call, so that list stays
 * shared with the caller. Item clicks go straight to the caller's listener with a position that
 * indexes the same list.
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
import calmeto.com.smartmeret.bean.ChartDynamicParam;

import java.util.List;

public class DynamicSpinnerPopwindow extends PopupWindow {

	private LayoutInflater inflater;
	private ListView mListView;
	
	private List<ChartDynamicParam> list;
	private MyAdapter mAdapter;
	
	public DynamicSpinnerPopwindow(Context context, List<ChartDynamicParam> list,AdapterView.OnItemClickListener clickListener) {
		super(context);

		inflater = LayoutInflater.from(context);
		this.list = list;
		init(clickListener);
	}

	private void init(AdapterView.OnItemClickListener clickListener) {

		View view = inflater.inflate(R.layout.spiner_window_layout, null);

		setContentView(view);
		// Sized to its content in both directions.
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup takes focus while it is shown.
		setFocusable(true);
		
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// The listener's position argument is a direct index into list.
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
			// The row id is simply the position.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder mViewHolder = null;
			// A row is inflated only when no recycled view is offered; its tag then carries the
			// holder, so recycled rows skip findViewById.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spiner_item_layout,
						null);
				mViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			mViewHolder.tvName.setText(list.get(position).e1);

			return convertView;
		}

		/**
		 * Caches the row's TextView between binds.
		 */
		private class ViewHolder{
        	private TextView tvName;
        }

	}

}
