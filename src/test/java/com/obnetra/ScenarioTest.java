package com.obnetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the jobs one after another on the MIDlet started in MicroEmulator, as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScenarioTest {

    @Test
    public void step01Job1LimitedScreenShowsAccessHelp() throws Exception {
        Phone.start();
        Phone.waitFor("the limited screen", () -> Phone.screen().equals("LowPermissionCanvas"));
        assertEquals("DocViewWidget MenuWidget", Phone.overlays());
        Object doc = ((java.util.Vector) Phone.field(Phone.current(), "widgets")).elementAt(0);
        assertTrue(String.valueOf(Phone.field(doc, "text")).startsWith("{header}Access needed"));
    }

    @Test
    public void step02Job2IgnoreStartsFullEngineWithLoginForm() throws Exception {
        Phone.key(-7);
        Phone.waitFor("the login form", () -> Phone.screen().equals("LoginForm"));
    }

    @Test
    public void step03Job4SignUp() throws Exception {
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
        Phone.waitFor("the greeting", () -> Phone.screen().equals("NokiaQikCanvas"));
        assertTrue(alertText().startsWith("Qik Congratulations! You are signed in as ann"));
    }

    @Test
    public void step04Job6ConnectsAndStartsSession() throws Exception {
        Phone.waitFor("the device id", () -> setting("getDeviceId") != null);
        Object network = overlay("NetworkWidget");
        assertTrue(Phone.field(network, "currentIcon") == Phone.field(network, "iconBlink"));
        Phone.key(-7);
        Phone.waitFor("the greeting to close", () -> !overlays().contains("AlertWidget"));
    }

    static String setting(String getter) {
        try {
            return (String) Phone.call(Phone.settings(), getter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String overlays() {
        try {
            return Phone.overlays();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static Object overlay(String name) throws Exception {
        Object found = null;
        for (Object o : (Vector) Phone.field(Phone.current(), "widgets")) {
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
