package com.obnetra.common;

/**
 * Base class of the events dispatched through the control center.
 */
public abstract class Event {
}
