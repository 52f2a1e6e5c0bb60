/*
 * Shows a dialog listing option values for one parameter, built either from a String array or,
 * when dataType is true, from a list of StepEnumernation items. The constructor only stores the
 * data and onCreate builds the list adapter, so setmParamValueList works only after the dialog has
 * been created. The adapter highlights the row that matches the current value. A tap stores the
 * chosen value, which the listener reads back through getParamNewValue inside
 * onDialogPositiveClick.
 */
package com.calmeto.wificonfig.Link.custom;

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

import com.calmeto.wificonfig.Link.bean.StepEnumernation;
import com.calmeto.wificonfig.Link.util.L;
import com.calmeto.wificonfig.R;

import java.util.List;

/**
 * 选择项当前参数
 * 可传入数组
 * 也可传入 List<StepEnumernation> 需设置dataType为true
 */
public class SelectDialog extends Dialog {

    // 实例化当前Dialog的TAG
    private static final String TAG = SelectDialog.class.getName() + ".TAG";

    // Dialog中显示的参数描述
    private String mparamName;
    // 当前参数值
    private String mParamValue;
    // 单选对话框监听器
    private SelectDialogListener mListener;
    // 可选参数值列表
    private String[] mParamValueList;
    /**
     * Option source used instead of mParamValueList when dataType is true; each item gives a
     * display text, a raw value and a unit.
     */
    private List<StepEnumernation> mList;
    // 选项适配器，用于绑定并显示选择值
    private ParamValueListAdapter mParamValueListAdapter;
    // 点击的参数索引
    private int mParamIndex;
    // 参数ID
    private String mParamId;
    // 参数新值
    private String mParamNewValue;
    // 判断是否需要StepEnumernation做显示
    private boolean dataType = false;
    private Context context;

    // 定义Fragment类的Argument参数
    private static final String ARG_PARAM_NAME =
            "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_NAME";

    private static final String ARG_PARAM_VALUE =
            "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE";

    private static final String ARG_PARAM_VALUE_LIST =
            "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_VALUE_LIST";

    private static final String ARG_PARAM_INDEX =
            "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_INDEX";

    private static final String ARG_PARAM_ID =
            "com.sinengpower.android.powerinsight.SelectDialogFragment.ARG_PARAM_ID";




    /**
     * 构造函数
     * @param context 上下文对象
     */
    //构造函数，显示数据
    public SelectDialog(Context context, String paramName,
                            String paramValue,
                            String[] paramValueList,
                            SelectDialogListener listener) {

        // Both constructors apply the R.style.dialog theme and only store their arguments; no
        // views exist until onCreate.
        super(context, R.style.dialog);
        this.context = context;
        this.mparamName = paramName;
        this.mParamValue = paramValue;
        this.mParamValueList = paramValueList;
        this.mListener = listener;
    }



    //构造函数，显示数据
    public SelectDialog(Context context, String paramName,
                            String paramValue,
                            List<StepEnumernation> paramValueList,boolean dataType,
                            SelectDialogListener listener) {

        // dataType decides which source onCreate and the click handler read, so it must be true
        // for mList to be shown.
        super(context, R.style.dialog);
        this.context = context;
        this.mparamName = paramName;
        this.mParamValue = paramValue;
        this.mList = paramValueList;
        this.dataType = dataType;
        this.mListener = listener;
    }


    /**
     * Getter方法：获取参数ID
     *
     * @return 字符串类型的ID
     */
    public String getParamId() {
        return mParamId;
    }

    /**
     * Getter方法：获取参数值索引
     *
     * @return Integer类型的Index
     */
    public int getParamIndex() {
        return mParamIndex;
    }

    /**
     * Getter方法：获取用户新输入的参数值
     *
     * @return 字符串类型的NewValue
     */
    public String getParamNewValue() {
        return mParamNewValue;
    }


