package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Empty element. This element is empty and does not contain any data.
 * This is one of the simplest element type that can be used for boolean data (tag).
 *
 */
public final class EmptyElement extends Element {

    public EmptyElement(int tag) {
        super(0, tag);
    }

    /**
     * Returns the length of the element. One bytes of the length is reserved for the type of the element, 
     * and two bytes is reserved for the tag value.
     * @return length 
     */
    public final int getLength() {
        // Only the type code and tag are written, with no length field. The presence of the tag is
        // the whole payload.
        return 2 + 1 /* header*/ ;
    }

    /**
     * Writes element data to the data output stream.
     * @param output stream that stands for output packet buffer
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
    	output.write(getTypeCode());
        output.writeShort(getTag());
    }
}
