/*
 * Stand-in for what MicroEmulator 2.0.4 lacks of a phone's host: it never lets a StringItem take
 * the focus, so a form's link can't be selected. This starts MicroEmulator's window with the same
 * arguments; F3, a key its devices don't use, then chooses the current Form's link: the link's
 * item command goes to its ItemCommandListener, as a phone does when a focused link is selected.
 * MicroEmulator keeps no StringItem's appearance mode, so the StringItem with an item command is
 * taken as the link.
 */
package stubhost;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Main;

public final class Window {

    public static void main(String[] args) {
        Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
            if (event.getID() != KeyEvent.KEY_PRESSED || ((KeyEvent) event).getKeyCode() != KeyEvent.VK_F3) {
                return;
            }
            MIDlet midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet != null) {
                Display display = Display.getDisplay(midlet);
                display.callSerially(() -> chooseLink(display));
            }
        }, AWTEvent.KEY_EVENT_MASK);
        Main.main(args);
    }

    private static void chooseLink(Display display) {
        if (!(display.getCurrent() instanceof Form)) return;
        Form form = (Form) display.getCurrent();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            Vector commands = (Vector) itemField(item, "commands");
            ItemCommandListener listener = (ItemCommandListener) itemField(item, "commandListener");
            if (item instanceof StringItem && !commands.isEmpty() && listener != null) {
                listener.commandAction((Command) commands.firstElement(), item);
                return;
            }
        }
    }

    private static Object itemField(Item item, String name) {
        try {
            Field field = Item.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(item);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MicroEmulator's Item has no " + name, e);
        }
    }
}
