/*
 * Contract the control center uses to initialize, close and feed components.
 */
package com.obnetra.common;

public interface EventDispatcher {

    void init(ControlCenter center);

    void close();

    ControlCenter getCenter();

    void dispatch(Event event);
}
