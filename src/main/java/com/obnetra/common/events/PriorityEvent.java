package com.obnetra.common.events;

/**
 * A server's answer, by its priority code, with the text that came with it.
 */
public final class PriorityEvent extends AbstractEvent {
    private final int priority;
    private final Object data;

    public PriorityEvent(final int priority, final Object data) {
        this.priority = priority;
        this.data = data;
    }

    public final int getPriority() {
        return priority;
    }

    public final Object getData() {
        return data;
    }

    public final String toString() {
        return "PriorityEvent priority=" + priority + " data=" + data;
    }
}
