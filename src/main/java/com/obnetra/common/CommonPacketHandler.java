/*
 * Turns incoming packets into effects on the client: most handlers only log, while
 * handleMobileSignalling switches on the opcode, reads tagged elements, writes the device ID and
 * activation code into the shared settings, attaches a stream ID to a registered session and
 * dispatches events through the control center. The center is taken from the connection manager
 * once at construction, and every event goes through its dispatch, which forwards to the view and
 * then the connection.
 */
package com.obnetra.common;

import com.obnetra.common.events.ChangeEvent;
import com.obnetra.common.events.PairEvent;
import com.obnetra.common.events.PriorityEvent;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.PairElement;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.protocols.networking.UuidElement;
import com.obnetra.nokia.networking.NokiaConnectionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * CommonPacketHandler handles common network packets for all supported
 * platforms.
 */
public final class CommonPacketHandler {

    /**
     * ControlCenter assigned to agent to dispatch events to.
     */
    private ControlCenter controlCenter;

    /**
     * Constructs common network packets handler.
     */
    public CommonPacketHandler(final NokiaConnectionManager agent) {
        Logger.log(300, "CommonPacketHandler constructed", null);
        // Read once, so the manager must already hold its center; a null here makes every later
        // dispatch call throw NullPointerException.
        this.controlCenter = agent.getCenter();

    }

    /**
     * This handler and the others apart from handleMobileSignalling only log the packet.
     */
    public final void handleAuth(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles AUTH packet", packet.toString());
    }

    public final void handleCapabilities(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles CAPABILITIES packet", packet.toString());
    }

    public final void handleMrControl(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles MRCONTROL packet", packet.toString());
    }

    public final void handleMedia(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles MEDIA packet", packet.toString());
    }

    public final void handleMobileLogging(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles MOBILE_LOGGING packet", packet.toString());
    }

    public final void handleMobileMedia(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles MOBILE_MEDIA packet", packet.toString());
    }

