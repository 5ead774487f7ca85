/*
 * Uses the same wire layout as the long element (one type byte, two tag bytes and an eight-byte
 * long) but with type code 4.
 */
package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

public final class LongValueElement extends Element {

    protected final long value;


    public LongValueElement(int tag, long value) {
        super(4, tag);
        this.value = value;
    }

    /**
     * 11 = 1 type + 2 tag + 8 value.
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
