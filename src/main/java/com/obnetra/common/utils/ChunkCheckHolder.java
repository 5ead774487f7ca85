package com.obnetra.common.utils;

final class ChunkCheckHolder {

    public ChunkCheckHolder(ChunkParser _this, ChunkValidator chunkValidator, int offset, int length) {
    }
}
