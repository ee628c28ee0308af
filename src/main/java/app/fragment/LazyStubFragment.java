package app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.sc.en.bouddhism.R;

/**
 * A fragment that will not bind its view to view stub immediately in {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
 * but may inflate it when {@link #setUserVisibleHint(boolean)} is invoked with value true.
 */
public abstract class LazyStubFragment extends Fragment {

    /**
     * A reference to the view containing the view stub
     */
    private View rootView;

    /**
     * A reference to the view stub to inflate
     */
    private ViewStub stubView;

    /**
     * The layout inflater
     */
    private LayoutInflater layoutInflater;

    /**
     * A bundle supplied when the view is created
     */
    private Bundle savedBundle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(getLayoutId(), container, false);
        // The layout from getLayoutId must contain a ViewStub with id fragmentViewStub, or the
        // next line throws.
        stubView = rootView.findViewById(R.id.fragmentViewStub);
        stubView.setLayoutResource(getStubLayoutId());
        savedBundle = savedInstanceState;

        //The descendants of the container are kept from taking focus
        container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        //if the view is already visible to user and its view stub is not already inflated, we inflate the stub
        if (getUserVisibleHint() && !isStubInflated()) {
            // The stub is inflated at once only when getUserVisibleHint reports the fragment as visible; otherwise
            // this waits for setUserVisibleHint(true).
            bindStubView(stubView.inflate(), savedBundle);
            onStubInflated(rootView);
        }

        return rootView;
    }

    /**
     * Called when the stub view is inflated
     * @param rootView the view containing the view stub before it is inflated
     */
    void onStubInflated(View rootView) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //If the view is visible to user and the stubView hasn't been inflated, we inflate it
        if (isVisibleToUser && stubView != null && !isStubInflated()) {
            //The view stub is looked up again in the root view before it is inflated
            stubView = rootView.findViewById(R.id.fragmentViewStub);
            stubView.setLayoutResource(getStubLayoutId());
            bindStubView(stubView.inflate(), savedBundle);
            // Unlike in onCreateView, the root passed here comes from getView rather than the stored rootView.
            onStubInflated(getView());

            //if the view is not visible and the view stub is inflated, we unbind the inflated view stub
        } else if (!isVisibleToUser && stubView != null && isStubInflated()) {
            // Both branches depend on isStubInflated, so subclasses must keep it in step with
            // bindStubView and unbindStubView.
            unbindStubView(layoutInflater);

        }
    }

    /**
     *
     * @return a boolean value indicating if the view stub has been inflated.
     */
    protected abstract boolean isStubInflated();

    /**
     * Gets the resource id of the main view
     * @return the resource id of the main view
     */
    protected abstract int getLayoutId();

    /**
     * Gets the resource id of the view stub necessary for inflating the stub view
     * @return the resource id of the view stub necessary for inflating the stub view
     */
    protected abstract int getStubLayoutId();

    /**
     * Responsible for binding the view inflated from the view stub
     * @param mainView the view inflated from the view stub
     * @param savedInstanceState a bundle supplied by the method onCreateView()
     */
    protected abstract void bindStubView(View mainView, Bundle savedInstanceState);

    /**
     * Responsible for unbinding the view stub after it is inflated
     * @param layoutInflater the layout inflater supplied by the fragment
     */
    protected abstract void unbindStubView(LayoutInflater layoutInflater);
}
