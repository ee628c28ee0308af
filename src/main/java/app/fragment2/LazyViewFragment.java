/*
 * Defers inflating a fragment's real content until the fragment is visible to the user.
 * onCreateView inflates an outer layout holding a ViewStub and points the stub at the subclass
 * layout. It inflates the stub at once only if the fragment is already visible and content is not
 * loaded. Otherwise setUserVisibleHint inflates the stub when the fragment becomes visible, and
 * calls unbindView when it is hidden with content loaded. onDestroyView clears the stored views,
 * so hint changes made without a view do nothing.
 */
package app.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.sc.en.bouddhism.R;

/**
 * Fragment whose content is inflated from a ViewStub only once it is visible to the user.
 */
public abstract class LazyViewFragment extends Fragment {

    private View rootView;
    private ViewStub viewStub;
    protected ViewGroup container;
    private LayoutInflater layoutInflater;
    private Bundle savedState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        layoutInflater = inflater;
        container = parent;

        // The layout from getLayoutResId must contain a ViewStub with id fragmentViewStub, or the
        // next calls fail on a null stub.
        rootView = inflater.inflate(getLayoutResId(),parent, false);

        viewStub = rootView.findViewById(R.id.fragmentViewStub);

        viewStub.setLayoutResource(getStubLayoutResId());

        // The saved state is kept so that a later inflation in setUserVisibleHint can still hand
        // it to bindInflatedView.
        savedState = savedInstanceState;

        if (getUserVisibleHint() && !isContentLoaded()) {
            View view = viewStub.inflate();
            bindInflatedView(view, savedState);
            onViewInflated(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        container = null;
        layoutInflater = null;
        viewStub = null;
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null stub means onCreateView has run and onDestroyView has not, since the hint can
        // change before any view exists.
        if (isVisibleToUser && viewStub != null && !isContentLoaded()) {

            viewStub = rootView.findViewById(R.id.fragmentViewStub);
            viewStub.setLayoutResource(getStubLayoutResId());

            View view = viewStub.inflate();
            bindInflatedView(view, savedState);
            // getView returns the root view that onCreateView inflated, the same view passed at
            // the other inflation site.
            onViewInflated(getView());

        } else if (!isVisibleToUser && viewStub != null && isContentLoaded()){
            // The inflater stored in onCreateView is passed on, so this runs only while the view
            // exists.
            unbindView(layoutInflater);
        }
    }

    protected void onViewInflated(View rootView) {

    }

    protected abstract boolean isContentLoaded();

    protected abstract int getLayoutResId();

    protected abstract int getStubLayoutResId();

    protected abstract void bindInflatedView(View view, Bundle savedState);

    protected abstract void unbindView(LayoutInflater inflater);

}
