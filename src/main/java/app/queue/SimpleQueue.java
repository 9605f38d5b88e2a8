package app.queue;

/**
 * Minimal queue contract.
 */
public interface SimpleQueue<T> {
    /** Enqueue the item. */
    boolean offer(T item);

    /** Dequeue and return the next item. */
    T poll() throws Exception;

    /** True if the queue currently holds no items. */
    boolean isEmpty();

    /** Remove all items from the queue. */
    void clear();
}
