/*
 * Picks a start date and an end date in yyyy-MM-dd form with three wheel pickers and writes them
 * into static fields of `ConstantData`. Tapping the start or end row opens the picker panel and
 * records which label it will fill; confirming writes the three wheel selections into that label.
 * Changing the year or month rebuilds the day list so it matches that month. The done button
 * copies both labels into the plant pair or the general pair of `ConstantData`, chosen by the
 * `plant` intent extra.
 */
package calmeto.com.smartmeret;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calmeto.com.smartmeret.misc.Dateu;
import calmeto.com.smartmeret.utils.ConstantData;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import wheelpicker.WheelPicker;

public class AlarmsetdateAct extends BaseActivity implements View.OnClickListener {
    private TextView datecancel, dateok, starttimetv, endtime_tv, down_tv;
    private RelativeLayout starttime_lay, timeselect_lay, endtime_lay;
    private ImageView back;
    private WheelPicker wp_day, wp_month, wp_year;
    private List<String> daydata, monthdata, yeardata;

    private String month, year;
    private Calendar calendar = null;
    /**
     * Chooses which label the confirm button fills; it is set by tapping the start or end row.
     */
    private boolean isstarttime = true;

    private String starttime = null;
    private String endime = null;
    private boolean isplant;

    @Override
    protected void setContentView() {
        setContentView(R.layout.alarmsetdate);
    }

    /**
     * Must run after `calendar` and the wheels are set in `init`. Years run from 2000 to the
     * current year inclusive, so 2024 gives 25 entries. The first day list uses the count
     * `Dateu.monthDays` returns for today.
     */
    private void initlistdata() {
        daydata = new ArrayList<>();
        monthdata = new ArrayList<>();
        yeardata = new ArrayList<>();
        int year = Integer.parseInt(Utils.DateFormat("yyyy", calendar.getTime()));
        for (int i = 2000; i < year + 1; i++) {
            yeardata.add(i + "");
        }
        for (int i = 1; i < 13; i++) {
            // Zero-padding keeps month and day two digits wide, so "2024" + "03" + "01" forms a
            // valid yyyyMMdd string and the label reads "2024-03-05".
            if (i < 10) {
                monthdata.add("0" + i);
            } else {
                monthdata.add(i + "");
            }
        }
        int m = Dateu.monthDays(calendar.getTime());
        for (int i = 1; i < m + 1; i++) {
            if (i < 10) {
                daydata.add("0" + i);
            } else {
                daydata.add("" + i);
            }
        }
        wp_day.setData(daydata);
        wp_year.setData(yeardata);
        wp_month.setData(monthdata);
    }

    @Override
    protected void init() {
        calendar = Calendar.getInstance();
        starttime_lay = findViewById(R.id.starttime_lay);
        back = findViewById(R.id.back);
        down_tv = findViewById(R.id.down_tv);
        endtime_lay = findViewById(R.id.endtime_lay);
        timeselect_lay = findViewById(R.id.timeselect_lay);
        starttimetv = findViewById(R.id.starttime_tv);
        endtime_tv = findViewById(R.id.endtime_tv);
        datecancel = findViewById(R.id.datecancel);
        dateok = findViewById(R.id.dateok);
        wp_day = (WheelPicker) findViewById(R.id.wp_day);
        wp_month = (WheelPicker) findViewById(R.id.wp_month);
        wp_year = (WheelPicker) findViewById(R.id.wp_year);
        starttime_lay.setOnClickListener(this);
        endtime_lay.setOnClickListener(this);
        datecancel.setOnClickListener(this);
        dateok.setOnClickListener(this);
        // Only `Starttime` is tested; when it holds a value, `Endtime` is shown next to it as
        // stored. Otherwise both labels start at today's date.
        if (!Utils.isnull(ConstantData.Starttime)) {
            starttimetv.setText(ConstantData.Starttime);
            endtime_tv.setText(ConstantData.Endtime);
        } else {
            starttimetv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
            endtime_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        }
        // Chooses which `ConstantData` pair the done button writes; it defaults to false.
        isplant = getIntent().getBooleanExtra("plant", false);
        initlistdata();
    }

    @Override
    protected void setlisteners() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        down_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plant branch closes the screen directly, while the general branch calls
                // `back()` after saving.
                if (isplant) {
                    ConstantData.PlantStarttime = starttimetv.getText().toString();
                    ConstantData.PlantEndtime = endtime_tv.getText().toString();
                    AlarmsetdateAct.this.finish();
                } else {
                    ConstantData.Starttime = starttimetv.getText().toString();
                    ConstantData.Endtime = endtime_tv.getText().toString();
                    back();
                }
            }
        });
        wp_year.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int position) {
                // Uses the new year with the month currently on the month wheel, builds the first
                // day of that month, for example "2024" + "02" + "01" = "20240201", and refills
                // the day wheel with the count `Dateu.monthDays` gives for it.
                year = yeardata.get(position);
                String selectmonth = monthdata.get(wp_month.getCurrentItemPosition());
                //convert calendar
                Date parseDateyyyyMMdd = Dateu.parseDateyyyyMMdd(year + selectmonth + "" + "01");
                int m = Dateu.monthDays(parseDateyyyyMMdd);
                daydata.clear();
                for (int i = 1; i < m + 1; i++) {
                    if (i < 10)
                        daydata.add("0" + i);
                    else daydata.add("" + i);
                }
                wp_day.setData(daydata);

            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
        wp_month.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelSelected(int position) {
                // Same as the year listener, but it takes the year from the year wheel's current
                // position and the month from the new selection.
                year = yeardata.get(wp_year.getCurrentItemPosition());
                month = monthdata.get(position);
                //convert calendar;
                Date parseDateyyyyMMdd = Dateu.parseDateyyyyMMdd(year + "" + month + "01");
                int m = Dateu.monthDays(parseDateyyyyMMdd);
                daydata.clear();
                for (int i = 1; i < m + 1; i++) {
                    if (i < 10)
                        daydata.add("0" + i);
                    else
                        daydata.add("" + i);
                }
                wp_day.setData(daydata);
            }

            @Override
            public void onWheelScrolled(int offset) {

            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.starttime_lay:
                timeselect_lay.setVisibility(View.VISIBLE);
                isstarttime = true;
                break;
            case R.id.endtime_lay:
                timeselect_lay.setVisibility(View.VISIBLE);
                isstarttime = false;
                break;
            case R.id.datecancel:
                timeselect_lay.setVisibility(View.GONE);
                break;
            case R.id.dateok:
                // Reads each wheel's current position from its list, for example 2023, 07, 09
                // becomes "2023-07-09", and writes the result into the label chosen by
                // `isstarttime`.
                String string = yeardata.get(wp_year.getCurrentItemPosition());
                String string1 = monthdata.get(wp_month.getCurrentItemPosition());
                String string2 = daydata.get(wp_day.getCurrentItemPosition());
                String s = string + "-" + string1 + "-" + string2;
                if (isstarttime) {
                    starttimetv.setText(s);
                } else {
                    endtime_tv.setText(s);
                }
                timeselect_lay.setVisibility(View.GONE);
                break;
        }
    }
}
