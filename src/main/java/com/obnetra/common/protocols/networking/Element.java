package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data packet element base class.
 */
public abstract class Element {
    protected final int tag;
    protected final int typeCode;

    /**
     * Subclasses must make getLength equal the bytes writeTo emits, because Packet.writeTo sums
     * getLength into its header before writing any element.
     */
    public Element(int typeCode, int tag) {
        this.typeCode = typeCode;
        this.tag = tag;
    }


    public final int getTag() {
        return tag;
    }

    public final int getTypeCode() {
        return typeCode;
    }

    /**
     * Returns length of the element in bytes.
     *
     * @return length
     */
    public abstract int getLength();

    /**
     * Writes element to the specified output stream.
     *
     * @param output stream to write on
     */
    public abstract void writeTo(DataOutputStream output) throws IOException;
}
