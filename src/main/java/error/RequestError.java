package error;

/**
 * Why a request failed.
 */
public class RequestError extends Exception {

    /**
     * Checked, so callers must catch it or declare it.
     */
    public RequestError(String message) {
        super(message);
    }
}
