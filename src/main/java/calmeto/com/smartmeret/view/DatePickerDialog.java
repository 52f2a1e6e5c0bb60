/*
 * Dialog with one date picker plus confirm and cancel buttons, opened at the date from the
 * Calendar constructor and limited to today or earlier. Button taps go to the registered
 * OnDialogButtonClickListener, and getStartCal reads the chosen date back. Subclasses can override
 * the protected methods to supply a different layout and buttons.
 */
package calmeto.com.smartmeret.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import calmeto.com.smartmeret.R;

import java.util.Calendar;

public class DatePickerDialog extends Dialog implements View.OnClickListener, DatePicker.OnDateChangedListener {
	private int titleResId;
	private int tipResId;
	private TextView startTv;
	private DatePicker startDatePicker;
	private Button positiveBtn;
	private Button negativeBtn;
	
	private OnDialogButtonClickListener btnClickListener;
	private Calendar startCal;
	/**
	 * Called on taps only. The dialog does not dismiss itself, so the listener must do that if
	 * needed.
	 */
	public interface OnDialogButtonClickListener {
		void onPositiveBtnClicked(View v);
		void onNegativeBtnClicked(View v);
	}

	public DatePickerDialog(Context context) {
		super(context, R.style.MessageDialog);
	}

	/**
	 * Only this constructor sets startCal, which initData reads when the dialog is created.
	 */
	public DatePickerDialog(Context context,Calendar cal) {
		this(context);
		startCal = cal;
	}

	
	public void setOnBtnClickListener(OnDialogButtonClickListener l) {
		btnClickListener = l;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before initView looks up views, and initView must run before
		// initData uses them.
		setContentView(initLayoutResId());
		initView();
		initData();
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initData() {
		if (titleResId != 0) startTv.setText(titleResId);
		positiveBtn.setOnClickListener(this);
		negativeBtn.setOnClickListener(this);
		
		// setMaxDate needs API 11. Setting it to now stops future dates from being picked.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			long nowTime = Calendar.getInstance().getTimeInMillis();//当前的时间
			startDatePicker.setMaxDate(nowTime);//设置日期不能大于当前时间
		}
		// Calendar months are zero-based, as DatePicker expects, so they pass through unchanged.
		startDatePicker.init(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), this);
	}
	private void initView() {
		startDatePicker = (DatePicker) findViewById(R.id.dp_start);
		positiveBtn = initPositiveBtn();
		negativeBtn = initNegativeBtn();
	}
	

	protected Button initNegativeBtn() {
		return (Button) findViewById(R.id.btn_cancel);
	}

	protected Button initPositiveBtn() {
		return (Button) findViewById(R.id.btn_confirm);
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, a tap does nothing.
		if (v == positiveBtn) {
			if (btnClickListener != null) {
				btnClickListener.onPositiveBtnClicked(v);
			}
		} else if (v == negativeBtn) {
			if (btnClickListener != null) {
				btnClickListener.onNegativeBtnClicked(v);
			}
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}
	
	public Calendar getStartCal() {
		return getCalByDatePicker(startDatePicker);
	}
	
	private Calendar getCalByDatePicker(DatePicker dp) {
		int year = dp.getYear();
		int month = dp.getMonth();
		int day = dp.getDayOfMonth();
		// Calendar.getInstance starts at the current time and set changes only year, month and
		// day, so the result keeps the current time of day.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		return cal;
	}

	protected int initLayoutResId() {
		return R.layout.dialog_date_picker;
	}
}
