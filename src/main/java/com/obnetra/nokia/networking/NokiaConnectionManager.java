package com.obnetra.nokia.networking;

import com.obnetra.common.CommonPacketHandler;
import com.obnetra.common.ControlCenter;
import com.obnetra.common.Event;
import com.obnetra.common.Logger;
import com.obnetra.common.ResourceHolder;
import com.obnetra.common.ResourceStack;
import com.obnetra.common.events.NetworkEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Nokia specific connection manager that talks to the server
 * over an EDGE socket connection.
 */
public final class NokiaConnectionManager implements ResourceHolder, Runnable {
    private ControlCenter eventSink;
    private ResourceStack socketTracker;
    private SocketConnection socket;
    private DataInputStream input;
    private DataOutputStream output;
    private EdgeReceiver receiver;
    private NokiaEdgeTransmitter transmitter;
    private CommonPacketHandler packetHandler;
    private Random random = new Random();
    private Thread thread;
    private int reconnectCount;
    private boolean stopped;
    private long loopCount;

    public final void close() {
        Thread t = thread;
        thread = null;
        try {
            if (t != null) {
                t.join();
            }
        } catch (InterruptedException e) {
        }

        disconnect(false);
        Logger.log(300, "NokiaConnectionManager close", null);
        socketTracker.closeAll();
    }

    public final void init(ControlCenter sink) {
        Logger.log(300, "NokiaConnectionManager initialization", null);
        this.eventSink = sink;
        socketTracker = new ResourceStack();

        packetHandler = new CommonPacketHandler(this);
        receiver = new EdgeReceiver(this, packetHandler);
        transmitter = new NokiaEdgeTransmitter(this);

        thread = new Thread(this);
        thread.start();
    }

    public final void dispatch(Event evt) {
        if (evt instanceof NetworkEvent) {
            NetworkEvent nEvt = (NetworkEvent) evt;

            switch (nEvt.getCode()) {
                case 21:
                    // dispose and recreate sockets
                case 22:
                    disconnect(true);
                    break;
            }
        }
    }

    public final ControlCenter getCenter() {
        return this.eventSink;
    }

    public final void run() {
        boolean receiveOk = false;
        loopCount = 0;
        while (thread != null) {
            boolean iterationOk;

            if (connect()) {
                if (loopCount % 10 == 0) {
                    receiveOk = receiver.receivePacket(input);
                }
                boolean transmitOk = transmitter.transmit(output);
                iterationOk = receiveOk && transmitOk;
                Logger.log(800, "Receiver job success", receiveOk ? "true" : "false");
                Logger.log(800, "Transmitter job success", transmitOk ? "true" : "false");

                loopCount++;
                if (iterationOk) {
                    continue;
                }

                disconnect(true);
                waitReconnect();
                loopCount = 0;
            } else {
                waitReconnect();
                loopCount = 0;
            }
        }
    }

    private void waitReconnect() {
        if (!stopped) {
            long waited = 0;

            // wait 10 seconds, reporting the remaining seconds
            while ((thread != null) && (waited < 10000L)) {
                try {
                    Thread.sleep(100);
                    waited += 100;
                    eventSink.dispatch(new NetworkEvent(20, new Long((10000L - waited) / 1000)));
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private boolean connect() {
        if ((socket != null && output != null && input != null)) {
            return true;
        }

        Logger.log(300, "NokiaConnectionManager establishes EDGE connection", null);

        try {
            String address = buildEdgeAddress();
            Logger.log(500, "EDGE address", address);
            eventSink.dispatch(new NetworkEvent(16, address));

            socket = (SocketConnection) Connector.open(address);

            socketTracker.push(socket);

            socket.setSocketOption(SocketConnection.DELAY, 0);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
            socket.setSocketOption(SocketConnection.LINGER, 0);

            input = socket.openDataInputStream();
            socketTracker.push(input);

            output = socket.openDataOutputStream();
            socketTracker.push(output);

            eventSink.dispatch(new NetworkEvent(17, null));
        } catch (IOException e) {
            Logger.log(1000, "NokiaConnectionManager exception", e.toString());
            eventSink.dispatch(new NetworkEvent(18, e));

            socketTracker.close(input);
            socketTracker.close(output);
            socketTracker.close(socket);

            socket = null;
            output = null;
            input = null;
        }
        return ((socket != null) && (output != null) && (input != null));
    }

    private void disconnect(boolean notify) {
        socketTracker.close(input);
        socketTracker.close(output);
        socketTracker.close(socket);

        input = null;
        output = null;
        socket = null;
        eventSink.dispatch(new NetworkEvent(19, null));
        reconnectCount++;
    }

    private String buildEdgeAddress() {
        String edge = (random.nextInt() >= 0) ? "edge1" : "edge2";
        String sub = ControlCenter.getSettings().isProduction() ? "streaming.example" : "stage.streaming.example";
        return "socket://" + edge
               + '.' + sub
               + ':' + 11528;
    }
}
