package presenter;

/**
 * Base of the presenters.
 */
public abstract class BasePresenter {
}
