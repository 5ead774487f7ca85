package com.obnetra.common;

/**
 * A component holding connections or streams, which close releases.
 */
public interface ResourceHolder {

    void close();
}
