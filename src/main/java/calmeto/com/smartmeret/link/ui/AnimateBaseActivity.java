/*
 * Gives activities a fixed setup sequence and slide animations for screen changes. onCreate calls
 * the four abstract hooks in a set order. The launch helpers start the target activity and then
 * call forward() for a left slide, while back() finishes with a right slide.
 */
package calmeto.com.smartmeret.link.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import calmeto.com.smartmeret.R;

public abstract class AnimateBaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hooks run in this order so that the layout exists before initViews looks up views,
        // and the views exist before initData and initListeners use them.
        setContentView();
        initViews(savedInstanceState);
        initData();
        initListeners();
    }

    protected abstract void setContentView();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListeners();

    public void back() {
        finish();
        // The transition has to be set right after finish() so that it replaces the default exit
        // animation of this closing activity.
        overridePendingTransition(R.anim.view_push_right_in, R.anim.view_push_right_out);
    }

    public void forward() {
        // This takes effect only when called right after startActivity or startActivityForResult,
        // which is why both helpers call it last.
        overridePendingTransition(R.anim.view_push_left_in, R.anim.view_push_left_out);
    }


    /*******************页面跳转的快捷方法**********************************/
    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle the intent is sent with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        forward();
    }

    /*******************页面跳转的快捷方法**********************************/
    public void startActivityforResult(Class<?> cls, Bundle bundle, int reuqestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, reuqestCode);
        forward();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
