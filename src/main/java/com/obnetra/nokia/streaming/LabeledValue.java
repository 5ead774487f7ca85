package com.obnetra.nokia.streaming;

import com.obnetra.common.utils.FixedByteArrayOutputStream;

/**
 * Pairs a label with a stream, held by reference, not copied; neither field changes after
 * construction.
 */
public final class LabeledValue {
    private String label;
    private FixedByteArrayOutputStream value;
    
    public LabeledValue(String label, FixedByteArrayOutputStream value) {
        this.label = label;
        this.value = value;
    }
    
    public final String getLabel() {
        return label;
    }
    
    public final FixedByteArrayOutputStream getValue() {
        return value;
    }
}
