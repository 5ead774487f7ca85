package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a string. 
 *
 */
public final class StringElement extends Element {
    private String value;

    /**
     * Creates new string element.
     * @param tag element tag
     * @param value string data 
     */
    public StringElement(int tag, String value) {
        // The type code depends on the char count: 144 above 65535 characters, otherwise 16. It is
        // fixed here, and the value never changes afterwards.
        super(value != null && value.length() > 65535 ?
        	144 :
        	16, 
        	tag);
        // Null becomes "", so getValue never returns null.
        this.value = value != null ? value : "";
    }

    /**
     * Returns true if string length is more than 65535 characters.
     * @return true or false
     */
    private boolean isTooLong() {
        if (this.value.length() > 65535) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns string value.
     * @return string
     */
    public final String getValue() {
        return this.value;
    }

    /**
     * Returns length of the element in bytes.
     * @return length
     */
    public final int getLength() {
		try {
			// 1 type + 2 tag + 2 writeUTF length prefix + UTF-8 bytes, so "abc" gives 8. Returns
			// -1 only if UTF-8 encoding is unavailable.
			return 5 + value.getBytes("UTF-8").length;
		} catch (Exception e) {
			return -1;
		}
    }

    /**
     * Writes string element to the specified output stream.
     * @param output stream to write on 
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        output.write(getTypeCode());
        output.writeShort(getTag());
        if (!isTooLong()) {
			output.writeUTF(value);
        } else {
			return ;
        }
    }
}
