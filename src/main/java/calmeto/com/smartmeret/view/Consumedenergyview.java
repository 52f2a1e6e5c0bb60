/*
 * Shows a plant's consumed energy as a total plus a two-slice pie chart of self-consumed versus
 * purchased energy. On construction it inflates its layout, reads the plant id from preferences,
 * draws a zero-valued placeholder pie and queries the server for today's data. On an ERR_NONE
 * reply, queryAmmeterPlantGeneratedEm fills the three text views and replaces the pie data with
 * slices from getPieChartData. contentsMap is shared between getPieChartData and its label
 * formatter, which maps each slice's whole-number percent back to a caption.
 */
package calmeto.com.smartmeret.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class Consumedenergyview extends LinearLayout {
	private String tag = "feifei";
	private Context context;
	private CustomProgressDialog dialog;
	private PieChart mPieChart;
	private TextView total_tv;
	private TextView charself_con_tv;
	private TextView char_pur_tv;
	/**
	 * Captions by slice index: index 0 labels the self slice and index 1 the purchased slice,
	 * matching the order of the array passed to getPieChartData.
	 */
	public  String[] contents = new String[]{getResources().getString(R.string.charself_con), getResources().getString(R.string.char_pur_en)};
	/**
	 * Maps whole-number percent to caption; getPieChartData fills it and its formatter reads it.
	 * It is never cleared, so keys from earlier replies remain.
	 */
	public  Map<Integer,String> contentsMap = new HashMap<>();

	public Consumedenergyview(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public Consumedenergyview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	private String pid;
	private void init(){
		dialog = new CustomProgressDialog(context, getResources().getString(R.string.loading), R.drawable.frame);
		inflate(getContext(), R.layout.consumedenergy_main, this);
		mPieChart = (PieChart)findViewById(R.id.bar_char);
		total_tv = (TextView)findViewById(R.id.total_tv);
		char_pur_tv = (TextView)findViewById(R.id.char_pur_tv);
		charself_con_tv = (TextView)findViewById(R.id.charself_con_tv);
		// pid must be read before the first query below, which puts it in the URL.
		pid = SharedPreferencesUtils.getData(context, "PLANT_ID");
		PieData mPieData = getPieData(new int[]{0,0});
		initPieChart(mPieChart,mPieData);
		calendar = Calendar.getInstance();
		// Standard 1 with a full yyyy-MM-dd date; queryAmmeterPlantGeneratedEm only pads the date
		// for standards 3 and 4.
		queryAmmeterPlantGeneratedEm(1, Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
	}

	/**
	 * 初始化图表数据
	 */
	private void initPieChart(PieChart mPieChart,PieData mPieData) {
		// This runs again with fresh data for every reply, so every setting here is reapplied each
		// time.
		mPieChart.setHoleRadius(70f);  //半径
		mPieChart.setTransparentCircleRadius(0);
		mPieChart.setDrawSliceText(true);// 显示扇形标签
		mPieChart.getDescription().setText("");
		mPieChart.setDrawCenterText(false);//饼状图中间可以添加文字

		mPieChart.setDrawHoleEnabled(false);
		mPieChart.setRotationAngle(0); // 初始旋转角度

		mPieChart.setCenterTextColor(Color.TRANSPARENT);//中间字体颜色
		mPieChart.setCenterTextSize(13);//中间字体大小
		mPieChart.setRotationEnabled(true); // 可以手动旋转
		// With percent values on, the chart passes the formatter each slice's share of the total,
		// and getPieLabel uses that share to look up contentsMap.
		mPieChart.setUsePercentValues(true);// 显示成百分比 默认转成百分比
		mPieChart.setData(mPieData);

		mPieChart.getLegend().setEnabled(false);

		mPieChart.invalidate(); // 更新绘制
	}

	private PieData getPieChartData(float[] data,float total){
		ArrayList<PieEntry> values = new ArrayList<>();
		for (int i = 0; i < data.length; i++) {
			float percentage = data[i];
			float v = 0;
			// Each share is value / total × 100, rounded by Utils.decimalDeal and then clamped to
			// 0–100; with a total of 0 every share stays 0. Example: self 30 and purchased 70 give
			// 30 and 70, so contentsMap gets 30 → self caption and 70 → purchased caption.
			if (total != 0){
				v = Float.parseFloat(Utils.decimalDeal((percentage / total * 100)+ ""));
			}
			float percentagePir = v > 100 ? 100 :(v < 0 ? 0 : v);
			// Keys are whole percents, so two slices with the same whole part, e.g. 50 and 50,
			// share a key and both show the second caption.
			int key = (int) (percentagePir);
			String content = contents[i];
			contentsMap.put(key,content);
			values.add(new PieEntry(percentagePir,percentage+"kWh("+percentagePir+"%)" ));
		}
		PieDataSet dataSet = new PieDataSet(values, "");


		// 自定义颜色 颜色必须是int
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(getResources().getColor(R.color.darkorange));
		colors.add(getResources().getColor(R.color.yellow));
		dataSet.setColors(colors);

		// 自定义文字颜色和大小
		dataSet.setValueTextSize(12);

		dataSet.setValueFormatter(new ValueFormatter() {

			@Override
			public String getPieLabel(float value, PieEntry pieEntry) {
				// A percent with no key in contentsMap gets a blank label rather than null.
				String s = contentsMap.get((int) (value));
				if (null == s){
					return "";
				}else {
					return s;
				}
			}
		});
		// 字体颜色
		dataSet.setValueTextColor(Color.WHITE);

		PieData mPieData = new PieData(dataSet);
		mPieData.setDrawValues(true); //设置是否显示数据实体(百分比，true:以下属性才有意义)

		return mPieData;
	}

	/**
	 * Builds the placeholder shown before any reply. Values are clamped to 0–100, each entry's
	 * data is its index, and value text is transparent so nothing is printed.
	 */
	private PieData getPieData(int[] data) {
		ArrayList<String> xValues = new ArrayList<String>();  //xVals用来表示每个饼块上的内容
		for (int i = 0; i < data.length; i++) {
			xValues.add("");
		}
		ArrayList<PieEntry> values = new ArrayList<>();  //yVals用来表示封装每个饼块的实际数据
		for (int i = 0; i < data.length; i++) {
			int percentage = data[i];
			percentage = percentage > 100 ? 100 :(percentage < 0 ? 0 : percentage);
			values.add(new PieEntry(percentage,i));

		}
		PieDataSet dataSet = new PieDataSet(values, "");
		dataSet.setSliceSpace(0);          //设置个饼状图之间的距离
		ArrayList<Integer> colors = new ArrayList<>();
		// 饼图颜色
		colors.add(getResources().getColor(R.color.darkorange));
		colors.add(getResources().getColor(R.color.yellow));
		dataSet.setColors(colors);
		// densityDpi / 160 converts dp to pixels, so a selected slice moves out by 5 dp, e.g. 15
		// px at 480 dpi.
		dataSet.setSelectionShift(getResources().getDisplayMetrics().densityDpi / 160f * 5);  //选中态多出的长度
		PieData data1 = new PieData(dataSet);
		data1.setValueTextSize(12);//文字
		data1.setValueTextColor(Color.TRANSPARENT);// 百分比颜色
		return data1;
	}


	private Calendar calendar = null;
	public void queryAmmeterPlantGeneratedEm(int typeint,String date) {
		// A month string gets "-01" and a year string "-01-01" appended, so the server always
		// receives a full day.
		String standard =typeint + "";
				switch (typeint){
			case 3:
				date +="-01";
				break;

			case 4:
				date += "-01-01";
				break;

			default:
				break;
		}
		String args = Misc.printf2Str("&action=queryAmmeterPlantConsumedEm&plantid=%s&standard=%s&date=%s", pid, standard, date);
		String url = Utils.venderfomaturl(context, args);
		Log.e(tag,">>>>>>>>"+ url);
		// The dialog is dismissed on both failure and response, before any parsing, so a parse
		// error cannot leave it open.
		Utils.showDialogSilently(dialog);
		OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {

			@Override
			public void onFailure(Call call, Exception e) {
				Log.d(tag,">>>>>>>>fial");
				Utils.dimissDialogSilently(dialog);
			}

			@Override
			public void onResponse(String jsonstr) {
				Log.e(tag,">>>>>>>>"+ jsonstr);
				Utils.dimissDialogSilently(dialog);
				try {
					JSONObject root = new JSONObject(jsonstr);
					// Any other desc leaves all views unchanged.
					if (root.optString("desc").equals("ERR_NONE")){
						JSONObject dat = root.optJSONObject("dat");
						//用电量
						String consumption = dat.optString("consumption");
						consumption =  Utils.decimalDeal(consumption);
						total_tv.setText(consumption+"kWh");
						//自用
						JSONObject self = dat.optJSONObject("self");
						String selfValG = self.optString("valG");
						String selfValP = Utils.decimalDeal(self.optString("valP"));
						// A missing value yields an empty string, which Float.parseFloat rejects.
						// That case, or a missing object, ends in the catch below and leaves any
						// view not yet updated unchanged.
						float selfPer = Float.parseFloat(selfValP);
						float selfValGF = Float.parseFloat(selfValG);
						selfValG = Utils.decimalDeal(selfValG);
						charself_con_tv.setText(selfValG+"kWh "+selfValP+"%");
						//购电
						JSONObject purchased = dat.optJSONObject("purchased");
						String valG = Utils.decimalDeal(purchased.optString("valG"));
						String valP = Utils.decimalDeal(purchased.optString("valP"));
						float purPer = Float.parseFloat(valP);
						float valGF = Float.parseFloat(valG);
						int[] chartData = new int[]{(int)purPer,(int)selfPer};
						// Slices come from the kWh amounts, not the server's percentages, in
						// self-then-purchased order to match contents, with the total taken as
						// their sum. Example: self 12 and purchased 4 give 75% and 25%.
						float[] chartDataF = new float[]{selfValGF,valGF};

						PieData mPieData = getPieChartData(chartDataF,selfValGF+valGF);
						initPieChart(mPieChart,mPieData);
						char_pur_tv.setText(valG+"kWh "+valP+"%");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(tag,">>>>>>>>"+ e);
				}

			}
		},tag);
	}

}
