package com.calmeto.library.helpandfeedback.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import calmeto.com.smartmeret.ui.CustomProgressDialog;

import com.calmeto.library.helpandfeedback.R;
import com.calmeto.library.helpandfeedback.bean.UserInfo;
import com.calmeto.library.helpandfeedback.utils.Utils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the help and feedback screens: onCreate sets the layout, binds its views, runs initData
 * (which reads the extras) and then initImmersionBar. baseDialog is the loading dialog.
 */
public abstract class MyBaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Dialog baseDialog;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initData so subclasses can use it there.
        mContext = this;
        setContentView(initLayout());
        // Binding comes after setContentView, when the views exist.
        unbinder = ButterKnife.bind(this);
        baseDialog = new CustomProgressDialog(this, getString(R.string.loading), R.drawable.frame);
        initData();
        // Runs after initData because subclasses read the user, and so the skin colour, in
        // initData.
        initImmersionBar();
    }

    protected abstract int initLayout();

    protected abstract void initData();

    protected abstract void initImmersionBar();

    /** Colours the status bar with the user's skin colour, or the default one. */
    protected void setInitImmersionBar(UserInfo userInfo) {
        // A skin resource id of 0 means none was chosen.
        int color = userInfo != null && userInfo.getSkinResId() != 0
                ? userInfo.getSkinResId() : R.color.main_layout_bar_default;
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(color).init();
    }

    public String getStringRes(int resId) {
        return getResources().getString(resId);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the window goes, and the views are unbound once
        // here.
        Utils.dismissDialog(baseDialog);
        unbinder.unbind();
        super.onDestroy();
    }
}
