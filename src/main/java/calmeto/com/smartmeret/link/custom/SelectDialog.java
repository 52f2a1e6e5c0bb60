/*
 * Shows a parameter name and a list of choices, and highlights the row that matches the current
 * value. Tapping a row stores its value and calls SelectDialogListener.onDialogPositiveClick; the
 * listener then reads the value with getParamNewValue. The constructor decides the data source,
 * either a String array or, with the flag true, a StepEnumernation list. dataType keeps onCreate,
 * the click handler and the adapter on that same source. The dialog never dismisses itself on a
 * tap.
 */
package calmeto.com.smartmeret.link.custom;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import calmeto.com.smartmeret.R;
import calmeto.com.smartmeret.link.bean.StepEnumernation;
import calmeto.com.smartmeret.link.util.L;

import java.util.List;

public class SelectDialog extends Dialog {

    private static final String TAG = SelectDialog.class.getName() + ".TAG";

    private static final String ARG_PARAM_NAME = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_NAME";
    private static final String ARG_PARAM_VALUE = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE";
    private static final String ARG_PARAM_VALUE_LIST = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE_LIST";
    private static final String ARG_PARAM_ID = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_ID";
    private static final String ARG_PARAM_INDEX = "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_INDEX";
    /**
     * True selects the StepEnumernation list; only the list constructor can set it.
     */
    private boolean dataType = false;
    private String mparamName;
    private String mParamValue;
    private String mParamId;
    private int mParamIndex;
    private String[] mParamValueList;
    private List<StepEnumernation> mList;
    private ParamValueListAdapter mParamValueListAdapter;
    private String mParamNewValue;
    private Context context;

    private SelectDialogListener mListener;

    public SelectDialog(Context context, String paramName, String paramValue,
                        String[] paramValueList, SelectDialogListener listener) {
        super(context, R.style.dialog);

        this.context = context;
        mparamName = paramName;
        mParamValue = paramValue;
        mParamValueList = paramValueList;
        mListener = listener;
    }

    /*Constructor to make up for diff of dataType*/
    public SelectDialog(Context context, String paramName,
                        String paramValue, List<StepEnumernation> list, boolean b,
                        SelectDialogListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        mparamName = paramName;
        mParamValue = paramValue;
        mList = list;
        dataType = b;
        mListener = listener;
    }

    public String getParamId() {
        return mParamId;
    }

    public int getParamIndex() {
        return mParamIndex;
    }

    public String getParamNewValue() {
        return mParamNewValue;
    }

    /**
     * Replaces the current value (not the list) and refreshes the rows so getView recolors the
     * highlight. It needs onCreate to have built the adapter first, and the refresh runs even if
     * the assignment fails.
     */
    public void setmParamValueList(String paramValue) {
        try {
            mParamValue = paramValue;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mParamValueListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_dialog_select_local);

        ListView listViewParamValueList = (ListView) findViewById(R.id.fragment_dialog_select_listview);
        // The adapter reads the same source that the click handler indexes below.
        if (dataType) {
            mParamValueListAdapter = new ParamValueListAdapter(mList, true);
        } else {
            mParamValueListAdapter = new ParamValueListAdapter(mParamValueList);
        }
        listViewParamValueList.setAdapter(mParamValueListAdapter);

        listViewParamValueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes the collection the adapter shows. In list mode the
                // stored value is the item's value, not its display text.
                if (dataType) {
                    mParamNewValue = mList.get(position).getValue();
                } else {
                    mParamNewValue = mParamValueList[position];
                }
                mListener.onDialogPositiveClick(SelectDialog.this);
            }
        });

        final TextView textViewParamName = (TextView) findViewById(R.id.fragment_dialog_select_textview_paramname);
        textViewParamName.setText(mparamName);
    }

    /**
     * isList mirrors the dialog's dataType, so only one of its two sources is set.
     */
    private class ParamValueListAdapter extends BaseAdapter {
        private String[] mParamValueList;
        private Context mContext;
        private List<StepEnumernation> list;
        private boolean isList = false;

        public ParamValueListAdapter(String[] objects) {
            mParamValueList = objects;
            // getContext here is the enclosing dialog's context.
            mContext = getContext();
        }

        public ParamValueListAdapter(List<StepEnumernation> list,
                                     boolean b) {
            this.list = list;
            isList = b;
            mContext = getContext();
        }

        @Override
        public int getCount() {
            if (isList) {
                return list.size();
            } else {
                return mParamValueList.length;
            }
        }

        @Override
        public Object getItem(int position) {
            if (isList) {
                return list.get(position);
            } else {
                return mParamValueList[position];
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions.
            return position;
        }

        @SuppressLint({"InflateParams", "ResourceAsColor"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.param_value_list_item_local, null);
            }

            TextView paramValueListItemTextView = (TextView) convertView
                    .findViewById(R.id.param_value_list_item_textview);

            // A null list entry keeps these defaults: blank text and no highlight.
            String value = "";
            boolean equals = false;
            if (isList) {
                StepEnumernation stepEnumernation = list.get(position);
                if (stepEnumernation != null) {
                    value = list.get(position).getShowValue();
                    String valueItem = stepEnumernation.getValue();
                    // Strips the unit from the current value before comparing. Example: current
                    // "50Hz", unit "Hz", item value "50" gives "50" equals "50", so the row is
                    // highlighted.
                    String curValue = mParamValue.replace(stepEnumernation.getUnit(), "");
                    // An item with an empty value is never highlighted.
                    if (!TextUtils.isEmpty(valueItem)) {
                        equals = curValue.equals(valueItem);
                    }

                    L.e("value:" + value + "--------" + valueItem + "----equals:" + equals);
                }
            } else {
                value = mParamValueList[position];
                // Array mode needs an exact whole-string match.
                equals = value.equals(mParamValue);
            }
            paramValueListItemTextView.setText(value);
            // The matching row gets the title color and every other row gets light gray.
            if (equals) {
                L.e("value:" + mParamValue + "--------" + value);
                paramValueListItemTextView.setTextColor(context.getResources().getColor(R.color.bg_title_start_color_default));
            } else {
                paramValueListItemTextView.setTextColor(context.getResources().getColor(R.color.gray_lighter));
            }

            return convertView;
        }

    }

    /**
     * This dialog itself calls only onDialogPositiveClick.
     */
    public interface SelectDialogListener {
        public void onDialogPositiveClick(SelectDialog selectDialog);

        public void onDialogNegativeClick(SelectDialog selectDialog);
    }
}
