/*
 * Drives the full-screen recording screen. One background thread, started by init, drains events
 * that other threads queue through dispatch. It cuts the camera recording into segments of at most
 * maxRecordMillis, writes each finished segment to a file, hands it to the current session, and
 * then redraws the overlay widgets. Overlays keep insertion order: they are drawn in that order,
 * so later ones sit on top, and key presses reach them in reverse order. Menu selections, server
 * events and keypad shortcuts change settings, swap soft-key commands, and open or close alert
 * overlays. close ends the loop and deletes the segment files it wrote.
 */
package com.obnetra.nokia.ui;

import com.nokia.mid.ui.DeviceControl;
import com.obnetra.common.ActiveSessions;
import com.obnetra.common.ControlCenter;
import com.obnetra.common.Event;
import com.obnetra.common.Handler;
import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.events.CaptureEvent;
import com.obnetra.common.events.ChangeEvent;
import com.obnetra.common.events.CodeEvent;
import com.obnetra.common.events.NetworkEvent;
import com.obnetra.common.events.PriorityEvent;
import com.obnetra.common.ui.Widget;
import com.obnetra.common.ui.CommonMenus;
import com.obnetra.common.ui.MenuSelectedEvent;
import com.obnetra.common.utils.FixedByteArrayOutputStream;
import com.obnetra.common.utils.ObjectQueue;
import com.obnetra.common.utils.Profiler;
import com.obnetra.nokia.NokiaQikMIDlet;
import com.obnetra.nokia.PlatformUtils;
import com.obnetra.nokia.streaming.LabeledValue;
import com.obnetra.nokia.streaming.NokiaMediaManager;
import com.obnetra.nokia.streaming.PlaybackClock;
import com.obnetra.nokia.streaming.Recorder;
import com.obnetra.nokia.streaming.Viewfinder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.MediaException;

/**
 * Implements VideoView so the viewfinder can draw on it, Handler to receive events through
 * dispatch, and Runnable as the body of its own loop thread.
 */
public final class NokiaQikCanvas extends GameCanvas implements VideoView, Handler, Runnable {

    /**
     * Segment that has been committed but not yet written. The label is the file URL from
     * nextRecordingPath, and the value is the buffer holding its bytes. commitRecording sets it,
     * and the run loop clears it after the write attempt, whether or not the write succeeds.
     */
    private LabeledValue pendingSegment = null;

    /**
     * Latest ChangeEvent that reported a change. Its name and restart flag fill the update alert,
     * and INSTALL opens its URL.
     */
    private ChangeEvent updateInfo = null;

    private NokiaQikMIDlet midlet;
    /**
     * Every overlay in insertion order. This is the drawing order, and reversed it is the
     * key-routing order.
     */
    private Vector widgets /* Widget */ = new Vector();
    /**
     * Overlays that reported isActive when they were added; only these receive events in
     * handleEvent. A later change in a widget's activity is not tracked here.
     */
    private Vector activeWidgets /* Widget */ = new Vector();

    private Viewfinder viewfinder;
    private ControlCenter center;
    /**
     * Filled by dispatch from any thread and drained only by the run loop, so handleEvent always
     * runs on the loop thread.
     */
    private ObjectQueue eventQueue = new ObjectQueue();
    /**
     * The loop keeps running while this is non-null. init starts a loop only while it is null, and
     * close acts only while it is set.
     */
    private Thread thread = null;
    /**
     * Off-screen graphics of this GameCanvas. Widgets draw into it, and flushGraphics puts it on
     * screen.
     */
    private Graphics graphics;
    /**
     * Last MenuWidget added. MenuSelectedEvent handling is skipped while it is null; the other
     * event branches use it without a check.
     */
    private MenuWidget menu;

    /**
     * Login form currently shown, if any. A priority 17 event shows its error on it, and a
     * priority 22 event drops it.
     */
    private LoginForm loginForm = null;

    /**
     * Longest time a single segment records before the run loop commits it and starts the next
     * one.
     */
    public static final long maxRecordMillis = PlatformUtils.getTimeoutMillis();

    /**
     * Directories tried in order for segment files. Each is prefixed directly to the file name, so
     * each must already end with a path separator.
     */
    public static final String[] recordRoots = PlatformUtils.getVideoDirs();
    /**
     * True while the session wants recording. The recorder itself runs only while recordingPath is
     * also set.
     */
    private boolean recording;
    /**
     * URL of the segment being recorded, or null when the recorder is not running. commitRecording
     * clears it as its first step.
     */
    private String recordingPath;

    /**
     * Numbers the segment files. It increments on every path request, including failed ones, so a
     * name is never handed out twice in one run.
     */
    private int fileCounter = 0;

