/*
 * A full-width popup with a grid of tariff packages and a recharge button. The caller supplies the
 * grid adapter, the item listener and the button listener through setters. Releasing a touch above
 * the main panel dismisses the window.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import calmeto.com.smartmeret.R;

public class TariffPackagePopupWindow extends PopupWindow {

	private Context context;
	private View contentView;
	private GridView packagesGv;
	private Button rechargeBtn;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener itemListener;
	private View.OnClickListener listener;

	public TariffPackagePopupWindow(Context context) {
		super();

		this.context = context;
		contentView = View.inflate(context, R.layout.pop_tariff, null);
		packagesGv = (GridView) contentView.findViewById(R.id.gv_tariff);
		rechargeBtn = (Button) contentView.findViewById(R.id.btn_recharge);

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A partly transparent black background dims whatever lies behind the popup's empty area.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点击弹窗主体上方的区域时关闭弹窗

		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top is read at touch time, so it reflects the laid-out position
				// within contentView.
				int top = contentView.findViewById(R.id.ll_pop_main).getTop();
				int action = event.getAction();
				int y = (int) event.getY();
				if (action == MotionEvent.ACTION_UP) {
					// y is relative to contentView. A release above the panel dismisses and
					// consumes the event; any other touch returns false so it is handled normally.
					if (y < top) {
						dismiss();
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Stores the adapter and applies it to the grid; the grid is set in the constructor, so the
	 * null check only matters if that lookup found nothing.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (packagesGv == null) {
			return;
		}
		packagesGv.setAdapter(adapter);
	}

	public void setItemOnClickListener(AdapterView.OnItemClickListener listener) {
		this.itemListener = listener;
		if (packagesGv == null) {
			return;
		}
		packagesGv.setOnItemClickListener(listener);
	}

	/**
	 * Attaches the listener to the recharge button only, not to the popup as a whole.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
		if (rechargeBtn == null) {
			return;
		}
		rechargeBtn.setOnClickListener(listener);
	}

}
