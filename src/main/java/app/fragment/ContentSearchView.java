package app.fragment;

/**
 * A screen that searches photos through a ContentSearchPresenter.
 */
public interface ContentSearchView {
}