    /**
     * Start time of the current segment. It stays 0 until the first segment begins, so the timeout
     * check in run is true on every pass before that; commitRecording then does nothing because no
     * path is set.
     */
    private long recordStart = 0;

    /**
     * Two fixed buffers of 200000 bytes each. One receives the running recording while the other,
     * already committed, waits in pendingSegment to be written to its file; useBufferA picks the one
     * the next recording uses.
     */
    private FixedByteArrayOutputStream bufferA = new FixedByteArrayOutputStream(200000);
    private FixedByteArrayOutputStream bufferB = new FixedByteArrayOutputStream(200000);
    /**
     * Starts false, so the first segment records into bufferB. It flips only when a commit
     * succeeds.
     */
    private boolean useBufferA = false;

    /**
     * Set once either the update alert or the sign-in alert has been shown. From then on it keeps
     * the update alert from appearing again.
     */
    private boolean updatePrompted = false;

    /**
     * Last AlertWidget or DocViewWidget added. OK, BACK, SKIP, IGNORE and SIGN_OFF_ALT remove this
     * one.
     */
    private Widget dialog;
    private FlashWidget toast;

    /**
     * Asks the loop's next pass to resume media and show the viewfinder again. The loop clears it
     * once it has acted.
     */
    private boolean resumeViewfinder;

    /**
     * Asks the loop's next pass to hide the viewfinder and repaint the canvas.
     */
    private boolean repaintNeeded;

    private Recorder recorder;

    /**
     * URLs of segment files that were written completely. init creates the list and close deletes
     * the files it names.
     */
    private Vector recordedFiles;

    /**
     * Set by Stop; the run loop ends the session once the segment Stop committed is queued.
     */
    private boolean stopPending;

    /**
     * True while the pound key is held in debug mode. Pressing star during that time resets the
     * stored account.
     */
    private boolean secretArmed;

    /**
     * Passing false to GameCanvas keeps key events flowing to keyPressed and keyReleased. The
     * display is switched later, by init, not here.
     */
    public NokiaQikCanvas(NokiaQikMIDlet d) {
        super(false);
        Logger.log(300, "NokiaQikCanvas constructed", null);
        this.midlet = d;
        setFullScreenMode(true);
        graphics = getGraphics();
    }

    /**
     * Appends the overlay and remembers the last overlay of each special kind. A menu, dialog or
     * toast added later replaces the earlier reference.
     */
    public final void addOverlay(Widget overlay) {
        widgets.addElement(overlay);
        if (overlay.isActive()) {
            activeWidgets.addElement(overlay);
        }
        if (overlay instanceof MenuWidget) {
            menu = (MenuWidget) overlay;
        }
        if (overlay instanceof AlertWidget || overlay instanceof DocViewWidget) {
            dialog = overlay;
        }
        if (overlay instanceof FlashWidget) {
            toast = (FlashWidget) overlay;
        }
    }

