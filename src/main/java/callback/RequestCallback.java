package callback;

import error.RequestError;

/**
 * Answer of a request: onSuccess then onComplete when it succeeds, onError when it fails.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T response);

    public abstract void onError(RequestError error);

    /**
     * Runs after onSuccess; a failed request gets onError instead.
     */
    public abstract void onComplete();
}
