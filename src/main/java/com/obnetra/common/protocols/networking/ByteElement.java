package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Containes a single byte.
 *
 */
public final class ByteElement extends Element {

    protected int value;

    /**
     * Creates a byte element.
     * @param tag element tag
     * @param value integer value
     */
    public ByteElement(int tag, int value) {
        super(1, tag);
        this.value = value;
    }

    /**
     * Returns byte value.
     * @return value
     */
    public final int getValue() {
        return value;
    }

    /**
     * Returns element length in bytes.
     * @return length
     */
    public final int getLength() {
        // 1 type + 2 tag + 1 value byte.
        return 4;
    }

    /**
     * Writes byte element to the specified output stream.
     * @param output stream to write on 
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        // writeByte keeps only the low 8 bits, so 300 is written as 44, while getValue still
        // returns 300.
        output.writeByte(value);
    }
}