    //设置参数
    public void setmParamValueList(String value) {
        try {
            // Changing the current value changes which row getView highlights.
            this.mParamValue = value;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Uses the adapter created in onCreate and redraws the rows so the highlight moves to
            // the new value.
            mParamValueListAdapter.notifyDataSetChanged();

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.link_fragment_dialog_select_local);
        // 更新布局
        ListView list = (ListView) findViewById(R.id.fragment_dialog_select_listview);
        // The adapter is built in the same mode as the click handler below, so a position means
        // the same item in both.
        if (dataType) {
            //判断dataType的值
            mParamValueListAdapter = new ParamValueListAdapter(mList,true);
        } else {
            mParamValueListAdapter = new ParamValueListAdapter(mParamValueList);
        }

        list.setAdapter(mParamValueListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dataType) {
                    // The value stored is the raw getValue, not the getShowValue text the row
                    // displays.
                    mParamNewValue = mList.get(position).getValue();
                } else {
                    mParamNewValue = mParamValueList[position];
                }
                // The dialog is not dismissed here; every tap reports the choice, and closing is
                // left to the listener.
                mListener.onDialogPositiveClick(SelectDialog.this);
            }
        });

        TextView paramName = (TextView) findViewById(R.id.fragment_dialog_select_textview_paramname);
        paramName.setText(mparamName);



    }


    /**
     * Works in one of two modes fixed by the constructor; isList stays false for the array
     * constructor, so getCount, getItem and getView read the array.
     */
    private class ParamValueListAdapter extends BaseAdapter {

        private List<StepEnumernation> list;
        private String[] mParamValueList;
        private Context mContext;
        private boolean isList = false;//判断是否使用传入的list数据

        public ParamValueListAdapter(List<StepEnumernation> list,boolean isList) {
            this.list = list;
            this.isList = isList;
            mContext = SelectDialog.this.getContext();
        }



        public ParamValueListAdapter(String[] mParamValueList) {
            this.mParamValueList = mParamValueList;

            mContext = SelectDialog.this.getContext();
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

        @SuppressLint({"InflateParams", "ResourceAsColor"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled row views are reused and fully rebound below, because text and colour are
            // set on every call.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.param_value_list_item_local, null);
            }
            //绑定控件

            TextView optionName = (TextView) convertView.findViewById(R.id.param_value_list_item_textview);
            //设置值
            String str = "";
            boolean isSelect = false;
            if (isList) {
                StepEnumernation enumernation = list.get(position);
                if (enumernation != null) {
                    str = list.get(position).getShowValue();
                    String value = enumernation.getValue();
                    // The unit is stripped from the current value before comparing, e.g. current
                    // "50Hz" with unit "Hz" becomes "50", which matches an item whose value is
                    // "50".
                    String   value2 = mParamValue.replace(enumernation.getUnit(),"");
                    // An item with an empty value is never highlighted, even if the stripped
                    // current value is also empty.
                    if (!TextUtils.isEmpty(value)) {
                        isSelect = value2.equals(value);
                    } else {
                        isSelect = false;
                    }

                    L.e("value:"+str+"--------"+value+"----equals:"+isSelect);
                }
            } else {
                str = mParamValueList[position];
                // In array mode the match is an exact string comparison with the current value,
                // with no unit handling.
                isSelect = str.equals(mParamValue);
            }

            optionName.setText(str);
            // Matching rows get the title colour and all others the light gray, so each redraw
            // resets rows that are no longer selected.
            if (isSelect) {

                L.e("value:"+mParamValue+"--------"+str);
                optionName.setTextColor(context.getResources().getColor(R.color.bg_title_start_color_default));
            } else {
                optionName.setTextColor(context.getResources().getColor(R.color.gray_lighter));
            }


            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, matching the position index used by the click handler.
            return position;
        }
    }

    /**
     * Only onDialogPositiveClick is invoked by the item tap handler.
     */
    public interface SelectDialogListener {
        public void onDialogPositiveClick(SelectDialog dialog);

        public void onDialogNegativeClick(SelectDialog dialog);
    }
}
