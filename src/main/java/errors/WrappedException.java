package errors;

/**
 * An unchecked wrapper for an exception a gesture handler cannot throw.
 */
public class WrappedException extends RuntimeException {

    /**
     * The original exception is kept as the cause, returned by getCause().
     */
    public WrappedException(Exception cause) {
        super(cause);
    }
}
