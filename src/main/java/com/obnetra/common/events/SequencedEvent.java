package com.obnetra.common.events;

/**
 * Hands an object on to the receivers; the sequence tells which object it is.
 */
public final class SequencedEvent extends AbstractEvent {
    private final int sequence;
    private final Object data;

    public SequencedEvent(final int sequence, final Object data) {
        this.sequence = sequence;
        this.data = data;
    }

    public final int getSequence() {
        return sequence;
    }

    public final Object getData() {
        return data;
    }

    public final String toString() {
        return "SequencedEvent sequence=" + sequence;
    }
}
