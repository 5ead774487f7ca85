/*
 * Carries one 64-bit long under a tag, written as type byte 8, a two-byte tag and eight value
 * bytes.
 */
package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LongElement extends Element {

    private final long value;

    public LongElement(int tag, long value) {
        super(8, tag);
        this.value = value;
    }

    public final long getValue() {
        return value;
    }

    /**
     * 11 bytes: 1 type, 2 tag, 8 value, matching what writeTo emits.
     */
    public final int getLength() {
        return 10 + 1;
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        output.writeLong(value);
    }
}
