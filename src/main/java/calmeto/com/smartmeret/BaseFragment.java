package calmeto.com.smartmeret;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's tabs: the subclass inflates its root view, then finds and fills its views.
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = initRootView(inflater);
        // The views are found on the freshly inflated root, because getView() is still null until
        // this method returns.
        initViews(rootView);
        return rootView;
    }

    protected abstract View initRootView(LayoutInflater inflater);

    protected abstract void initViews(View rootView);
}
