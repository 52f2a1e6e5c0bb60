/*
 * The same dialog as MyDialog, anchored to the bottom of the screen at full width. It has its own
 * listener type that receives a MyDialog1, wrapped into the parent's listener.
 */
package calmeto.com.smartmeret.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * MyDialog as a menu along the bottom of the screen.
 */
public class MyDialog1 extends MyDialog {

    public MyDialog1(Context context, int layoutResID, int[] listenedItems) {
        super(context, layoutResID, listenedItems);
    }

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyDialog1 dialog, View view);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        // The wrapper hands this MyDialog1 to the caller's listener and drops the parent's dialog
        // argument, which is the same object.
        super.setOnCenterItemClickListener((dialog, view) -> listener.OnCenterItemClick(this, view));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the content view first; gravity and size are applied to the window
        // afterwards.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
