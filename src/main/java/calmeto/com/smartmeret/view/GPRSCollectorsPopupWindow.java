/*
 * A popup listing collectors, with a count label, a cart image, and recharge and delete-all
 * buttons. The caller supplies the button handlers and the list adapter through setters. The
 * constructor inflates pop_collector_list, looks up each child view and configures the window;
 * each setter forwards to a view found there, so the setters work any time after construction. A
 * touch listener on the content dismisses the popup when a release lands above the main panel.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

public class GPRSCollectorsPopupWindow extends PopupWindow {
    private Context context;
    private View contentView;
    private ListView collectorLv;
    private TextView rechargeTv;

    /**
     * Enables or disables the recharge label; a disabled view does not react to clicks.
     */
    public void setRechargeBtnEnabled(boolean enabled){
        rechargeTv.setEnabled(enabled);
    }

    // 充值
    public void setOnRechargeBtnClickListener(View.OnClickListener listener){
        rechargeTv.setOnClickListener(listener);
    }

    private TextView deleAllTv;

    // 删除
    public void setOnDeleAllBtnClickListener(View.OnClickListener listener){
        deleAllTv.setOnClickListener(listener);
    }

    public void setAdapter(BaseAdapter adapter){
        collectorLv.setAdapter(adapter);
    }

    private TextView collectorCountTv;

    public void setCollectorCount(String collectorCount){
        collectorCountTv.setText(collectorCount);
    }

    private ImageView cartIv;

    public void setCartBg(int res){
        cartIv.setBackgroundResource(res);
    }

    public void setOnCartViewClickListener (View.OnClickListener listener){
        cartIv.setOnClickListener(listener);
    }

    public GPRSCollectorsPopupWindow(Context context){
        this.context = context;

        contentView = View.inflate(context,R.layout.pop_collector_list,null);
        collectorLv = (ListView) contentView.findViewById(R.id.lv_collectors);
        rechargeTv = (TextView) contentView.findViewById(R.id.tv_recharge);
        deleAllTv = (TextView) contentView.findViewById(R.id.tv_delete_all);
        collectorCountTv = (TextView) contentView.findViewById(R.id.tv_collector_count);
        cartIv = (ImageView) contentView.findViewById(R.id.iv_cart);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the window take input, which together with the background drawable lets a
        // touch outside the window close it.
        setFocusable(true);
        /*点击外部其他地方PopWindow消失*/
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Compares the touch y, measured within contentView, with the top offset of ll_pop_main.
        // For example, a release at y 40 against a panel top of 120 dismisses the window.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = contentView.findViewById(R.id.ll_pop_main).getTop();//取pop_content的top坐标
                int top= (int) event.getY();//取选择时的y坐标
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(top<y){//如果y坐标(top)小于pop_content的坐标(y) 则表示在外面。
                        dismiss();
                        return true;
                    }
                }
                // Other actions, and releases at or below the panel top, return false so the touch
                // is not consumed here.
                return false;
            }
        });
    }
}
