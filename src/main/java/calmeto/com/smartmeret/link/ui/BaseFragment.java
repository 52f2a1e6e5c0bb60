/*
 * Provides a base fragment that splits view creation into two hooks and runs initData afterwards.
 * onCreate captures the host activity, and onCreateView inflates the root through initRootView
 * before handing it to initViews. onActivityCreated, which comes after onCreateView, then calls
 * initData, so subclasses can rely on their views in initData. onAttach and onDetach keep
 * mAttached current and pick up the activity as a change listener when it implements the
 * interface.
 */
package calmeto.com.smartmeret.link.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {
    protected FragmentActivity mActivity;
    protected boolean mAttached;
    protected View mRootView;
    protected onFragmentChangeListener mOnFragmentChangeListener;
    public static final String PERMISSION_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_LOCATION_COARSE = "android.permission.ACCESS_COARSE_LOCATION";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is captured in onCreate, which runs before onCreateView, so subclasses can already
        // use mActivity inside initViews.
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = initRootView(inflater);
        initViews(mRootView);
        return mRootView;
    }


    protected abstract View initRootView(LayoutInflater inflater);

    protected abstract void initViews(View rootView);

    protected View getRootView() {
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData runs here rather than in onCreateView so it always follows initViews and finds
        // every view already bound.
        initData();
    }

    /**
     * This default does nothing, so subclasses override it only when they need data setup.
     */
    protected void initData() {
    }

    public interface onFragmentChangeListener {
        void onFragmentChange(BaseFragment fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mAttached = true;
        // The listener is set only when the activity implements the interface; otherwise it stays
        // null, and onDetach does not clear it.
        if (activity instanceof onFragmentChangeListener)
            mOnFragmentChangeListener = (onFragmentChangeListener) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mAttached = false;
    }
}