    /**
     * Handles Mobile Signalling packet.
     */
    public final void handleMobileSignalling(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles MOBILE_SIGNALLING packet", packet.toString());
        // Scratch values filled by whichever opcode branch runs; each branch reads only values set
        // within it.
        String updateUrl = null, softwareVersion = null, command = null;
        String sessionId = null, userId = null, author = null, text = null;
        boolean hasAuthor = false;
        UuidElement streamId = null;
        Hashtable activationMap = null;
        Logger.log(400, "Packet opcode", Integer.toString(packet.getOpcode()));
        // Opcodes without a case, such as 32775, fall to default and are ignored.
        switch (packet.getOpcode()) {
            case 32768:
                Logger.log(400, "OPCODE_RES_OK", Integer.toString(packet.getElementCount()));
                // Elements are picked by tag and cast to the class that tag carries; a mismatched
                // class throws ClassCastException out of the handler, except for tag 6, which has
                // its own catch.
                if (packet.getElementCount() >= 1) {
                    final Vector elements = packet.getElements();
                    Logger.log(400, "Elements", Integer.toString(elements.size()));
                    for (int i = 0; i < elements.size(); ++i) {
                        if (((Element) elements.elementAt(i)).getTag() == 3) {
                            softwareVersion = ((StringElement) elements.elementAt(i)).getValue();
                            Logger.log(400, "Software version", softwareVersion);
                        }
                        else if (((Element) elements.elementAt(i)).getTag() == 5) {
                            updateUrl = ((StringElement) elements.elementAt(i)).getValue();
                            Logger.log(400, "Update URL", updateUrl);
                        }
                        else if (((Element) elements.elementAt(i)).getTag() == 7) {
                            sessionId = ((UuidElement) elements.elementAt(i)).toString();
                            Logger.log(400, "Session ID", sessionId);
                        }
                        else if (((Element) elements.elementAt(i)).getTag() == 0) {
                            // Tag 0 carries the device ID, stored in settings after the loop.
                            userId = ((StringElement) elements.elementAt(i)).getValue();
                            Logger.log(400, "Device ID", userId);
                        }
                        else if (((Element) elements.elementAt(i)).getTag() == 17) {
                            // UUID
                            streamId = (UuidElement) elements.elementAt(i);
                            Logger.log(400, "Stream ID", streamId.toString());
                        }
                        else if (((Element) elements.elementAt(i)).getTag() == 6) {
                            // Map
                            try {
                                // Created lazily, so it stays null when no tag 6 element arrives;
                                // it is created before the casts, so a malformed first pair still
                                // leaves an empty map.
                                if (activationMap == null) {
                                    activationMap = new Hashtable();
                                }
                                final String key = ((StringElement) ((PairElement) elements.elementAt(i)).getFirst()).getValue();
                                final String value = ((StringElement) ((PairElement) elements.elementAt(i)).getSecond()).getValue();
                                // A repeated key overwrites the earlier value.
                                activationMap.put(key, value);
                                Logger.log(400, "Activation map element " + key, value);
                            } catch (Exception e) {
                                // Only this pair is skipped; the loop carries on with the next
                                // element.
                                Logger.log(1000, "Activation map parsing exception", e.toString());
                            }
                        }
                        else {
                            // Unknown tags are logged at level 900 and skipped.
                            Logger.log(900, "Unexpected packet element name=" +
                                    ((Element) elements.elementAt(i)).getTag(), elements.elementAt(i).toString());
                        }
                    }
                }
                // setDeviceId rewrites the settings record store immediately.
                if (userId != null) {
                    // Store userId in settings
                    Logger.getSettings().setDeviceId(userId);
                }
                // An update notice needs both values; one without the other sends nothing for this
                // opcode.
                if (updateUrl != null && softwareVersion != null) {
                    controlCenter.dispatch(new ChangeEvent(softwareVersion, updateUrl));
                }
                if (null != streamId) {
                    // Gives the ID to the first session, in registration order, that has none,
                    // then stops; with no such session the ID is dropped.
                    for (int i = 0; i < ActiveSessions.count(); i++) {
                        if (ActiveSessions.getAt(i).getStreamId() == null) {
                            ActiveSessions.getAt(i).setStreamId(streamId);
                            break;
                        }
                    }
                }
                if (activationMap != null) {
                    final Enumeration keys = activationMap.keys();
                    while (keys.hasMoreElements()) {
                        final String key = (String) keys.nextElement();
                        Logger.log(400, key, activationMap.get(key));
                    }
                    // Only the exact result success counts; a missing result, or the empty map
                    // left by a bad pair, takes the else branch and dispatches event 17 with a
                    // message that may be null. For example, result=success with code=abc saves
                    // abc as the activation code, then dispatches event 22 carrying abc.
                    final String result = (String) activationMap.get("result");
                    if ("success".equals(result)) {
                        final String code = (String) activationMap.get("code");
                        Logger.getSettings().setActivationCode(code);
                        controlCenter.dispatch(new PriorityEvent(22, code));
                    }
                    else {
                        final String message = (String) activationMap.get("message");
                        controlCenter.dispatch(new PriorityEvent(17, message));
                    }
                }
                break;
            case 32769:
                // Carries no data, only event code 4.
                Logger.log(400, "OPCODE_RES_AUTH_FAILED", Integer.toString(packet.getElementCount()));
                controlCenter.dispatch(new PriorityEvent(4, null));
                break;

            case 32770:
                // Every element here must be a StringElement. Version is tag 3 and URL tag 5.
                if (packet.getElementCount() >= 1) {
                    // Unlike opcode 32768, every element is cast to StringElement, so any other
                    // element class throws ClassCastException.
                    final Vector elements = packet.getElements();
                    for (int i = 0; i < elements.size(); ++i) {
                        final StringElement element = (StringElement) elements.elementAt(i);
                        if (element.getTag() == 3) {
                            softwareVersion = element.getValue();
                            Logger.log(400, "Software version", softwareVersion);
                        }
                        else if (element.getTag() == 5) {
                            updateUrl = element.getValue();
                            Logger.log(400, "Update URL", updateUrl);
                        }
                        else {
                            Logger.log(900, "Unexpected packet element", elements.elementAt(i).toString());
                        }
                    }
                }
                // Dispatched even when version or URL is missing, so an empty packet sends a
                // ChangeEvent with two nulls and the third argument true.
                controlCenter.dispatch(new ChangeEvent(softwareVersion, updateUrl, true));

                break;

            // These opcodes map straight to event codes with no payload: 32771 to 6, 32772 to 7,
            // 32773 to 8, 32774 to 9, 32776 to 16, 32777 to 17.
            case 32771:
                controlCenter.dispatch(new PriorityEvent(6, null));
                break;
            case 32772:
                controlCenter.dispatch(new PriorityEvent(7, null));
                break;
            case 32773:
                controlCenter.dispatch(new PriorityEvent(8, null));
                break;
            case 32774:
                controlCenter.dispatch(new PriorityEvent(9, null));
                break;
            case 32776:
                controlCenter.dispatch(new PriorityEvent(16, null));
                break;
            case 32777:
                controlCenter.dispatch(new PriorityEvent(17, null));
                break;
            case 9:
                String key = null, value = null;
                // Element 0 is logged and skipped; every later element must be a PairElement of
                // two StringElements or the cast throws out of the handler.
                final Vector elements = packet.getElements();
                for (int i = 0; i < elements.size(); ++i) {
                    if (i == 0) {
                        // UUID element
                        Logger.log(400, "UUID element", elements.elementAt(i).toString());
                        continue;
                    }
                    // Map elements
                    key = ((StringElement) ((PairElement) elements.elementAt(i)).getFirst()).getValue();
                    value = ((StringElement) ((PairElement) elements.elementAt(i)).getSecond()).getValue();
                    Logger.log(400, "Map element", "key=" + key + " value=" + value);
                    // Keys other than command, author and text are ignored, and a repeated key
                    // keeps its last value.
                    if ("command".equals(key)) {
                        command = value;
                    }
                    else if ("author".equals(key)) {
                        author = value;
                        hasAuthor = true;
                    }
                    else if ("text".equals(key)) {
                        text = value;
                    }
                }
                // Dispatch the change named by the command
                if ("comment".equals(command)) {
                    // A comment needs an author key, but the author value and the text may be
                    // null.
                    if (hasAuthor) {
                        controlCenter.dispatch(new PairEvent(author, text));
                    }
                }
                else if ("title".equals(command)) {
                    // A null or one-character text, such as A, counts as empty: event 19 with an
                    // empty string goes out without needing an author, and break leaves the
                    // switch.
                    if (null == text || text.length() <= 1) {
                        controlCenter.dispatch(new PriorityEvent(19, ""));
                        break;
                    }
                    // Non-empty text is dispatched only when an author key came with it.
                    if (hasAuthor) {
                        controlCenter.dispatch(new PriorityEvent(19, text));
                    }
                }
                else if ("description".equals(command)) {
                    // Same rule as title, with event 20.
                    if (null == text || text.length() <= 1) {
                        controlCenter.dispatch(new PriorityEvent(20, ""));
                        break;
                    }
                    if (hasAuthor) {
                        controlCenter.dispatch(new PriorityEvent(20, text));
                    }
                }
                else if ("location".equals(command)) {
                    // Unlike title and description, short or null text is passed through as it is
                    // rather than replaced with an empty string.
                    if (null == text || text.length() <= 1) {
                        controlCenter.dispatch(new PriorityEvent(21, text));
                        break;
                    }
                    if (hasAuthor) {
                        controlCenter.dispatch(new PriorityEvent(21, text));
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void handleSignalling(final Packet packet) {
        Logger.log(400, "CommonPacketHandler handles SIGNALLING packet", packet.toString());
    }
}