    /**
     * Does nothing unless a loop is running, which also guarantees that recordedFiles exists. It
     * ends the loop, commits any running segment, and then tries to delete each recorded file,
     * logging failures and carrying on with the rest.
     */
    public final void close() {
        if (thread != null) {
            thread = null;
            if (recording) {
                stopRecording();
            }

            // cleanup video files from fs
            Logger.log(500, "Cleaning up the FS", Integer.toString(recordedFiles.size()));
            for (int i = 0; i < recordedFiles.size(); i++) {
                FileConnection fc = null;
                try {
                    Logger.log(500, "Deleting file", recordedFiles.elementAt(i));
                    fc = (FileConnection) Connector.open((String) recordedFiles.elementAt(i));
                    if (fc.exists()) {
                        fc.delete();
                    }
                } catch (IOException e) {
                    Logger.log(1000, "Could not delete file", recordedFiles.elementAt(i));
                }
                // Closed outside the try block so that a failed delete still releases the
                // connection.
                if (fc != null) {
                    try {
                        fc.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    public final Viewfinder getViewfinder() {
        return viewfinder;
    }

    public final Widget getOverlay(int i) {
        return (Widget) widgets.elementAt(i);
    }

    public final int getOverlayCount() {
        return widgets.size();
    }

    /**
     * Acts only when no loop is running. It stores the center, starts an empty list of files,
     * picks the first screen, and then starts the thread whose run method drains the event queue.
     */
    public final void init(ControlCenter center) {
        if (thread == null) {
            Logger.log(300, "NokiaQikCanvas initialization", null);
            this.center = center;
            recordedFiles = new Vector();

            showInitialScreen();

            thread = new Thread(this);
            thread.start();
        }
    }

    // Shows the login form unless the user can continue signed in
    private void showInitialScreen() {
        // Either an activation code or a device id is enough to skip login. The form takes the
        // display only when both are missing.
        if (!Logger.getSettings().hasActivationCode() && !Logger.getSettings().hasDeviceId()) {
            loginForm = new LoginForm(midlet, this);
            Display.getDisplay(midlet).setCurrent(loginForm);
            return;
        }
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Drops every overlay, including the menu, which the menu field still references. The EXIT
     * branch relies on this to add the same menu back.
     */
    public final void release() {
        widgets.removeAllElements();
        activeWidgets.removeAllElements();
    }

    public final void removeOverlay(Widget frame) {
        widgets.removeElement(frame);
        activeWidgets.removeElement(frame);
    }

    /**
     * The index counts over widgets, not activeWidgets.
     */
    public final void removeOverlayAt(int index) {
        Widget cmd = (Widget) widgets.elementAt(index);
        removeOverlay(cmd);
    }

    /**
     * Only the first viewfinder is kept and told to draw on this canvas. Later calls only log.
     */
    public final void setViewfinder(Viewfinder viewfinder) {
        Logger.log(300, "NokiaQikCanvas - viewfinder attached", null);
        if (this.viewfinder == null) {
            this.viewfinder = viewfinder;
            this.viewfinder.setDisplayMode(this);
        }
    }

    /**
     * Pound, star, 0 and 5 are handled here and never reach the widgets. Every other key is
     * offered to them.
     */
    protected final void keyPressed(int keyCode) {
        switch (keyCode) {

            // Arms the account reset only in debug mode; keyReleased disarms it when pound is let
            // go.
            case Canvas.KEY_POUND:
                if (Logger.isDebug()) {
                    secretArmed = true;
                }

                break;

            case Canvas.KEY_STAR:
                // Star while pound is held clears every stored credential and flips the production
                // setting. It then notifies the center with a code 21 NetworkEvent and shows the
                // login form.
                if (Logger.isDebug() && secretArmed) {
                    Logger.getSettings().setActivationCode(null);
                    Logger.getSettings().setActivationWanted(false);
                    Logger.getSettings().setDeviceId(null);
                    Logger.getSettings().setPassword(null);
                    Logger.getSettings().setPhoneNumber(null);
                    Logger.getSettings().setUserName(null);
                    Logger.getSettings().setProduction(!Logger.getSettings().isProduction());
                    center.dispatch(new NetworkEvent(21, null));
                    loginForm = new LoginForm(midlet, this);
                    Display.getDisplay(midlet).setCurrent(loginForm);
                }
                break;

            // 0 makes streams private and 5 makes them public. Each updates the menu toggle, the
            // stored setting and the current session if one exists, then flashes a two-second
            // message.
            case Canvas.KEY_NUM0:
                CommonMenus.SET_PRIVATE.setOn(true);
                Logger.getSettings().setPrivacy("self");
                if (ActiveSessions.getCurrent() != null) {
                    ActiveSessions.getCurrent().setPrivacy(Logger.getSettings().getPrivacy());
                }
                if (toast != null) {
                    toast.showMessage("Private", 2000);
                }
                break;

            case Canvas.KEY_NUM5: {
                CommonMenus.SET_PRIVATE.setOn(false);
                Logger.getSettings().setPrivacy("all");
                if (ActiveSessions.getCurrent() != null) {
                    ActiveSessions.getCurrent().setPrivacy(Logger.getSettings().getPrivacy());
                }
                if (toast != null) {
                    toast.showMessage("Public", 2000);
                }
                break;
            }

            default:
                // Walks from the last-added overlay down, so the topmost KeyHandler sees the key
                // first, and the first one that returns true stops the walk. Any widget that
                // implements KeyHandler is asked, active or not. An exception from a widget ends
                // the walk and is logged.
                try {
                    // Forward key events to active widgets;
                    for (int i = widgets.size() - 1; i >= 0; i--) {
                        Object o = widgets.elementAt(i);
                        if (o instanceof KeyHandler) {
                            KeyHandler handler = (KeyHandler) o;
                            if (handler.consumeKey(keyCode, getGameAction(keyCode))) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(900, "Some widget caused exception at key press handler", e.toString());
                }
                break;
        }
    }

    /**
     * Releasing pound disarms the reset. Any other release goes to the KeyHandlers as a game
     * action only, topmost first.
     */
    protected final void keyReleased(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_POUND:
                secretArmed = false;

                break;

            default:
                try {
                    // Forward key events to active widgets;
                    for (int i = widgets.size() - 1; i >= 0; i--) {
                        Object o = widgets.elementAt(i);
                        if (o instanceof KeyHandler) {
                            KeyHandler handler = (KeyHandler) o;
                            if (handler.consumeGameAction(getGameAction(keyCode))) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(900, "Some widget caused exception at key press handler", e.toString());
                }
                break;
        }
    }

    /**
     * Only queues the event. handleEvent runs later on the loop thread, so the widgets are touched
     * from that thread.
     */
    public final void dispatch(Event event) {
        eventQueue.add(event);
    }

    /**
     * Acts on the event by type, then offers it to every active widget whether or not a branch
     * matched.
     */
    private void handleEvent(Event event) {
        if (event instanceof MenuSelectedEvent) {
            MenuSelectedEvent msee = (MenuSelectedEvent) event;
            if (menu != null) {
                if (msee.getItem() == CommonMenus.START) {
                    // Recording starts only if the new session is accepted as current; otherwise
                    // the START command stays in place.
                    if (ActiveSessions.register(new PlaybackClock())) {
                        menu.replaceCommand(CommonMenus.START, CommonMenus.STOP);
                        enableRecordingMode();
                    }
                } else if (msee.getItem() == CommonMenus.STOP) {
                    // stopRecording commits the last segment first. stopPending then makes the
                    // loop end the session only after that segment has been written.
                    if (ActiveSessions.getCurrent() != null) {
                        menu.replaceCommand(CommonMenus.STOP, CommonMenus.START);
                        stopRecording();
                        stopPending = true;
                    }
                } else if (msee.getItem() == CommonMenus.EXIT) {
                    // Rebuilds the screen from nothing: a background, a closing alert, and the
                    // menu added last, so the menu draws on top and gets keys first. Selecting
                    // EXIT_ALT afterwards calls quit with its first flag set to true.
                    release();
                    addOverlay(new BackgroundWidget(this));
                    addOverlay(new AlertWidget(this, "Please wait", "Connection is closing..."));
                    menu.clearItems();
                    menu.setRightCommand(CommonMenus.EXIT_ALT);
                    addOverlay(menu);
                    repaintNeeded = true;
                    resumeViewfinder = false;
                    Logger.quit(false, false);
                } else if (msee.getItem() == CommonMenus.EXIT_ALT) {
                    Logger.quit(true, false);
                } else if (msee.getItem() == CommonMenus.SET_PRIVATE) {
                    // A toggle that is on maps to "self", and one that is off maps to "all". The
                    // current session, if any, gets the same value.
                    Logger.getSettings().setPrivacy(CommonMenus.SET_PRIVATE.isOn() ? "self" : "all");
                    if (ActiveSessions.getCurrent() != null) {
                        ActiveSessions.getCurrent().setPrivacy(Logger.getSettings().getPrivacy());
                    }
                    if (toast != null) {
                        toast.showMessage(CommonMenus.SET_PRIVATE.isOn() ? "Private" : "Public", 2000);
                    }

                } else if (msee.getItem() == CommonMenus.TOGGLE_CHAT) {

                    // The chat setting is set to the opposite of the toggle state read here, and
                    // the message matches the new setting.
                    if (CommonMenus.TOGGLE_CHAT.isOn()) {
                        Logger.getSettings().setChatOn(false);
                        if (toast != null) {
                            toast.showMessage("Chat Off", 2000);
                        }
                    } else {
                        Logger.getSettings().setChatOn(true);
                        if (toast != null) {
                            toast.showMessage("Chat On", 2000);
                        }
                    }
                } else if (msee.getItem() == CommonMenus.TOGGLE_DETAILS) {

                    ActiveSessions.setDetailsVisible(CommonMenus.TOGGLE_DETAILS.isOn());

                } else if (msee.getItem() == CommonMenus.SIGN_OFF) {
                    // Replaces the Options list with a confirmation pair: SIGN_OFF_ALT on the left
                    // and BACK on the right, shown over a confirmation alert.
                    menu.clearItems();
                    menu.setLeftCommand(CommonMenus.SIGN_OFF_ALT);
                    menu.setRightCommand(CommonMenus.BACK);
                    String sb = "Are you sure you\n" +
                            "want to sign off?";
                    addOverlay(new AlertWidget(this, "Sign off", sb));
                    repaintNeeded = true;
                    resumeViewfinder = false;

                } else if (msee.getItem() == CommonMenus.SIGN_OFF_ALT) {
                    // Confirmed sign-off. It clears the credentials but, unlike the star shortcut,
                    // leaves the production setting alone. It notifies the center with a code 22
                    // NetworkEvent, shows the login form, restores the default menu and removes
                    // the confirmation alert.
                    Logger.getSettings().setActivationCode(null);
                    Logger.getSettings().setActivationWanted(false);
                    Logger.getSettings().setDeviceId(null);
                    Logger.getSettings().setPassword(null);
                    Logger.getSettings().setPhoneNumber(null);
                    Logger.getSettings().setUserName(null);
                    center.dispatch(new NetworkEvent(22, null));
                    loginForm = new LoginForm(midlet, this);
                    Display.getDisplay(midlet).setCurrent(loginForm);
                    resumeViewfinder = true;
                    reset();
                    menu.setLeftCommand(CommonMenus.START);
                    removeOverlay(dialog);
                } else if (msee.getItem() == CommonMenus.EDIT_VIDEO_DETAILS) {
                    EditDetailsForm edf = new EditDetailsForm(midlet, ActiveSessions.getCurrent());
                    Display.getDisplay(midlet).setCurrent(edf);

                } else if (msee.getItem() == CommonMenus.INSTALL) {
                    // Asks the platform to open the update URL, then quits whether or not the
                    // request was accepted.
                    Logger.log(500, "Downloading update from", updateInfo.getUrl());
                    menu.clearItems();
                    try {
                        midlet.platformRequest(updateInfo.getUrl());
                    } catch (ConnectionNotFoundException cnfe) {
                        Logger.log(1000, "Initializing browser for update downloading failed", cnfe.toString());
                    }
                    Logger.quit(false, false);
                } else if (msee.getItem() == CommonMenus.MY_PROFILE) {
                    try {
                        midlet.platformRequest(Logger.getSettings().getServerUrl());
                    } catch (ConnectionNotFoundException cnfe) {
                        Logger.log(1000, "Initializing browser for update downloading failed", cnfe.toString());
                    }
                } else if (msee.getItem() == CommonMenus.SKIP) {
                    // Declines the update: restores the default menu, removes the alert, and has
                    // the loop resume the media paused when the alert opened.
                    reset();
                    removeOverlay(dialog);
                    resumeViewfinder = true;
                } else if (msee.getItem() == CommonMenus.HELP) {
                    // The help stream is closed right after the DocViewWidget is built. A missing
                    // resource reaches the widget as null.
                    menu.clearItems();
                    menu.setLeftCommand(CommonMenus.OK);
                    InputStream is = ResourceImages.openResource("/com/obnetra/nokia/ui/res/help.en.txt");
                    addOverlay(new DocViewWidget(this, "Help", is));
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            Logger.log(1000, recordingPath, ioe);
                        }
                    }
                    repaintNeeded = true;
                    resumeViewfinder = false;
                } else if (msee.getItem() == CommonMenus.ABOUT) {
                    // The About alert is built from the running version returned by
                    // Logger.getVersion.
                    menu.clearItems();
                    menu.setLeftCommand(CommonMenus.OK);
                    String sb = "Qik v" + Logger.getVersion() + "\n";
                    sb = sb + "(c) 2008 Example Media, Inc.\n";
                    sb = sb + "All rights reserved.\n";
                    sb = sb + "www.videoapp.example";

                    addOverlay(new AlertWidget(this, "About Qik", sb));
                    repaintNeeded = true;
                    resumeViewfinder = false;
                } else if (msee.getItem() == CommonMenus.OK || msee.getItem() == CommonMenus.BACK) {
                    // OK and BACK restore the default menu, but put STOP back on the left key
                    // while recording is still on.
                    reset();
                    menu.setLeftCommand(recording ? CommonMenus.STOP : CommonMenus.START);
                    removeOverlay(dialog);
                    resumeViewfinder = true;
                } else if (msee.getItem() == CommonMenus.IGNORE) {
                    // Same as OK, but it also calls showInitialScreen again, which brings back the
                    // login form if neither an activation code nor a device id is stored.
                    reset();
                    menu.setLeftCommand(recording ? CommonMenus.STOP : CommonMenus.START);
                    removeOverlay(dialog);
                    resumeViewfinder = true;
                    showInitialScreen();
                }
            }
        } else if (event instanceof PriorityEvent) {
            PriorityEvent pe = (PriorityEvent) event;

            switch (pe.getPriority()) {

                // Priority 17 carries an error text for the login form. It is ignored when no form
                // is shown.
                case 17:
                    String msg = (String) pe.getData();
                    if (loginForm != null) {
                        loginForm.restoreMode();
                        loginForm.showError(msg);
                    }
                    break;

                case 22:

                    // Priority 22 brings the display back to this canvas and shows a welcome alert
                    // with the stored user name. The public-stream note is added only when privacy
                    // is "all".
                    Display.getDisplay(midlet).setCurrent(this);

                    StringBuffer sb = new StringBuffer();
                    sb.append("Congratulations!").append("\n");
                    sb.append("You are signed in as").append("\n");
                    sb.append(Logger.getSettings().getUserName()).append("\n");
                    if (Logger.getSettings().getPrivacy().equals("all")) {
                        sb.append("Your first stream").append("\n");
                        sb.append("is public").append("\n");
                        sb.append("(viewable by everyone)").append("\n");
                        sb.append("by default.");
                    }

                    menu.clearItems();
                    addOverlay(new AlertWidget(this, "Qik", sb.toString()));
                    menu.setLeftCommand(CommonMenus.OK);

                    // Also keeps the update alert from being shown later in this run.
                    updatePrompted = true;
                    repaintNeeded = true;
                    loginForm = null;

                    break;

                default:

                    break;
            }
        } else if (event instanceof ChangeEvent) {
            ChangeEvent ce = (ChangeEvent) event;
            // Stored only when changed, so a later unchanged report never replaces an earlier one.
            if (ce.isChanged()) {
                updateInfo = ce;
            }
        } else if (event instanceof NetworkEvent) {
            NetworkEvent nte = (NetworkEvent) event;
            // Code 19 puts START back on the left key; any UiEvent below does the same.
            if (nte.getCode() == 19) {
                menu.replaceCommand(CommonMenus.STOP, CommonMenus.START);
            }
        } else if (event instanceof UiEvent) {
            menu.replaceCommand(CommonMenus.STOP, CommonMenus.START);

        } else if (event instanceof CodeEvent) {
            // Leaves only EXIT on the menu, shows an alert and stops recording. Code 1 selects the
            // battery text, and any other code selects the generic text.
            menu.clearItems();
            menu.setLeftCommand(CommonMenus.EXIT);
            String confirm = null;
            CodeEvent ce = (CodeEvent) event;
            switch (ce.getCode()) {
                case 1:
                    StringBuffer sb = new StringBuffer();
                    sb.append("Your phone is too low").append("\n");
                    sb.append("on battery in order").append("\n");
                    sb.append("to run Qik application.").append("\n");
                    sb.append("Please re-charge it.");
                    confirm = sb.toString();

                    break;

                default:
                    sb = new StringBuffer();
                    sb.append("Something went wrong.").append("\n");
                    sb.append("We already notified").append("\n");
                    sb.append("about it and do our best").append("\n");
                    sb.append("to bring Qik back to you.");
                    confirm = sb.toString();

                    break;
            }
            addOverlay(new AlertWidget(this, "Sorry", confirm));
            stopRecording();
        }


        // An exception from one widget stops delivery to the widgets after it for this event. It
        // is logged, not rethrown.
        try {
            // Give every active widget a chance to handle the event
            for (int i = 0; i < activeWidgets.size(); i++) {
                Widget o = (Widget) activeWidgets.elementAt(i);
                o.accepts(event);
            }
        } catch (Exception e) {
            Logger.log(900, "Some widget caused exception at event handling", e.toString());
        }
    }

    /**
     * Fills the Options list and returns the soft keys to START and EXIT.
     */
    public final void reset() {
        if (menu != null) {
            menu.clearItems();
            menu.addItem(CommonMenus.SET_PRIVATE);
            menu.addItem(CommonMenus.TOGGLE_CHAT);
            menu.addItem(CommonMenus.EDIT_VIDEO_DETAILS);
            menu.addItem(CommonMenus.TOGGLE_DETAILS);
            menu.addItem(CommonMenus.SIGN_OFF);
            menu.addItem(CommonMenus.MY_PROFILE);
            menu.addItem(CommonMenus.HELP);
            menu.addItem(CommonMenus.ABOUT);
            menu.setLeftCommand(CommonMenus.START);
            menu.setRightCommand(CommonMenus.EXIT);
        }
    }

    public final ControlCenter getCenter() {
        return center;
    }

    /**
     * Each pass, roughly every 100 ms plus the time the work takes, the loop does the following in
     * order. It drains events, cuts a segment on timeout, starts a segment when one is needed,
     * writes the pending segment and ends a stopped session. Then it may prompt for an update,
     * repaints, draws the widgets, resumes the viewfinder, sleeps, and keeps the lights on while
     * recording.
     */
    public final void run() {
        while (thread != null) {
            while (!eventQueue.isEmpty()) {
                handleEvent((Event) eventQueue.poll());
            }

            // Example: with maxRecordMillis at 10000 and recordStart at t, the first pass after t
            // + 10000 commits the segment. recording is still true and recordingPath is now null,
            // so the next check begins a new segment in the other buffer in the same pass.
            if (System.currentTimeMillis() - recordStart > maxRecordMillis) {
                commitRecording();
            }

            if (recording && recordingPath == null) {
                beginNewRecording();
            }

            // Writes bytes 0 to count - 1 of the committed buffer into the file that prepareFile
            // emptied or created. When recording continues, the other buffer was already started
            // just above.
            if (pendingSegment != null) {
                FileConnection fc = null;
                OutputStream os = null;
                try {
                    fc = (FileConnection) Connector.open(pendingSegment.getLabel());
                    os = fc.openOutputStream();
                    os.write(pendingSegment.getValue().buf, 0, pendingSegment.getValue().count);
                    os.flush();
                    os.close();

                    fc.close();

                    // Only after a complete write is the file announced with a code 1
                    // CaptureEvent, added to the session's segments, and kept for deletion. A
                    // failure skips all three.
                    center.dispatch(new CaptureEvent(1, pendingSegment.getLabel()));

                    PlaybackClock clock = (PlaybackClock) ActiveSessions.getCurrent();
                    if (clock != null) {
                        clock.getSegments().add(pendingSegment.getLabel()); // add streamed file...
                    }

                    // Kept so close can delete the file later.
                    recordedFiles.addElement(pendingSegment.getLabel());
                } catch (IOException e) {
                    Logger.log(1000, "File dumping failed " + pendingSegment.getLabel(), e.toString());
                } catch (Exception e) {
                    Logger.log(1000, "File dumping failed " + pendingSegment.getLabel(), e.toString());
                } finally {
                    // Closes what a failed open or write left open, the connection even when the
                    // stream's close fails; closing again is harmless.
                    try {
                        if (os != null) os.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fc != null) fc.close();
                    } catch (IOException e) {
                    }
                }

                // Cleared after a failure too, so a failed write is not retried.
                pendingSegment = null;
            }

            // Ended after the write above, so the transmitter sends the last segment before the
            // stream update; a failed commit or write ends it all the same.
            if (stopPending) {
                stopPending = false;
                ActiveSessions.endCurrent();
            }

            // Control and status display
            if (Display.getDisplay(midlet).getCurrent() == this &&
                    updateInfo != null &&
                    !updatePrompted &&
                    !recording &&
                    viewfinder != null &&
                    viewfinder.isVisible()) {

                // Shown at most once, and only while this canvas is on screen, nothing is
                // recording and the viewfinder is visible. Media stays paused until SKIP resumes
                // it or INSTALL quits.
                StringBuffer sb = new StringBuffer();
                sb.append("New version is").append("\n");
                sb.append("available:").append("\n");
                sb.append("Qik v").append(updateInfo.getName()).append("\n");
                sb.append("Current version is").append("\n");
                sb.append("Qik v").append(Logger.getVersion()).append("\n");
                if (updateInfo.isRestart()) {
                    sb.append("\nWe recommend to\nupdate now.");
                }
                sb.append("\nDo you want to").append("\n");
                sb.append("install Qik update?");

                String alert = sb.toString();
                menu.clearItems();
                addOverlay(new AlertWidget(this, "Qik update", alert));
                menu.setLeftCommand(CommonMenus.INSTALL);
                menu.setRightCommand(CommonMenus.SKIP);
                updatePrompted = true;
                repaintNeeded = true;
                NokiaMediaManager.getInstance().pause();
            }

            // The viewfinder is hidden before the repaint, and it is shown again only when
            // resumeViewfinder is handled below.
            if (repaintNeeded) {
                // Cleared before the work is done, so a request that setFlags makes from another
                // thread during this pass is kept for the next pass.
                repaintNeeded = false;
                if (viewfinder != null) {
                    viewfinder.setVisible(false);
                    repaint();
                }
            }


            // Every overlay, active or not, is drawn in insertion order. Each failure is logged
            // and the rest are still drawn; flushGraphics then shows the whole frame.
            for (int i = 0; i < widgets.size(); i++) {
                try {
                    ((Widget) widgets.elementAt(i)).handle(graphics);
                } catch (Exception e) {
                    Logger.log(900, "Some widget caused exception at rendering", e.toString());
                    Logger.log(800, "This widget is", widgets.elementAt(i).toString());
                }
            }
            flushGraphics();

            // Resumes media and shows the viewfinder again if it is hidden, after the frame has
            // been flushed.
            if (resumeViewfinder) {
                NokiaMediaManager.getInstance().resume();
                if (viewfinder != null && !viewfinder.isVisible()) {
                    viewfinder.setVisible(true);
                }
                resumeViewfinder = false;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            if (recording) {
                // Runs after every pass while recording, setting light 0 to level 100 through
                // DeviceControl.
                DeviceControl.setLights(0, 100);
            }
        }
    }

    /**
     * Only sets the flag and turns debug logging off. The run loop sees recording with no path and
     * starts the first segment.
     */
    private void enableRecordingMode() {
        Logger.getLogger().setDebug(false);
        recording = true;
    }

    /**
     * Clears the flag before committing, so the run loop does not start another segment
     * afterwards. When nothing is recording, only the debug setting changes, because
     * commitRecording does nothing without a path.
     */
    public final void stopRecording() {
        recording = false;
        commitRecording();
        Logger.getLogger().setDebug(true);
    }

    public final boolean isRecording() {
        return recording;
    }

    /**
     * Picks a path, resets the chosen buffer, points the recorder at it and starts it, then
     * announces the segment with a code 0 CaptureEvent and starts the session's timing. recorder
     * must already be set.
     */
    private void beginNewRecording() {
        Logger.log(300, "beginNewRecording started", null);
        try {
            recordingPath = nextRecordingPath();

            // Must pick the same buffer that commitRecording will hand to pendingSegment, because
            // the swap happens only at commit.
            FixedByteArrayOutputStream useBuffer = useBufferA ? bufferA : bufferB;
            useBuffer.reset();

            //specify output buffer
            recorder.setOutputStream(useBuffer);
            recorder.startRecording();

            center.dispatch(new CaptureEvent(0, recordingPath));
            recordStart = System.currentTimeMillis();

            if (ActiveSessions.getCurrent() != null) {
                ((PlaybackClock) ActiveSessions.getCurrent()).startTiming(); // start measuring time
            }
        } catch (MediaException e) {
            // Reported and cleared as below, so commit never acts on an unstarted recorder.
            center.dispatch(new CaptureEvent(2, e));
            recordingPath = null;
        } catch (IOException e) {
            center.dispatch(new CaptureEvent(2, e));
            recordingPath = null;
        }

        Logger.log(300, "recording started", recordingPath);
    }

    /**
     * Clears recordingPath before touching the recorder, so after a failed commit the loop can
     * still begin another segment. The buffer is handed over, and the buffers swapped, only after
     * both calls succeed. On failure the same buffer is reset and reused by the next segment, and
     * its bytes are dropped. Session timing is paused in every case.
     */
    private void commitRecording() {
        if (recordingPath != null) {
            final String path = recordingPath;
            recordingPath = null;

            Profiler profiler = new Profiler();
            try {
                profiler.start();

                //Stop the recorder
                recorder.commitRecording();
                profiler.log("Commit");

                PlatformUtils.prepareStreamer();

                pendingSegment = new LabeledValue(path, useBufferA ? bufferA : bufferB);
                useBufferA = !useBufferA; // swap
            } catch (IOException e) {
                center.dispatch(new CaptureEvent(2, e));
            } catch (Exception e) {
                Logger.log(1000, "commitRecording caused", e);
            } finally {
                if (ActiveSessions.getCurrent() != null) {
                    ((PlaybackClock) ActiveSessions.getCurrent()).pauseTiming(); // pause measuring time
                }
            }
        }
    }

    /**
     * Example: if fileCounter is 2, the name becomes "qikvideo-3.3gp" and is tried under each root
     * in order. The first root where prepareFile succeeds supplies the URL; if none does, an
     * IOException goes back to beginNewRecording.
     */
    private String nextRecordingPath() throws IOException {

        fileCounter++;
        String fileName = "qikvideo-" + Integer.toString(fileCounter) + ".3gp";
        for (int ii = 0; ii < recordRoots.length; ii++) {
            String path = recordRoots[ii] + fileName;
            if (prepareFile(path)) {
                return path;
            }
        }
        throw new IOException("Couldn't determine a record location");
    }

    /**
     * Leaves an empty file at url, truncating one that exists or creating one that does not. Any
     * exception, such as a missing directory, yields false. The connection is closed either way.
     */
    private static boolean prepareFile(String url) {
        boolean ok = false;
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url);
            if (fc.exists()) {
                fc.truncate(0);  // reset _possible_ previous use
            } else {
                fc.create();
            }
            ok = true;
        } catch (Exception e) {
            return false;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                }
            }
        }
        return ok;
    }

    /**
     * Must be called before recording starts, because beginNewRecording and commitRecording use
     * recorder directly.
     */
    public final void setRecorder(Recorder recorder) {
        this.recorder = recorder;
    }

    /**
     * Sets both requests at once, overwriting any that are still pending. The loop acts on them in
     * its next pass.
     */
    public final void setFlags(boolean repaint, boolean streaming) {
        repaintNeeded = repaint;
        resumeViewfinder = streaming;
    }

}
