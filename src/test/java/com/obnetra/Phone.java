package com.obnetra;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import stubserver.StreamingServer;

/**
 * Starts the MIDlet jar in headless MicroEmulator, as the README's start command does, against
 * the stub server, and works its keys and commands as a user would.
 */
public final class Phone {
    static final File HOME = new File(System.getProperty("user.home"));
    static final List<String> requests = new CopyOnWriteArrayList<>();
    static StreamingServer server;
    private static MIDlet midlet;

    /** Starts the server once, offering version 9.9, and the MIDlet when none runs. */
    public static synchronized MIDlet start() throws Exception {
        if (server == null) {
            // A phone with no stored account, and an empty videos folder.
            File emulator = new File(HOME, ".microemulator");
            if (emulator.exists()) {
                Files.walk(emulator.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
            new File(emulator, "filesystem/e/videos").mkdirs();
            File folder = new File("target/test-server");
            for (File old : folder.exists() ? folder.listFiles() : new File[0]) {
                old.delete();
            }
            server = new StreamingServer(folder, "9.9", "http://update.example/9.9.jad");
            server.start(StreamingServer.PORT);
            Message.addListener((level, title, text, e) -> requests.add(String.valueOf(text)));
        }
        if (midlet == null || !running()) {
            MIDlet old = MIDletBridge.getCurrentMIDlet();
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
                    "--appclassloader", "relaxed", "target/midlet.jar"});
            waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != old
                    && MIDletBridge.getCurrentMIDlet().getClass().getName().endsWith("NokiaQikMIDlet"));
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    static String screen() {
        Displayable d = current();
        return d == null ? "none" : d.getClass().getSimpleName();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Fires the command of that label on the current screen. */
    static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen());
    }

    /** Calls a public method of an object, or a static one of a class the MIDlet loaded. */
    static Object call(Object target, String name, Object... args) {
        try {
            Class<?> type = target instanceof String ? midlet.getClass().getClassLoader().loadClass((String) target) : target.getClass();
            for (Method m : type.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + name);
    }

    /** The settings the MIDlet holds. */
    static Object settings() {
        return call("com.obnetra.common.Logger", "getSettings");
    }

    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The class names of the overlays on the current canvas, bottom first. */
    static String overlays() {
        StringBuilder names = new StringBuilder();
        for (Object o : ((Vector) field(current(), "widgets")).toArray()) {
            names.append(o.getClass().getSimpleName()).append(' ');
        }
        return names.toString().trim();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
