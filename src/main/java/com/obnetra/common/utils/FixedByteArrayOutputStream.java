/*
 * OutputStream over a fixed-size byte array that never grows. A write that would go past the end
 * becomes an IOException, and the bytes written so far are in buf[0..count).
 */
package com.obnetra.common.utils;

import java.io.IOException;
import java.io.OutputStream;

public final class FixedByteArrayOutputStream extends OutputStream {
    public byte[] buf;
    public int count;

    public FixedByteArrayOutputStream(int length) {
        buf = new byte[length];
        count = 0;
    }

    /**
     * When buf is full, the store fails before count++, so count stays unchanged on overflow.
     */
    public final void write(int b) throws IOException {
        try {
            buf[count] = (byte) b;
            count++;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("FixedLengthByteArrayOutputStream overflow");
        }
    }

    public final void write(byte[] b) throws IOException {
        try {
            System.arraycopy(b, 0, buf, count, b.length);
            count += b.length;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("FixedLengthByteArrayOutputStream overflow");
        }
    }

    /**
     * System.arraycopy checks all bounds before copying, so an overflowing write copies nothing
     * and leaves count unchanged. Bad off or len values produce the same IOException.
     */
    public final void write(byte[] b, int off, int len) throws IOException {
        try {
            System.arraycopy(b, off, buf, count, len);
            count += len;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("FixedLengthByteArrayOutputStream overflow");
        }
    }

    /**
     * Keeps the array and only rewinds count, so later writes overwrite the earlier bytes.
     */
    public final void reset() {
        count = 0;
    }

    /**
     * Drops the array. After close, buf is null and no further write can succeed.
     */
    public final void close() {
        buf = null;
        count = 0;
    }
}
