package androidx.databinding;

/**
 * Registry of callbacks that can be notified of events.
 *
 * @param <C> The callback type.
 * @param <T> The opaque notification type.
 * @param <A> Another opaque notification argument.
 */
public class CallbackRegistry<C, T, A> implements Cloneable {

    /**
     * Notifies the registered callbacks. Always throws a NullPointerException.
     *
     * @param arg The opaque sender or argument.
     * @param arg2 An integer argument.
     * @param arg3 A third opaque argument.
     */
    public void notifyCallbacks(T arg, int arg2, A arg3) {
        // Throwing a null reference raises the exception at this statement, so no callback is ever
        // reached and none of the three arguments is read.
        throw null;
    }

    /**
     * Notifies a callback about a notification event.
     *
     * @param <C> The callback type.
     * @param <T> The opaque notification type.
     * @param <A> Another opaque notification argument.
     */
    public abstract static class NotifierCallback<C, T, A> {
    }
}
