/*
 * Base for tab pages that build their content lazily. The fragment inflates a shell layout holding
 * a ViewStub, and inflates the stub's content only when the tab is visible and the subclass
 * reports no data loaded. onCreateView covers a tab that is visible when it is created.
 * setUserVisibleHint covers a tab that becomes visible later, and it tells the subclass to release
 * content when the tab is hidden with data loaded. Subclasses supply the layout ids and stub
 * callbacks, and may call a list loader to wrap the card adapter and bind it to the list view.
 */
package tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;
import com.sc.en.bouddhism.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sc.en.bouddhism.layers.mvp.tablecontents.models.base.views.listviews.BaseListView;

import app.contents.list.CardListAdapter;
import listloaders.AllListLoader;
import listloaders.RecentListLoader;
import listloaders.TopListLoader;

public abstract class TabFragment extends Fragment {


    protected BaseListView listView;
    protected CardListAdapter dataSource;

    protected CardView headerCard;

    protected String screenTitle;

    private View rootView;
    private ViewStub contentStub;

    private LayoutInflater layoutInflater;

    private Bundle savedState;

    /**
     * The recent and all loaders below follow the same pattern; binding is skipped while the list
     * view is null.
     */
    protected void loadTopList() {

        BaseAdapterDecorator loader = new TopListLoader(dataSource);

        loader.setAbsListView(listView);

        if (listView != null) {

            listView.bindAdapter(loader, dataSource);
        }
    }

    protected void loadRecentList() {

        BaseAdapterDecorator loader = new RecentListLoader(dataSource);

        loader.setAbsListView(listView);

        if (listView != null) {

            listView.bindAdapter(loader, dataSource);
        }
    }

    protected void loadAllList() {

        BaseAdapterDecorator loader = new AllListLoader(dataSource);

        loader.setAbsListView(listView);

        if (listView != null) {

            listView.bindAdapter(loader, dataSource);

        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        layoutInflater = inflater;

        rootView = inflater.inflate(
                getLayoutId(),
                container,
                false);

        // When the activity's tab strip is a SmartTabLayout, the page container blocks focus from
        // reaching its children.
        if (getActivity().findViewById(R.id.view_pager_tab) instanceof SmartTabLayout) {

            container.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }

        contentStub = rootView.findViewById(R.id.fragmentViewStub);

        contentStub.setLayoutResource(getStubLayoutId());

        // Kept for a later inflation in setUserVisibleHint, which gets no bundle of its own.
        savedState = savedInstanceState;

        // Inflates now only when the tab is visible and nothing is loaded; otherwise
        // setUserVisibleHint does it when the tab becomes visible.
        if (getUserVisibleHint() && !isDataLoaded()) {

            final View inflatedStub = contentStub.inflate();

            // Here the subclass callback runs before onContentCreated; setUserVisibleHint calls
            // them in the opposite order.
            onStubInflated(inflatedStub, savedState);

            onContentCreated(rootView);
        }

        return rootView;
    }

    /**
     * Drops view references so setUserVisibleHint skips stub work after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        layoutInflater = null;
        contentStub = null;
        rootView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            // A null stub means the view has not been created yet or was already destroyed, so
            // nothing is inflated.
            if (contentStub != null) {

                if (!isDataLoaded()) {

                    contentStub = rootView.findViewById(R.id.fragmentViewStub);

                    contentStub.setLayoutResource(getStubLayoutId());

                    final View inflatedStub = contentStub.inflate();

                    onContentCreated(getView());

                    onStubInflated(inflatedStub, savedState);
                }
            }
        } else if (contentStub != null) {

            // Content is released only when data was loaded, and the stub reference stays set.
            if (isDataLoaded()) {

                onStubRemoved(layoutInflater);
            }
        }
    }

    protected abstract int getLayoutId();

    protected abstract int getStubLayoutId();

    protected abstract void onStubInflated(View inflated, Bundle savedInstanceState);

    protected abstract void onStubRemoved(LayoutInflater inflater);

    protected abstract boolean isDataLoaded();

    /**
     * Empty hook called with the root view once the stub content is inflated; subclasses override
     * it when needed.
     */
    protected void onContentCreated(View rootView) {
    }
}
