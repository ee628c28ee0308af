package app.dailycontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.sc.en.bouddhism.R;

import tabs.TabFragment;

/**
 * Compile-only stand-in for the Home tab (kept out of the package folder so the pom exclude of
 * src/main/java/app/dailycontent/HomePageFragment.java does not drop it) until that file
 * joins the build; then delete this file and the pending-sources root in pom.xml. An empty tab.
 */
public class HomePageFragment extends TabFragment {

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment;
    }

    @Override
    protected int getStubLayoutId() {
        return R.layout.viewstub;
    }

    @Override
    protected void onStubInflated(View inflated, Bundle savedInstanceState) {
    }

    @Override
    protected void onStubRemoved(LayoutInflater inflater) {
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }
}
