package calmeto.com.smartmeret.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import calmeto.com.smartmeret.R;

/**
 * A menu dialog along the bottom of the screen showing a layout; a tap on any of the given views
 * goes to the listener.
 */
public class MyDialog1 extends Dialog implements View.OnClickListener {
    private final int layoutResID;
    private final int[] listenedItems;
    private OnCenterItemClickListener listener;

    public MyDialog1(Context context, int layoutResID, int[] listenedItems) {
        super(context, R.style.dialog);
        this.layoutResID = layoutResID;
        this.listenedItems = listenedItems;
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog1 dialog, View view);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
