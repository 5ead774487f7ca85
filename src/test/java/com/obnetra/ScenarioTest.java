package com.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.microemu.MIDletBridge;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.StreamingServer;

/**
 * Runs the jobs one after another on the MIDlet started in MicroEmulator, as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScenarioTest {

    @Test
    public void step01LimitedScreenShowsAccessHelp() throws Exception {
        Phone.start();
        Phone.waitFor("the limited screen", () -> Phone.screen().equals("LowPermissionCanvas"));
        assertEquals("DocViewWidget MenuWidget", Phone.overlays());
        Object doc = ((java.util.Vector) Phone.field(Phone.current(), "widgets")).elementAt(0);
        assertTrue(String.valueOf(Phone.field(doc, "text")).startsWith("{header}Access needed"));
    }

    @Test
    public void step02IgnoreStartsFullEngineWithLoginForm() throws Exception {
        Phone.key(-7);
        Phone.waitFor("the login form", () -> Phone.screen().equals("LoginForm"));
    }

    @Test
    public void step03SignUp() throws Exception {
        Form form = (Form) Phone.current();
        ((ItemCommandListener) form).commandAction((Command) Phone.field(form, "signupLinkCommand"),
                (Item) Phone.field(form, "signupPrompt"));
        assertTrue(text(form, "Phone number").endsWith("1"));
        fill(form, "user name", "ann");
        fill(form, "Password", "secret");
        fill(form, "Confirm password", "other");
        Phone.command("Sign up");
        Phone.waitFor("the alert", () -> Phone.screen().equals("Alert"));
        assertEquals("Passwords do not match!", ((Alert) Phone.current()).getString());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, Phone.current());
        Phone.waitFor("the form", () -> Phone.current() == form);
        fill(form, "Password", "secret");
        fill(form, "Confirm password", "secret");
        Phone.command("Sign up");
        Phone.waitFor("the greeting", () -> Phone.screen().equals("NokiaQikCanvas") && Phone.overlays().contains("AlertWidget"));
        assertTrue(alertText().contains(" Congratulations! You are signed in as ann"));
    }

    @Test
    public void step04ConnectsAndStartsSession() throws Exception {
        Phone.waitFor("the device id", () -> setting("getDeviceId") != null);
        Object network = overlay("NetworkWidget");
        assertTrue(Phone.field(network, "currentIcon") == Phone.field(network, "iconBlink"));
        Phone.key(-7);
        Phone.waitFor("the greeting to close", () -> !Phone.overlays().contains("AlertWidget"));
    }

    @Test
    public void step05Privacy() throws Exception {
        Object toast = overlay("FlashWidget");
        Phone.key(Canvas.KEY_NUM0);
        Phone.waitFor("the toast", () -> "Private".equals(Phone.field(toast, "message")));
        assertEquals("self", setting("getPrivacy"));
        menu(0);
        Phone.waitFor("the toast", () -> "Public".equals(Phone.field(toast, "message")));
        assertEquals("all", setting("getPrivacy"));
        Phone.key(Canvas.KEY_NUM0);
        Phone.waitFor("privacy self", () -> "self".equals(setting("getPrivacy")));
    }

    @Test
    public void step06Chat() throws Exception {
        Phone.server.comment("bob", "nice view");
        Object chat = overlay("ScrollingChatWidget");
        Phone.waitFor("the comment", () -> Phone.field(chat, "currentMessage") != null);
        assertEquals("bob", Phone.call(Phone.field(chat, "currentMessage"), "getKey"));
        menu(1);
        Phone.waitFor("chat off", () -> Boolean.FALSE.equals(Phone.call(Phone.settings(), "isChatOn")));
        menu(1);
        Phone.waitFor("chat on", () -> Boolean.TRUE.equals(Phone.call(Phone.settings(), "isChatOn")));
    }

    @Test
    public void step07RecordAndStream() throws Exception {
        Phone.key(-7);
        Phone.waitFor("a segment sent", () -> sentSegments() >= 1);
        Object session = Phone.call("com.obnetra.common.ActiveSessions", "getCurrent");
        assertEquals(Boolean.TRUE, Phone.call(session, "isStarted"));
        Phone.waitFor("video at the server", () -> Phone.server.getFolder().list((dir, name) -> name.endsWith(".h263")).length > 0);
        assertEquals(15, Phone.call(session, "getFramesPerSecond"));
    }

    @Test
    public void step08Details() throws Exception {
        menu(3);
        Phone.waitFor("details shown", () -> Boolean.TRUE.equals(Phone.call("com.obnetra.common.ActiveSessions", "isDetailsVisible")));
    }

    @Test
    public void step09EditVideoDetails() throws Exception {
        menu(2);
        Phone.waitFor("the details form", () -> Phone.screen().equals("EditDetailsForm"));
        Form form = (Form) Phone.current();
        fill(form, "Title", "River walk");
        fill(form, "Description", "Along the bank");
        Phone.command("OK");
        StreamingServer.Stream stream = Phone.server.getStream(serverFile(".h263").getName().replace(".h263", ""));
        Phone.waitFor("the details at the server", () -> "Along the bank".equals(stream.details.get("description"))
                && "River walk".equals(stream.details.get("title")));
    }

    @Test
    public void step10StopEndsStream() throws Exception {
        StreamingServer.Stream stream = Phone.server.getStream(serverFile(".h263").getName().replace(".h263", ""));
        Phone.key(-7);
        Phone.waitFor("the stream to end", () -> stream.ended);
        assertEquals("self", stream.details.get("privacy"));
        byte[] audio = Files.readAllBytes(serverFile(".amr").toPath());
        assertEquals("#!AMR\n", new String(audio, 0, 6, "US-ASCII"));
        // Every segment is the camera clip, whose 250 AMR frames take 32 bytes each.
        assertEquals(0, (audio.length - 6) % (250 * 32));
        Phone.waitFor("the last segment written", () -> Phone.field(Phone.current(), "pendingSegment") == null);
        assertEquals(((Vector) Phone.field(Phone.current(), "recordedFiles")).size(), (audio.length - 6) / (250 * 32));
        byte[] video = Files.readAllBytes(serverFile(".h263").toPath());
        assertEquals(0x80, video[2] & 0xfc);
    }

    @Test
    public void step10bEditDetailsWithoutStreamSetsCustomHostAndBase() throws Exception {
        menu(2);
        Phone.waitFor("the details form", () -> Phone.screen().equals("EditDetailsForm"));
        Form form = (Form) Phone.current();
        fill(form, "Title", "edge.example");
        fill(form, "Description", "base");
        Phone.command("OK");
        assertEquals("edge.example", setting("getCustomHost"));
        assertEquals("base", setting("getCustomBase"));
        Phone.waitFor("the canvas", () -> Phone.screen().equals("NokiaQikCanvas"));
    }

    @Test
    public void step11HelpAndAbout() throws Exception {
        menu(6);
        Phone.waitFor("help", () -> Phone.overlays().contains("DocViewWidget"));
        Object doc = overlay("DocViewWidget");
        assertTrue(String.valueOf(Phone.field(doc, "text")).startsWith("{header}Filming"));
        int top = (Integer) Phone.field(doc, "scrollY");
        Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        Phone.waitFor("scrolling", () -> !Integer.valueOf(top).equals(Phone.field(doc, "scrollY")));
        Phone.key(-7);
        Phone.waitFor("help to close", () -> !Phone.overlays().contains("DocViewWidget"));
        menu(7);
        Phone.waitFor("about", () -> Phone.overlays().contains("AlertWidget"));
        assertTrue(alertText().contains("v1.0.0"));
        Phone.key(-7);
        Phone.waitFor("about to close", () -> !Phone.overlays().contains("AlertWidget"));
    }

    @Test
    public void step12MyProfile() throws Exception {
        menu(5);
        Phone.waitFor("the profile page", () -> Phone.requests.toString().contains("http://streamhost.example/ann"));
    }

    @Test
    public void step13PauseAndResume() throws Exception {
        Phone.key(-7);
        Phone.waitFor("recording", () -> Boolean.TRUE.equals(Phone.call(Phone.current(), "isRecording")));
        Object media = Phone.call("com.obnetra.nokia.streaming.NokiaMediaManager", "getInstance");
        MIDletBridge.getMIDletAccess(Phone.start()).pauseApp();
        assertEquals(Boolean.FALSE, Phone.call(Phone.current(), "isRecording"));
        assertEquals(null, Phone.field(media, "player"));
        MIDletBridge.getMIDletAccess(Phone.start()).startApp();
        assertEquals(Player.STARTED, ((Player) Phone.field(media, "player")).getState());
        assertEquals(Boolean.TRUE, Phone.call(Phone.call(Phone.current(), "getViewfinder"), "isVisible"));
    }

    @Test
    public void step14SignOff() throws Exception {
        menu(4);
        Phone.waitFor("the question", () -> Phone.overlays().contains("AlertWidget"));
        assertTrue(alertText().contains("want to sign off?"));
        Phone.key(-5);
        Phone.waitFor("back", () -> !Phone.overlays().contains("AlertWidget"));
        menu(4);
        Phone.waitFor("the question", () -> Phone.overlays().contains("AlertWidget"));
        Phone.key(-7);
        Phone.waitFor("the login form", () -> Phone.screen().equals("LoginForm"));
        assertEquals(null, setting("getActivationCode"));
        assertEquals(null, setting("getUserName"));
    }

    @Test
    public void step15LogIn() throws Exception {
        Form form = (Form) Phone.current();
        fill(form, "user name", "ann");
        fill(form, "Password", "wrong");
        Phone.command("Log in");
        Phone.waitFor("the refusal", () -> Phone.screen().equals("Alert"));
        assertEquals("Wrong user name or password.", ((Alert) Phone.current()).getString());
        Phone.display().commandAction(Alert.DISMISS_COMMAND, Phone.current());
        Phone.waitFor("the form", () -> Phone.current() == form);
        assertEquals("ann", text(form, "user name"));
        logIn(form);
    }

    @Test
    public void step16LogUpload() throws Exception {
        Phone.call("com.obnetra.common.Logger", "setDebug", true);
        File log = new File(Phone.server.getFolder(), "ann.log");
        Phone.waitFor("log entries at the server", () -> log.length() > 0);
    }

    @Test
    public void step17DebugAccountReset() throws Exception {
        Phone.display().keyPressed(Canvas.KEY_POUND);
        Phone.display().keyPressed(Canvas.KEY_STAR);
        Phone.display().keyReleased(Canvas.KEY_POUND);
        Phone.waitFor("the login form", () -> Phone.screen().equals("LoginForm"));
        assertEquals(null, setting("getActivationCode"));
        assertEquals(Boolean.FALSE, Phone.call(Phone.settings(), "isProduction"));
        Phone.call("com.obnetra.common.Logger", "setDebug", false);
        logIn((Form) Phone.current());
    }

    @Test
    public void step18Exit() throws Exception {
        Object canvas = Phone.current();
        Phone.key(-5);
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
        Object alert = ((Vector) Phone.field(canvas, "widgets")).elementAt(1);
        assertEquals("Connection is closing...", ((String[]) Phone.field(alert, "lines"))[1]);
        assertEquals(0, new File(Phone.HOME, ".microemulator/filesystem/e/videos").list().length);
    }

    @Test
    public void step19SettingsKeptAcrossRestart() throws Exception {
        restartAndIgnore();
        assertEquals("ann", setting("getUserName"));
        assertEquals("secret", setting("getPassword"));
        assertEquals("self", setting("getPrivacy"));
        assertTrue(setting("getDeviceId") != null && setting("getActivationCode") != null);
    }

    @Test
    public void step20UpdateOfferSkippedThenExitTwice() throws Exception {
        Phone.waitFor("the update offer", () -> Phone.overlays().contains("AlertWidget"));
        assertTrue(alertText().contains(" v9.9 "));
        Phone.key(-5);
        Phone.waitFor("skip", () -> !Phone.overlays().contains("AlertWidget"));
        Phone.key(-5);
        Phone.key(-5);
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
    }

    @Test
    public void step21UpdateInstalled() throws Exception {
        restartAndIgnore();
        Phone.waitFor("the update offer", () -> Phone.overlays().contains("AlertWidget"));
        Phone.key(-7);
        Phone.waitFor("the MIDlet to end", () -> !Phone.running());
        assertTrue(Phone.requests.toString().contains("http://update.example/9.9.jad"));
    }

    @Test
    public void step22NoCamera() throws Exception {
        String clip = System.clearProperty("camera.clip");
        try {
            restartAndIgnore();
            Phone.waitFor("the alert", () -> Phone.overlays().contains("AlertWidget"));
            assertTrue(alertText().contains("too low"));
            Phone.key(-7);
            Phone.waitFor("the MIDlet to end", () -> !Phone.running());
        } finally {
            System.setProperty("camera.clip", clip);
        }
    }

    /** Starts the MIDlet again and chooses Ignore on its limited screen. */
    static void restartAndIgnore() throws Exception {
        Phone.start();
        Phone.waitFor("the limited screen", () -> Phone.screen().equals("LowPermissionCanvas"));
        Phone.key(-7);
        Phone.waitFor("the main canvas", () -> Phone.screen().equals("NokiaQikCanvas"));
    }

    /** Opens Options and chooses the item at that place. */
    static void menu(int index) throws Exception {
        Phone.key(-6);
        for (int i = 0; i < index; i++) {
            Phone.key(((Canvas) Phone.current()).getKeyCode(Canvas.DOWN));
        }
        Phone.key(-5);
    }

    static void logIn(Form form) throws Exception {
        fill(form, "user name", "ann");
        fill(form, "Password", "secret");
        Phone.command("Log in");
        Phone.waitFor("the greeting", () -> Phone.screen().equals("NokiaQikCanvas") && Phone.overlays().contains("AlertWidget"));
        assertTrue(alertText().contains(" Congratulations! "));
        Phone.key(-7);
        Phone.waitFor("the greeting to close", () -> !Phone.overlays().contains("AlertWidget"));
    }

    static int sentSegments() {
        Object session = Phone.call("com.obnetra.common.ActiveSessions", "getCurrent");
        if (session == null) {
            return 0;
        }
        Object segments = Phone.call(session, "getSegments");
        return (Integer) Phone.call(segments, "getCount") - (Integer) Phone.call(segments, "size");
    }

    static File serverFile(String ending) {
        File[] files = Phone.server.getFolder().listFiles((dir, name) -> name.endsWith(ending));
        assertEquals(1, files.length);
        return files[0];
    }

    static String setting(String getter) {
        return (String) Phone.call(Phone.settings(), getter);
    }

    static Object overlay(String name) throws Exception {
        Object found = null;
        for (Object o : ((Vector) Phone.field(Phone.current(), "widgets")).toArray()) {
            if (o.getClass().getSimpleName().equals(name)) {
                found = o;
            }
        }
        return found;
    }

    /** The lines of the topmost alert, joined by spaces. */
    static String alertText() throws Exception {
        return String.join(" ", (String[]) Phone.field(overlay("AlertWidget"), "lines"));
    }

    static TextField textField(Form form, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && form.get(i).getLabel().endsWith(label)) {
                return (TextField) form.get(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    static String text(Form form, String label) {
        return textField(form, label).getString();
    }

    static void fill(Form form, String label, String text) {
        textField(form, label).setString(text);
    }
}
