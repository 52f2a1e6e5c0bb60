/*
 * Lists plain strings, each row with a delete area that reports its row position to a listener set
 * through setOnItemdeletClickListener. getView caches the text view and delete layout in a
 * Viewholder tag, sets the text, and attaches a fresh click listener that captures the position.
 * The adapter removes nothing itself; what a delete click does is left to the registered listener.
 */
package calmeto.com.smartmeret.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

import java.util.List;

public class RecodeListAdapter extends BaseAdapter {
    private List<String> data;
    private Context context;

    public RecodeListAdapter(List<String> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.recodelistitem, null);
            viewholder.tv = (TextView) convertView.findViewById(R.id.tv);
            viewholder.delet_btn = (RelativeLayout) convertView.findViewById(R.id.delet_lay);

            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        viewholder.tv.setText(data.get(position));

        // A new listener is attached on every bind because it captures the position; a recycled
        // row would otherwise report the position of the item it showed before.
        viewholder.delet_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OnItemdeletClickListener.OnItemClick(position);
            }
        });
        return convertView;
    }

    class Viewholder {
       TextView tv;
        RelativeLayout delet_btn;
    }


    /**
     * Callback receiving the position of the row whose delete area was tapped.
     */
    public interface OnItemdeletClickListener {

        public void OnItemClick(int position);
    }

    /**
     * Must be set before any delete click, since onClick calls it without checking; the field
     * shares its name with the interface type.
     */
    private OnItemdeletClickListener OnItemdeletClickListener;

    public void setOnItemdeletClickListener(OnItemdeletClickListener onItemdeletClickListener) {
        this.OnItemdeletClickListener = onItemdeletClickListener;
    }
}
