package com.obnetra.common.events;

import com.obnetra.common.Event;

/**
 * Base of the events that the components of this package and the UI dispatch.
 */
public abstract class AbstractEvent extends Event {
}
