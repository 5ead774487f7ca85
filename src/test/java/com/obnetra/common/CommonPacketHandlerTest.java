package com.obnetra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnetra.Phone;
import com.obnetra.common.events.ChangeEvent;
import com.obnetra.common.protocols.networking.Element;
import com.obnetra.common.protocols.networking.Packet;
import com.obnetra.common.protocols.networking.PairElement;
import com.obnetra.common.protocols.networking.StringElement;
import com.obnetra.common.protocols.networking.UuidElement;
import com.obnetra.nokia.networking.NokiaConnectionManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's answers and notices, turned into the events that the screens receive.
 */
public class CommonPacketHandlerTest {
    private final List<Event> events = new ArrayList<>();
    private CommonPacketHandler handler;

    @BeforeClass
    public static void startLogger() throws Exception {
        // The settings live in MicroEmulator's record store.
        Phone.start();
        Logger.init(null, 0);
    }

    @Before
    public void connect() throws Exception {
        VideoView view = (VideoView) Proxy.newProxyInstance(VideoView.class.getClassLoader(), new Class<?>[] {VideoView.class},
                (proxy, method, args) -> method.getName().equals("dispatch") && events.add((Event) args[0]) ? null : null);
        NokiaConnectionManager agent = new NokiaConnectionManager();
        Field sink = NokiaConnectionManager.class.getDeclaredField("eventSink");
        sink.setAccessible(true);
        sink.set(agent, new ControlCenter(null, null, view));
        handler = new CommonPacketHandler(agent);
    }

    private String handle(int opcode, Element... elements) {
        events.clear();
        handler.handleMobileSignalling(new Packet(5, opcode, 0, elements));
        return events.toString();
    }

    @Test
    public void authFailureAndErrorCodesBecomePriorityEvents() {
        assertEquals("[PriorityEvent priority=4 data=null]", handle(32769));
        int[] codes = {32771, 32772, 32773, 32774, 32776, 32777};
        int[] priorities = {6, 7, 8, 9, 16, 17};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("[PriorityEvent priority=" + priorities[i] + " data=null]", handle(codes[i]));
        }
        assertEquals("[]", handle(32775));
    }

    @Test
    public void aRefusedRegistrationCarriesTheServersMessage() {
        assertEquals("[PriorityEvent priority=17 data=Taken]",
                handle(32768, new PairElement(6, "result", "failure"), new PairElement(6, "message", "Taken")));
    }

    @Test
    public void commentsAndDetailNoticesFromTheServer() {
        UuidElement stream = new UuidElement(17, new byte[16]);
        assertEquals("[PairEvent bob: hi]", handle(9, stream, new PairElement(6, "command", "comment"),
                new PairElement(6, "author", "bob"), new PairElement(6, "text", "hi")));
        assertEquals("[]", handle(9, stream, new PairElement(6, "command", "comment"), new PairElement(6, "text", "hi")));
        assertEquals("[PriorityEvent priority=19 data=Walk]", handle(9, stream, new PairElement(6, "command", "title"),
                new PairElement(6, "author", "bob"), new PairElement(6, "text", "Walk")));
        assertEquals("[PriorityEvent priority=19 data=]", handle(9, stream, new PairElement(6, "command", "title"),
                new PairElement(6, "text", "W")));
        assertEquals("[PriorityEvent priority=20 data=River]", handle(9, stream, new PairElement(6, "command", "description"),
                new PairElement(6, "author", "bob"), new PairElement(6, "text", "River")));
        assertEquals("[PriorityEvent priority=21 data=X]", handle(9, stream, new PairElement(6, "command", "location"),
                new PairElement(6, "text", "X")));
    }

    @Test
    public void updateOffersAreKeptOnlyWhenTheyChangeSomething() {
        handle(32768, new StringElement(3, "9.9"), new StringElement(5, "http://u.example/a.jad"));
        ChangeEvent offer = (ChangeEvent) events.get(0);
        assertEquals("9.9", offer.getName());
        assertEquals("http://u.example/a.jad", offer.getUrl());
        assertTrue(offer.isChanged());
        handle(32768, new StringElement(3, Logger.getVersion()), new StringElement(5, "http://u.example/a.jad"));
        assertFalse(((ChangeEvent) events.get(0)).isChanged());
        handle(32770, new StringElement(3, "9.9"), new StringElement(5, "http://u.example/b.jad"));
        assertEquals("9.9", ((ChangeEvent) events.get(0)).getName());
        assertEquals("http://u.example/b.jad", ((ChangeEvent) events.get(0)).getUrl());
        assertTrue(((ChangeEvent) events.get(0)).isRestart());
        assertTrue(((ChangeEvent) events.get(0)).isChanged());
        assertEquals("[]", handle(32768, new StringElement(5, "http://u.example/a.jad")));
    }
}
