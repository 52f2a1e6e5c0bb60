/*
 * Template for the app's screens: subclasses fill in setContentView, init and setlisteners, and
 * onCreate calls them after storing context, so init can already use findViewById and context.
 * showTab tracks the visible fragment in currentTab. It adds a fragment the first time and only
 * hides or shows it afterwards, so each tab keeps its views between switches.
 */
package calmeto.com.smartmeret;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's screens: onCreate sets the layout, colours the status bar, then runs init and
 * setlisteners, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    private Fragment currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any subclass hook runs, since init and the listeners use context.
        context = this;
        setContentView();
        initImmersionBar();
        init();
        setlisteners();
    }

    protected abstract void setContentView();

    protected abstract void init();

    protected abstract void setlisteners();

    public void initImmersionBar() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.main_layout_bar_default).init();
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void back() {
        finish();
    }

    /** Shows the tab's fragment in the container and hides the one shown before. */
    protected void showTab(Fragment next, int containerId) {
        if (next == null || next == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab != null) {
            transaction.hide(currentTab);
        }
        // Adding a fragment that is already added throws IllegalStateException, so later switches
        // only show it.
        if (next.isAdded()) {
            transaction.show(next);
        } else {
            transaction.add(containerId, next);
        }
        transaction.commit();
        currentTab = next;
    }
}
