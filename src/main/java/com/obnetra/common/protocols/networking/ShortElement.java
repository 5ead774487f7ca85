/*
 * Holds an int under a tag and writes it as type byte 2, a two-byte tag and a two-byte value.
 */
package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortElement extends Element {

    protected int value;

    public ShortElement(int tag, int value) {
        super(2, tag);
        this.value = value;
    }

    public final int getLength() {
        return 4 + 1;
    }

    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        // writeShort keeps only the low 16 bits, so 65537 goes out as 1.
        output.writeShort(value);
    }
}
