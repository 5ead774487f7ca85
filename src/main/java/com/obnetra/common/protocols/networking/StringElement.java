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
        // The type code depends on the writeUTF byte count: 144 above 65535 bytes, otherwise 16. It
        // is fixed here, and the value never changes afterwards.
        super(value != null && utfLength(value) > 65535 ?
        	144 :
        	16, 
        	tag);
        // Null becomes "", so getValue never returns null.
        this.value = value != null ? value : "";
    }

    /**
     * Returns the bytes writeUTF gives the string: 1 for '\u0001' to '\u007f', 2 for '\u0000'
     * and up to '\u07ff', 3 for the rest, each surrogate counted alone.
     */
    private static int utfLength(String value) {
        int length = 0;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            length += c >= 0x0001 && c <= 0x007f ? 1 : c <= 0x07ff ? 2 : 3;
        }
        return length;
    }

    /**
     * Returns true if the string takes more than the 65535 bytes writeUTF can write, as the
     * constructor found when it chose the type code.
     * @return true or false
     */
    private boolean isTooLong() {
        if (getTypeCode() == 144) {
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
			// 1 type + 2 tag + 2 writeUTF length prefix + its bytes, so "abc" gives 8. A longer
			// string has a 4-byte length and its UTF-8 bytes. Returns -1 only if UTF-8 encoding is
			// unavailable.
			return isTooLong() ? 7 + value.getBytes("UTF-8").length : 5 + utfLength(value);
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
			final byte[] data = value.getBytes("UTF-8");
			output.writeInt(data.length);
			output.write(data);
        }
    }
}
