package com.obnetra.common.events;

/**
 * A viewer's comment: the author as key and the text as value.
 */
public final class PairEvent extends AbstractEvent {
    private final String key;
    private final String value;

    public PairEvent(final String key, final String value) {
        this.key = key;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final String getValue() {
        return value;
    }

    public final String toString() {
        return "PairEvent " + key + ": " + value;
    }
}
