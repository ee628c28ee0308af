package result;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/**
 * A value that arrives now or later; its consumer is called on the main thread once it is set.
 */
public class ObservableResult<T> {

    /**
     * A single handler bound to the main looper serves every result.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private T value;
    private boolean done;
    private Consumer<T> consumer;

    public static <T> ObservableResult<T> of(T value) {
        ObservableResult<T> result = new ObservableResult<>();
        // The value is set before any consumer exists, so the later then() delivers it.
        result.set(value);
        return result;
    }

    /** A result that never arrives. */
    public static <T> ObservableResult<T> empty() {
        return new ObservableResult<>();
    }

    public synchronized void set(T value) {
        this.value = value;
        // The done flag, not a null check, marks arrival, so null is a valid value. Setting again
        // replaces the value and delivers it again.
        done = true;
        if (consumer != null) {
            deliver(consumer);
        }
    }

    public synchronized ObservableResult<T> then(Consumer<T> consumer) {
        // Only one consumer is kept, and a later then() replaces it. If the value is already set,
        // the new consumer gets it at once.
        this.consumer = consumer;
        if (done) {
            deliver(consumer);
        }
        return this;
    }

    private void deliver(Consumer<T> consumer) {
        // A local copy makes a posted delivery carry the value from this moment, even if set runs
        // again before the post.
        T delivered = value;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the consumer runs synchronously while the lock is held.
            consumer.accept(delivered);
        } else {
            MAIN.post(() -> consumer.accept(delivered));
        }
    }
}
