package com.obnetra.nokia.ui;

import com.obnetra.common.events.AbstractEvent;

/**
 * Event sent by UI components.
 */
public final class UiEvent extends AbstractEvent {
}
