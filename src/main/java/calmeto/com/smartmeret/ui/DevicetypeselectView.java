/*
 * Shows a full-width dialog anchored at the bottom, with three rows of choice buttons: alarm type,
 * device type and alarm status. On create it highlights, in each row, the button at the matching
 * entry of index. It also sets itself as click listener on every view whose id is in listenedItem,
 * passing each click to the registered OnCenterItemClickListener. Changing the selection is left
 * to that listener, which can reach the buttons through the three public lists.
 */
package calmeto.com.smartmeret.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import calmeto.com.smartmeret.R;

import java.util.ArrayList;
import java.util.List;

public class DevicetypeselectView extends ProgressDialog implements
		View.OnClickListener {
    private OnCenterItemClickListener listener;
    private Context context;
    /**
     * These lists stay empty until onCreate fills them, one button per choice in row order.
     */
    public List<Button> alarmtyplelist = new ArrayList<Button>();
    public List<Button> devicetyplelist = new ArrayList<Button>();
    public List<Button> alarmstatuslist = new ArrayList<Button>();
    private int[] listenedItem;
    private  Button alartype_all,alartype_warring,alartype_fault,alartype_error,
    devicetype_all,meterbtn,inverterbtn,alarmstatus_all,alarmstatus_cleared,alarmstatus_uncleared;
    private int[] index;
	/**
	 * index needs at least three entries, one per row, and context must be an Activity because
	 * onCreate casts it to one.
	 */
	public DevicetypeselectView(Context context,int[] listenedItem,int[] index) {
		super(context, R.style.customDialog);
        this.context = context;
        this .listenedItem = listenedItem;
        this .index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Anchors the window at the bottom and stretches it to the display width.
		getWindow().setGravity(Gravity.BOTTOM);
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d .getWidth();
		getWindow().setAttributes(p);

		setContentView(R.layout.typeselect_lay);
		setCanceledOnTouchOutside(true);
		//报警类型
		alartype_all= (Button) findViewById(R.id.alartype_all);
		alartype_warring= (Button) findViewById(R.id.alartype_warring);
		alartype_fault= (Button) findViewById(R.id.alartype_fault);
		alartype_error= (Button) findViewById(R.id.alartype_error);
		//设备类型
		devicetype_all= (Button) findViewById(R.id.devicetype_all);
		meterbtn= (Button) findViewById(R.id.meterbtn);
		inverterbtn= (Button) findViewById(R.id.inverterbtn);
		//报警状况
		alarmstatus_all= (Button) findViewById(R.id.alarmstatus_all);
		alarmstatus_cleared= (Button) findViewById(R.id.alarmstatus_cleared);
		alarmstatus_uncleared= (Button) findViewById(R.id.alarmstatus_uncleared);

		Button cancebtn = (Button) findViewById(R.id.cancebtn);
		Button okbtn = (Button) findViewById(R.id.okbtn);
		// This list order sets what index[0] means: 0 is all, 1 warring, 2 error, 3 fault, which
		// differs from the order of the lookups above.
		alarmtyplelist.add(alartype_all);
		alarmtyplelist.add(alartype_warring);
		alarmtyplelist.add(alartype_error);
		alarmtyplelist.add(alartype_fault);

		devicetyplelist.add(devicetype_all);
		devicetyplelist.add(meterbtn);
		devicetyplelist.add(inverterbtn);

		alarmstatuslist.add(alarmstatus_all);
		alarmstatuslist.add(alarmstatus_cleared);
		alarmstatuslist.add(alarmstatus_uncleared);

		// An index at or past the end of a row leaves that row as the layout drew it; see
		// setbackandtextc.
		setbackandtextc(alarmtyplelist,index[0]);
		setbackandtextc(devicetyplelist,index[1]);
		setbackandtextc(alarmstatuslist,index[2]);
		// Each id must exist in typeselect_lay, or findViewById returns null and this line throws.
		for (int i:listenedItem){
			findViewById(i).setOnClickListener(this);
		}
	}

	/**
	 * Gives callers the root view of the dialog window.
	 */
	public View getView() {
		return getWindow().getDecorView();
	}

	public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives both the dialog and the clicked view, so one handler can tell buttons apart by id.
	 */
	public interface OnCenterItemClickListener {
		void OnCenterItemClick(DevicetypeselectView dialog, View view);
	}


	@Override
	public void onClick(View v) {
		// A click before setOnCenterItemClickListener has been called throws NullPointerException.
		listener.OnCenterItemClick(this,v);
	}
	/**
	 * Styles the button at p with redzfx and white text, and every other button with home_sharpe
	 * and black text. For example, p=1 in the three-button device row highlights meterbtn only. A
	 * p at or past the size returns with no change, while a negative p gives every button the
	 * plain style.
	 */
	private  void setbackandtextc(List<Button> listbtn,int p){
		if (p>=listbtn.size())return;
		for (int i =0;i<listbtn.size();i++){
			if (i==p){
				listbtn.get(i).setBackground(context.getResources().getDrawable(R.drawable.redzfx));
				listbtn.get(i).setTextColor(context.getResources().getColor(R.color.white));
			}else{
				listbtn.get(i).setBackground(context.getResources().getDrawable(R.drawable.home_sharpe));
				listbtn.get(i).setTextColor(context.getResources().getColor(R.color.black));
			}
		}
	}
}
