/*
 * Hosts a five-page swipeable chart screen for one plant, with a row of day/week/month/year/all
 * tabs and a date label that can be stepped backward and forward. initViews builds the five chart
 * views into a ViewFlipper, and pageindex is the one page index that touch swipes, tab clicks and
 * the indicator dots all read and move. The pair DATE_type and calendar decides which period
 * time_tv shows, and refalshdata passes that label plus DATE_type to whichever chart is on screen.
 * Tab and arrow handlers always change the period first and call refalshdata last, so the query
 * sees the new label.
 */
package calmeto.com.smartmeret.fragment.plant;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import calmeto.com.smartmeret.BaseFragment;
import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.misc.Dateu;
import calmeto.com.smartmeret.utils.SharedPreferencesUtils;
import calmeto.com.smartmeret.utils.Utils;
import calmeto.com.smartmeret.view.Consumedenergyview;
import calmeto.com.smartmeret.view.Energechatview;
import calmeto.com.smartmeret.view.Energyanalysisview;
import calmeto.com.smartmeret.view.Generatedenergyview;
import calmeto.com.smartmeret.view.Poweranalysis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlantChartfragment extends BaseFragment {


    /**
     * Looks up every widget, fills the date strings and adds the chart views; it reads context, so
     * it depends on onAttach having stored it first.
     */
    @Override
    @RequiresApi(api = 23)
    protected void initViews(View view) {
        imv1 = (ImageView) view.findViewById(R.id.imv1);
        imv2 = (ImageView) view.findViewById(R.id.imv2);
        imv3 = (ImageView) view.findViewById(R.id.imv3);
        imv4 = (ImageView) view.findViewById(R.id.imv4);
        imv5 = (ImageView) view.findViewById(R.id.imv5);
        timelay = (RelativeLayout) view.findViewById(R.id.timelay);
        // The dots are added in page order, so index i in imvdatals is the dot for flipper child
        // i; nextpage and lastpage rely on this pairing.
        imvdatals.add(imv1);
        imvdatals.add(imv2);
        imvdatals.add(imv3);
        imvdatals.add(imv4);
        imvdatals.add(imv5);

        day_tv = (TextView) view.findViewById(R.id.day_tv);
        week_tv = (TextView) view.findViewById(R.id.week_tv);
        month_tv = (TextView) view.findViewById(R.id.month_tv);
        year_tv = (TextView) view.findViewById(R.id.year_tv);
        all_tv = (TextView) view.findViewById(R.id.all_tv);
        time_tv = (TextView) view.findViewById(R.id.time_tv);
        lastday_btn = (ImageButton) view.findViewById(R.id.lastday_btn);
        nextday_btn = (ImageButton) view.findViewById(R.id.nextday_btn);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

        title_tv = (TextView) view.findViewById(R.id.title_tv);
        if (!Utils.isnull(SharedPreferencesUtils.get(context, "PLANTNAME"))) {
            title_tv.setText(SharedPreferencesUtils.get(context, "PLANTNAME"));
        }
        cumo_rel = (RelativeLayout) view.findViewById(R.id.cumo_rel);


        calendar = Calendar.getInstance();
        time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
        // These three strings are taken once, when the views are built, and stay fixed; the
        // next-arrow guard compares the label against them to stop stepping past the current day,
        // month or year.
        toady = Utils.DateFormat("yyyy-MM-dd", calendar.getTime());
        month = Utils.DateFormat("yyyy-MM", calendar.getTime());
        year = Utils.DateFormat("yyyy", calendar.getTime());

        back_iv = (ImageButton) view.findViewById(R.id.back_iv);
        doinfo_btn = (ImageButton) view.findViewById(R.id.doinfo_btn);
        satusiv = (ImageView) view.findViewById(R.id.status_iv);
        doinfo_btn.setVisibility(View.INVISIBLE);
        // The first status icon comes from the "status" key, while refalshdata later reads
        // "PLANT_STATUS", so the two keys decide the icon before and after the first refresh.
        int getsum = SharedPreferencesUtils.getsum(context, "status");
        Utils.setstatus(context, satusiv, getsum);


        Utils.setViewFlipperFromRightToLeftAnimation(viewFlipper);

        consumedenergyview = new Consumedenergyview(context);
        energechatview = new Energechatview(context);
        energyanalysisview = new Energyanalysisview(context);
        generatedenergyview = new Generatedenergyview(context);
        // Reset to 0 here, matching the default DATE_type of day; the tab handlers later write 0
        // to 4 to match the DATE_type they select.
        SharedPreferencesUtils.putInt(context,"VIEW_MODE",0);
        poweranalysis = new Poweranalysis(context);
        // The order of addView fixes the page numbers: 0 power analysis, 1 energy chart, 2
        // generated, 3 consumed, 4 analysis. The switch in refalshdata and the indicator dots both
        // assume this order.
        viewFlipper.addView(poweranalysis);
        viewFlipper.addView(energechatview);
        viewFlipper.addView(generatedenergyview);
        viewFlipper.addView(consumedenergyview);
        viewFlipper.addView(energyanalysisview);


        viewFlipper.setDisplayedChild(pageindex);


        setonclik();
    }

    /**
     * The values 0 to 4 are compared with pageindex in refalshdata, so they pick flipper pages;
     * the separate DATE_TYPE_ constants pick the time period.
     */
    public static final int CURRENT_SELECT_VIEW = -1;
    public static final int DAY_VIEW = 0;
    public static final int WEEK_VIEW = 1;
    public static final int MONTH_VIEW = 2;
    public static final int YEAR_VIEW = 3;
    public static final int TOTAL_VIEW = 4;
    private Energyanalysisview energyanalysisview;
    private Generatedenergyview generatedenergyview;
    private Consumedenergyview consumedenergyview;
    private Energechatview energechatview;
    private Poweranalysis poweranalysis;
    private RelativeLayout cumo_rel;
    private TextView all_tv;
    private TextView year_tv;
    private TextView month_tv;
    private TextView week_tv;
    private TextView day_tv;
    private ImageView imv1;
    private ImageView imv2;
    private ImageView imv3;
    private ImageView imv4;
    private ImageView imv5;
    private ImageButton doinfo_btn;
    private ImageButton back_iv;
    private TextView title_tv;
    private ViewFlipper viewFlipper;
    private ImageButton nextday_btn;
    private ImageButton lastday_btn;
    private TextView time_tv;
    private String toady;
    private String month;
    private String year;
    private RelativeLayout timelay;
    /**
     * Stays between 0 and 4; nextpage and lastpage refuse to move past either end.
     */
    private int pageindex = 0;

    @Override
    protected View initRootView(LayoutInflater inflater) {
        // Inflated without a parent, so the root takes no layout params from a container here.
        return inflater.inflate(R.layout.plantchart_main, null);
    }

    @Override
    public void onAttach(final Activity context) {
        super.onAttach(context);
        // Keeps the Activity as the Context passed to SharedPreferencesUtils, Utils and the chart
        // view constructors.
        this.context = context;
    }

    private Context context;
    private ImageView satusiv;

    private void setonclik() {
        // Turns a horizontal drag on cumo_rel into a page change: the X position at DOWN is kept,
        // updated on each MOVE, and compared at UP.
        cumo_rel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = event.getX();
                        // Starting both values equal means a tap with no MOVE gives a zero shift
                        // instead of reusing the last gesture's position.
                        mCurPosX = mPosX;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mCurPosX = event.getX();

                        break;
                    case MotionEvent.ACTION_UP:
                        // A shift must exceed 30 pixels either way; for example DOWN at 100 and UP
                        // at 150 gives +50 and goes back a page, while a 20-pixel drag does
                        // nothing.
                        if (mCurPosX - mPosX > 0
                                && (Math.abs(mCurPosX - mPosX) > 30)) {
                            //向右滑动

                            lastpage();

                        } else if (mCurPosX - mPosX < 0
                                && (Math.abs(mCurPosX - mPosX) > 30)) {
                            //向左滑动


                            nextpage();

                        }
                        break;
                }
                // Returning true for every action keeps the MOVE and UP events coming to this
                // listener after DOWN.
                return true;
            }
        });

        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        day_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Day works on any page; it resets the label to today and refreshes whatever page
                // is showing.
                SharedPreferencesUtils.putInt(context, "VIEW_MODE", 0);
                day_tv.setTextColor(getResources().getColor(R.color.light_red));
                week_tv.setTextColor(getResources().getColor(R.color.black));
                month_tv.setTextColor(getResources().getColor(R.color.black));
                year_tv.setTextColor(getResources().getColor(R.color.black));
                all_tv.setTextColor(getResources().getColor(R.color.black));

                DATE_type = DATE_TYPE_DAY;
                settimetvsum();
                refalshdata();
            }
        });
        week_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.putInt(context,"VIEW_MODE",1);
                day_tv.setTextColor(getResources().getColor(R.color.black));
                week_tv.setTextColor(getResources().getColor(R.color.light_red));
                month_tv.setTextColor(getResources().getColor(R.color.black));
                year_tv.setTextColor(getResources().getColor(R.color.black));
                all_tv.setTextColor(getResources().getColor(R.color.black));
                DATE_type = DATE_TYPE_WEEK;
                // On page 0 this tab only switches to page 1; nextpage refreshes with the new
                // DATE_type, but settimetvsum is skipped on this path, so time_tv keeps its
                // earlier text. The month, year and all tabs follow the same rule.
                if (pageindex==0){
                    nextpage();
                    return;
                }
                settimetvsum();
                refalshdata();
            }
        });
        month_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.putInt(context,"VIEW_MODE",2);
                day_tv.setTextColor(getResources().getColor(R.color.black));
                week_tv.setTextColor(getResources().getColor(R.color.black));
                month_tv.setTextColor(getResources().getColor(R.color.light_red));
                year_tv.setTextColor(getResources().getColor(R.color.black));
                all_tv.setTextColor(getResources().getColor(R.color.black));

                DATE_type = DATE_TYPE_MOUNTH;
                if (pageindex==0){
                    nextpage();
                    return;
                }
                settimetvsum();
                refalshdata();
            }
        });
        year_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.putInt(context,"VIEW_MODE",3);
                day_tv.setTextColor(getResources().getColor(R.color.black));
                week_tv.setTextColor(getResources().getColor(R.color.black));
                month_tv.setTextColor(getResources().getColor(R.color.black));
                year_tv.setTextColor(getResources().getColor(R.color.light_red));
                all_tv.setTextColor(getResources().getColor(R.color.black));
                DATE_type = DATE_TYPE_YEAR;
                if (pageindex==0){
                    nextpage();
                    return;
                }
                settimetvsum();
                refalshdata();
            }
        });
        all_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.putInt(context,"VIEW_MODE",4);
                day_tv.setTextColor(getResources().getColor(R.color.black));
                week_tv.setTextColor(getResources().getColor(R.color.black));
                month_tv.setTextColor(getResources().getColor(R.color.black));
                year_tv.setTextColor(getResources().getColor(R.color.black));
                all_tv.setTextColor(getResources().getColor(R.color.light_red));
                DATE_type = DATE_TYPE_HISTORY;
                if (pageindex==0){
                    nextpage();
                    return;
                }
                settimetvsum();
                refalshdata();
            }
        });

        lastday_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the calendar back one unit of the current period, rewrites the label, then
                // queries with the new label.
                movetime(-1);
                refalshdata();
            }
        });
        nextday_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each guard hands the label to Dateu.checkistoday along with one of the strings
                // captured in initViews; if any check reports true, the click ends without moving
                // time or refreshing.
                if (Dateu.checkistoday(toady, time_tv.getText().toString().trim())) {
                    return;
                }
                if (Dateu.checkistoday(month, time_tv.getText().toString().trim())) {
                    return;
                }
                if (Dateu.checkistoday(year, time_tv.getText().toString().trim())) {
                    return;
                }
                movetime(1);
                refalshdata();
            }
        });
    }

    //日期时间
    private Calendar calendar = null;
    /**
     * Used to index dateFormat and, plus one, as the period code given to the chart queries.
     */
    private final static int DATE_TYPE_DAY = 0;
    private final static int DATE_TYPE_WEEK = 1;
    private final static int DATE_TYPE_MOUNTH = 2;
    private final static int DATE_TYPE_YEAR = 3;
    private final static int DATE_TYPE_HISTORY = 4;
    private int[] dateTypeList = new int[]{DATE_TYPE_DAY, DATE_TYPE_MOUNTH,
            DATE_TYPE_YEAR, DATE_TYPE_HISTORY};
    private int dateTypeInt = 0;
    private int DATE_type = DATE_TYPE_DAY;
    /**
     * Indexed by DATE_type: day and week both use a full date, month uses year-month, year uses
     * the year alone, and history has an empty pattern.
     */
    private String[] dateFormat = new String[]{"yyyy-MM-dd", "yyyy-MM-dd",
            "yyyy-MM", "yyyy", ""};
    private float mPosX;//第一个手指对应的X坐标
    private float mCurPosX;

    /**
     * For the four dated tabs it starts the calendar again from now, so switching tabs always
     * shows the current period, and it shows the date bar.
     */
    private void settimetvsum() {
        switch (DATE_type) {
            case DATE_TYPE_DAY:
                calendar = Calendar.getInstance();
                time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
                timelay.setVisibility(View.VISIBLE);
                break;
            case DATE_TYPE_WEEK:
                calendar = Calendar.getInstance();
                time_tv.setText(Utils.DateFormat("yyyy-MM-dd", calendar.getTime()));
                timelay.setVisibility(View.VISIBLE);
                break;
            case DATE_TYPE_MOUNTH:
                calendar = Calendar.getInstance();
                time_tv.setText(Utils.DateFormat("yyyy-MM", calendar.getTime()));
                timelay.setVisibility(View.VISIBLE);
                break;
            case DATE_TYPE_YEAR:
                calendar = Calendar.getInstance();
                time_tv.setText(Utils.DateFormat("yyyy", calendar.getTime()));
                timelay.setVisibility(View.VISIBLE);
                break;
            // History hides the date bar and leaves calendar and the label as they were.
            case DATE_TYPE_HISTORY:
                timelay.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Moves the shared calendar by one unit of the current period and writes the new text to
     * time_tv, returning that text.
     */
    private String movetime(int movestatus) {
        String timesum = "";
        // History has no case below, so it keeps this default field.
        int timeint = (Calendar.DAY_OF_MONTH);
        switch (DATE_type) {
            case DATE_TYPE_DAY:
                timeint = (Calendar.DAY_OF_MONTH);
                break;
            case DATE_TYPE_MOUNTH:
                timeint = (Calendar.MONTH);
                break;
            case DATE_TYPE_WEEK:
                // Week also steps by DAY_OF_MONTH, so each arrow press in week mode moves one day,
                // not seven.
                timeint = (Calendar.DAY_OF_MONTH);
                break;
            case DATE_TYPE_YEAR:

                timeint = (Calendar.YEAR);
                break;

            case DATE_TYPE_HISTORY:

                break;
        }

        // 0 starts from now, -1 and 1 step, and 8 only returns the label as it stands without
        // touching calendar or time_tv; any other value formats the calendar unchanged.
        // Calendar.add carries into larger fields, so stepping MONTH back from January lands on
        // December of the year before.
        if (movestatus == 0) {
            calendar = Calendar.getInstance();
        } else if (movestatus == -1) {
            calendar.add(timeint, -1);
        } else if (movestatus == 1) {
            calendar.add(timeint, 1);
        } else if (movestatus == 8) {
            timesum = time_tv.getText().toString();
            return timesum;
        }
        // If formatting throws, timesum stays empty and the label is blanked below.
        try {
            timesum = Utils.DateFormat(dateFormat[DATE_type], calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        time_tv.setText(timesum);
        return timesum;
    }

    private List<ImageView> imvdatals = new ArrayList<>();


    /**
     * Refreshes the title and status icon, then reloads only the chart for the current page, using
     * time_tv's text and DATE_type + 1 as the query period.
     */
    public void refalshdata() {
        String plantname = SharedPreferencesUtils.get(context, "PLANTNAME");
        if (title_tv != null && !TextUtils.isEmpty(plantname)) {
            title_tv.setText(plantname);
        }
        // Reads the "PLANT_STATUS" key, unlike the "status" key used in initViews.
        int visibilty = SharedPreferencesUtils.getsum(context, "PLANT_STATUS");
        Utils.setstatus(context, satusiv, visibilty);
        switch (pageindex) {
            case DAY_VIEW:
                poweranalysis.setdefultdata();
                poweranalysis.getalldata(time_tv.getText().toString());
                // falls through: the energy chart page is refreshed as well
            case WEEK_VIEW:
                energechatview.setdefultdata();
                energechatview.inittestdata();
                // The period code is one above DATE_type, so day sends 1, week 2, month 3, year 4
                // and history 5.
                energechatview.queryAmmeterPlantChartEm(DATE_type + 1, time_tv.getText().toString());
                break;
            case MONTH_VIEW:
                generatedenergyview.queryAmmeterPlantGeneratedEm(DATE_type + 1, time_tv.getText().toString());
                break;
            case YEAR_VIEW:
                consumedenergyview.queryAmmeterPlantGeneratedEm(DATE_type + 1, time_tv.getText().toString());
                break;
            case TOTAL_VIEW:
                energyanalysisview.queryAmmeterPlantAnalyEm(DATE_type + 1, time_tv.getText().toString());
                break;
        }
    }

    /**
     * Advances one page at most up to 4, reloads the new page's data, moves the highlighted dot,
     * then flips the view.
     */
    private void nextpage() {
        if (pageindex == 4) {
            return;
        }
        pageindex++;

        Utils.setViewFlipperFromRightToLeftAnimation(viewFlipper);

        // pageindex is already incremented, so this refresh loads the incoming page before it is
        // displayed.
        refalshdata();
        // Exactly one dot, the one at pageindex, gets the highlighted drawable; the other four are
        // reset.
        for (int i = 0; i < imvdatals.size(); i++) {
            if (i == pageindex) {
                imvdatals.get(i).setBackground(getResources().getDrawable(R.drawable.blueyuandian));

            } else {
                imvdatals.get(i).setBackground(getResources().getDrawable(R.drawable.unline_plant));

            }
        }
        viewFlipper.setDisplayedChild(pageindex);
    }

    /**
     * Goes back one page at most down to 0, using the reverse slide animation.
     */
    private void lastpage() {
        if (pageindex == 0) {
            return;
        }
        pageindex--;

        Utils.setViewFlipperFromLeftToRightAnimation(viewFlipper);
        // Page 0 runs the day tab's click handler, which sets VIEW_MODE to 0, recolors the tabs,
        // sets DATE_type to day, resets the label to today and refreshes.
        if (pageindex == 0) {
            day_tv.callOnClick();
        } else {
            refalshdata();
        }
        for (int i = 0; i < imvdatals.size(); i++) {
            if (i == pageindex) {
                imvdatals.get(i).setBackground(getResources().getDrawable(R.drawable.blueyuandian));

            } else {
                imvdatals.get(i).setBackground(getResources().getDrawable(R.drawable.unline_plant));

            }
        }

        viewFlipper.setDisplayedChild(pageindex);
    }
}
