package com.obnetra.common.protocols.networking;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Contains a key-value pair. Key and value can be any other types, e.g. IntElement, StringElement.
 *
 */
public final class PairElement extends Element {
    private Element first;
    private Element second;

    /**
     * Creates a pair element using two strings.
     * @param tag key tag
     * @param keyStr key string
     * @param valueStr value string
     */
    public PairElement(int tag, String keyStr, String valueStr) {
        // Key and value both take the pair's tag, and a null string is stored as "".
        super(19, tag);
        first = new StringElement(tag, keyStr);
        second = new StringElement(tag, valueStr);
    }

    /**
     * Creates a pair element using two explicitly passed elements - key and value.
     * @param tag element tag
     * @param keyElement key element
     * @param valueElement value element
     */
    public PairElement(int tag, Element keyElement, Element valueElement) {
        super(19, tag);
        first = keyElement;
        second = valueElement;
    }

    /**
     * Returns a value element.
     * @return value element
     */
    public final Element getSecond() {
        return second;
    }

    /**
     * Returns a key element
     * @return key element
     */
    public final Element getFirst() {
        return first;
    }

    /**
     * Returns length of the element. It equals to the sum of length of key and value plus code, tag
     * and length field lengths (1, 2 and 2 bytes correspondingly).
     * @return length
     */
    public final int getLength() {
        // For example, key "a" and value "bc" as StringElements (6 and 7 bytes) give 5 + 6 + 7 =
        // 18.
        return 1 + 2 + 2 + first.getLength() + second.getLength();
    }

    /**
     * Writes element to the specified data output stream.
     * @param output stream to write on 
     * @throws IOException
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        int length = getLength();
        output.write(getTypeCode());
        output.writeShort(getTag());
        // The length field counts only the key and value bytes (13 in the example above), not this
        // 5-byte header. writeShort keeps only the low 16 bits.
        output.writeShort(length - 1 - 2 - 2);
        first.writeTo(output);
        second.writeTo(output);
    }
}
