/*
 * Wires one connection manager, one canvas and one view together: initialize hands itself to the
 * view and the connection, close shuts them down, and dispatch fans each event out to both after
 * handling one code itself. A null view or connection is skipped everywhere.
 */
package com.obnetra.common;

import com.obnetra.common.events.NetworkEvent;
import com.obnetra.nokia.networking.NokiaConnectionManager;
import com.obnetra.nokia.ui.NokiaQikCanvas;

/**
 * Control center manages the life cycle of the various components.
 */
public final class ControlCenter {

    private NokiaQikCanvas display;
    private VideoView view;
    private NokiaConnectionManager connection;

    /**
     * Same instance that Logger loads once at class initialization.
     */
    public static Settings getSettings() {
        return Logger.getSettings();
    }

    public ControlCenter(final NokiaConnectionManager connection, final NokiaQikCanvas display, final VideoView view) {
        this.connection = connection;
        this.display = display;
        this.view = view;
    }

    /**
     * The view is initialized before the connection, and close stops them in reverse order.
     */
    public final void initialize() {
        Logger.log(300, "DefaultControlCenter initialization", null);
        if (view != null) {
            view.init(this);
        }
        if (connection != null) {
            connection.init(this);
        }
    }

    public final void close() {
        Logger.log(300, "DefaultControlCenter close", null);
        if (connection != null) {
            connection.close();
        }
        if (view != null) {
            view.close();
        }
    }

    public final void dispatch(final Event event) {
        Logger.log(400, "DefaultControlCenter dispatches event", event.toString());
        if (event instanceof NetworkEvent) {
            final NetworkEvent e1 = (NetworkEvent) event;
            // A network event with code 19 stops any running recording, clears the current session
            // and disables the shared control state before the view and connection see it; display
            // is not null-checked here, so it must be set when such an event arrives.
            if (19 == e1.getCode()) {
                if (display.isRecording()) {
                    display.stopRecording();
                }
                ActiveSessions.setCurrent(null);
                ControlState.getInstance().setEnabled(false);
            }
        }
        // The view receives every event before the connection does.
        if (view != null) {
            view.dispatch(event);
        }
        if (connection != null) {
            connection.dispatch(event);
        }
    }
}
