package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Containes one integer value.
 *
 */
public final class IntElement extends Element {

    protected int value;

    /**
     * Creates an integer element.
     * @param tag element tag
     * @param value integer value
     */
    public IntElement(int tag, int value) {
        super(3, tag);
        this.value = value;
    }

    /**
     * Returns integer value.
     * @return value
     */
    public final int getValue() {
        return value;
    }

    /**
     * Sets new integer data.
     * @param value integer value
     */
    public final void setValue(int value) {
        // Lets one element be reused across packets, as MediaStreamWriter does for frame send
        // times.
        this.value = value;
    }

    /**
     * Returns element length in bytes.
     * @return length
     */
    public final int getLength() {
        // 7 bytes in all. DataOutputStream always writes the value as 4 bytes, big-endian.
        return 1 + 2 /* tag */ + 4 /* value */;
    }

    /**
     * Writes integer element to the specified output stream.
     * @param output stream to write on 
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        output.writeInt(value);
    }
}
