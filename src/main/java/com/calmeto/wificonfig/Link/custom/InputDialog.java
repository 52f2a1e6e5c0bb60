/*
 * Shows a parameter name, an edit field hinted with the current value, and OK and Cancel buttons.
 * onCreate maps a numeric code to the keyboard type. OK or the keyboard's Done action stores the
 * typed text and calls onDialogPositiveClick. Cancel sets the value to null, calls
 * onDialogNegativeClick and dismisses the dialog. The positive paths leave dismissal to the
 * listener.
 */
package com.calmeto.wificonfig.Link.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.wificonfig.R;

public class InputDialog extends Dialog {

    private String mparamName;
    private String mParamValue;
    /**
     * Input type code, mapped to a keyboard in onCreate.
     */
    private int mParamInputType;
    private String mParamId;
    private int mParamIndex;
    private String mParamDescription;
    /**
     * Null after Cancel; after a confirm it holds the typed text, which may be empty.
     */
    private String mParamNewValue;
    private EditText mEditTextParamValue;
    private InputDialogListener mListener;

    public InputDialog(Context context, String paramName, String paramValue, int paramInputType,
                       InputDialogListener listener) {
        super(context, R.style.dialog);

        mparamName = paramName;
        mParamValue = paramValue;
        mParamInputType = paramInputType;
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
     * Before onCreate the edit field is still null. The exception is caught, but mParamValue is
     * already stored, so onCreate applies it as the hint later.
     */
    public void setParamValue(String paramValue) {
        try {
            mParamValue = paramValue;
            mEditTextParamValue.setHint(paramValue);
            Log.e("InputDialog", ">>>>>>>>>>>>>>>>>>" + paramValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_dialog_input_local);
        final TextView textViewParamName = (TextView) findViewById(R.id.fragment_dialog_input_textview_paramname);//查看配网参数提示
        mEditTextParamValue = (EditText) findViewById(R.id.fragment_dialog_input_edittext_paramvalue);//输入配网参数值
        TextView textViewParamDescription = (TextView) findViewById(R.id.fragment_dialog_input_textview_paramdescription);

        textViewParamName.setText(mparamName);//设置参数显示名称
        // An empty value or "-" leaves the field without a hint.
        if (!TextUtils.isEmpty(mParamValue) && !mParamValue.equals("-")) {
            mEditTextParamValue.setHint(mParamValue);
        }

        final int paramInputType = mParamInputType;

        // input type codes: 1 integer, 2 ip, 3 text, 4 domain, 5 password
        final int integer = 1;
        final int ip = 2;
        final int text = 3;
        final int domain = 4;
        final int password = 5;
        // The integer code still allows a sign and a decimal point.
        if (paramInputType == integer) { // check number
            mEditTextParamValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mEditTextParamValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (paramInputType == ip || paramInputType == domain) {
            mEditTextParamValue.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditTextParamValue.setImeOptions(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_ACTION_DONE);
        } else if (paramInputType == text) {
            mEditTextParamValue.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditTextParamValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else if (paramInputType == password) {
            mEditTextParamValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEditTextParamValue.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditTextParamValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            mEditTextParamValue.setInputType(InputType.TYPE_CLASS_TEXT);
            mEditTextParamValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }


        mEditTextParamValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; other actions return false and keep their default
                // handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Takes the same path as the OK button.
                    mParamNewValue = mEditTextParamValue.getText().toString();
                    mListener.onDialogPositiveClick(InputDialog.this);
                    handled = true;
                }
                return handled;
            }
        });

        textViewParamDescription.setText(mParamDescription);

        Button buttonOk = (Button) findViewById(R.id.fragment_dialog_input_button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mParamNewValue = mEditTextParamValue.getText().toString();
                mListener.onDialogPositiveClick(InputDialog.this);
            }
        });

        Button buttonCancel = (Button) findViewById(R.id.fragment_dialog_input_button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Null lets the listener tell Cancel apart from an empty confirmed entry.
                mParamNewValue = null;
                mListener.onDialogNegativeClick(InputDialog.this);
                // Only Cancel dismisses the dialog here.
                dismiss();
            }
        });

    }

    public interface InputDialogListener {
        public void onDialogPositiveClick(InputDialog inputDialog);

        public void onDialogNegativeClick(InputDialog inputDialog);
    }
}
