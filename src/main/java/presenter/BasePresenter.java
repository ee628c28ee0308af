package presenter;

/**
 * Base of the presenters: detached when their view goes away.
 */
public abstract class BasePresenter {

    public void onDetach() {
    }
}
