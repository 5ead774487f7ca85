/*
 * Byte buffer with separate read and write positions. Writes append at writePos and grow the array
 * as needed, reads consume from readPos, and available() is the gap between the two. Reads do not
 * check available(), so callers must check it first. compact reclaims consumed space by moving the
 * unread bytes to the front.
 */
package com.obnetra.common.utils;

public final class GrowableByteBuffer {
    private byte[] buffer;
    int writePos;
    int readPos;

    /**
     * The array is sized exactly to the source, so this first write fits without growing.
     */
    public GrowableByteBuffer(byte[] source) {
        buffer = new byte[source.length];
        writePos = 0;
        readPos = 0;
        this.write(source, 0, source.length);
    }

    public GrowableByteBuffer() {
        buffer = new byte[4096];
        writePos = 0;
        readPos = 0;
    }

    public final int available() {
        return writePos - readPos;
    }

    public final byte[] readBytes(int size) {
        byte[] b = new byte[size];
        this.read(b, 0, size);

        return b;
    }

    public final void write(byte[] buf, int offset, int length) {
        ensureCapacity(length);
        System.arraycopy(buf, offset, buffer, writePos, length);
        writePos += length;
    }

    public final byte readByte() {
        return buffer[readPos++];
    }

    public final void read(byte[] dest, int offset, int length) {
        System.arraycopy(buffer, readPos, dest, offset, length);
        readPos += length;
    }

    public final void skip(int length) {
        this.readPos += length;
    }

    /**
     * Rewinds only the read side, so any bytes read since the last compact are read again.
     */
    public final void reset() {
        this.readPos = 0;
    }

    /**
     * Afterwards readPos is 0 and writePos equals the unread count, so a later reset no longer
     * returns the discarded bytes.
     */
    public final void compact() {
        int a = available();
        System.arraycopy(buffer, readPos, buffer, 0, a);
        readPos = 0;
        writePos = a;
    }

    // rounds the new capacity up to a multiple of 4096
    private void grow(int minSize) {
        // Adding 4095 and then masking with ~4095 rounds up to a multiple of 4096. For example, a
        // minSize of 5000 becomes 9095 & ~4095 = 8192, while 4096 stays 4096. Only bytes below
        // writePos are copied, since those are the only ones holding data.
        byte[] newBuffer = new byte[(minSize + 4095) & (~(4096 - 1))];
        System.arraycopy(buffer, 0, newBuffer, 0, writePos);
        buffer = newBuffer;
    }

    private void ensureCapacity(int length) {
        int newSize = writePos + length;
        if (newSize > buffer.length) {
            grow(newSize);
        }
    }

}
