/*
 * Package-private contract for judging whether a byte range of data is valid and whether it is
 * complete.
 */
package com.obnetra.common.utils;

interface ChunkValidator {
    boolean isValid(byte[] data, int offset, int length);

    boolean isComplete(byte[] data, int offset, int length);

}
