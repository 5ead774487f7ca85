package com.obnetra.common.utils;

final class ChunkCheckHolder {

    public ChunkCheckHolder(ChunkProcessor _this, ChunkValidator chunkValidator, int offset, int length) {
    }
}
