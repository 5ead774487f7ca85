/*
 * Adds no members; implementers satisfy only the EventDispatcher contract.
 */
package com.obnetra.common;

public interface Handler extends EventDispatcher {
}
