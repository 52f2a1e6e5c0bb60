/*
 * A PopupWindow used in place of a spinner, listing items in a ListView. Item clicks go straight
 * to the listener passed in, with the row position. With flag true each item is read as a Popbean
 * and its name is shown; otherwise the item's toString is shown.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.bean.Popbean;

import java.util.List;

/**
 * 可以替代spinner的列表弹窗
 */
public class SpinerPopWindow<T> extends PopupWindow {
	private LayoutInflater inflater;
	private ListView mListView;
	/**
	 * Held by reference, not copied; the adapter reads it on every getCount and getView.
	 */
	private List<T> list;
	private MyAdapter mAdapter;
	/**
	 * Stays false with the three-argument constructor, so rows show toString.
	 */
	private boolean flag;

	public SpinerPopWindow(Context context, List<T> list,
			AdapterView.OnItemClickListener clickListener) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		init(clickListener);
	}

	public SpinerPopWindow(Context context, List<T> list,
			AdapterView.OnItemClickListener clickListener, boolean flag) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.flag = flag;
		init(clickListener);
	}

	private void init(AdapterView.OnItemClickListener clickListener) {
		View view = inflater.inflate(R.layout.spiner_window_layout2, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// The leading zeros make this an octal literal whose value is 0, a fully transparent
		// color.
		ColorDrawable dw = new ColorDrawable(0000000000);
		setBackgroundDrawable(dw);
		mListView = (ListView) view.findViewById(R.id.listview);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// The listener's position argument indexes into list.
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
			// Item ids are just positions, so they change if list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.spiner_item_layout2,
						null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (flag) {
				try {
					// If the item is not a Popbean the cast throws and is caught; a recycled row
					// then keeps the text from its previous use.
					Popbean bean = (Popbean) getItem(position);
					holder.tvName.setText(bean.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.tvName.setText(getItem(position).toString());
			}

			return convertView;
		}

	}

	private class ViewHolder {
		private TextView tvName;
	}

}
