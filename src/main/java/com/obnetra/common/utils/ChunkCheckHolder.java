/*
 * Package-private class whose only member is a constructor taking a parser, a validator, an offset
 * and a length.
 */
package com.obnetra.common.utils;

final class ChunkCheckHolder {

    public ChunkCheckHolder(ChunkParser parser, ChunkValidator chunkValidator, int offset, int length) {
    }
}
