package app.queue;

/**
 * A SimpleQueue with an additional int lookup.
 */
public interface IndexedQueue<T> extends SimpleQueue<T> {
    /**
     * Returns the slot for an index. Implementations define the valid index range.
     */
    int slotOf(int index);
}
