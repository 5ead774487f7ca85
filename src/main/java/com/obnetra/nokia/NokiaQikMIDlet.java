/*
 * Entry point of the MIDlet that builds the app on the first startApp, choosing between a full
 * mode and a reduced help-and-menu mode by checking six platform permissions. The full path,
 * initEngine, creates the connection manager and canvas, shows a loading overlay stack, starts
 * ControlCenter and then attaches camera viewfinder and recorder from NokiaMediaManager before
 * swapping in the main widgets. pauseApp and startApp form a pair: pausing releases the camera and
 * sets wasPaused, and the next startApp acquires it again. The initialized flag gates pause
 * handling, re-entry into initEngine and cleanup in quit.
 */
package com.obnetra.nokia;

import com.obnetra.common.ControlCenter;
import com.obnetra.common.Logger;
import com.obnetra.common.ResourceImages;
import com.obnetra.common.VideoView;
import com.obnetra.common.events.CodeEvent;
import com.obnetra.common.ui.CommonMenus;
import com.obnetra.nokia.networking.NokiaConnectionManager;
import com.obnetra.nokia.streaming.NokiaMediaManager;
import com.obnetra.nokia.streaming.Recorder;
import com.obnetra.nokia.streaming.Viewfinder;
import com.obnetra.nokia.ui.AlertWidget;
import com.obnetra.nokia.ui.BackgroundWidget;
import com.obnetra.nokia.ui.DocViewWidget;
import com.obnetra.nokia.ui.FlashWidget;
import com.obnetra.nokia.ui.LowPermissionCanvas;
import com.obnetra.nokia.ui.MenuWidget;
import com.obnetra.nokia.ui.NetworkWidget;
import com.obnetra.nokia.ui.NokiaQikCanvas;
import com.obnetra.nokia.ui.ScrollingChatWidget;
import com.obnetra.nokia.ui.StreamWidget;
import com.obnetra.nokia.ui.UiEvent;
import com.obnetra.nokia.ui.UserWidget;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Main class of the Qik MIDlet.
 * Depending on platform capabilities invokes and owns instances of
 * ControlCenter and NokiaMediaManager.
 */
public class NokiaQikMIDlet extends MIDlet {
	/**
	 * Null until startApp or initEngine creates it; startApp treats null as "first start" and runs
	 * permission checks only then.
	 */
	private ControlCenter engine;
	private NokiaConnectionManager networking;
	/**
	 * Set only in full mode; in limited mode it stays null, which pauseApp tolerates because
	 * initialized is then false.
	 */
	private NokiaQikCanvas canvas;
	/**
	 * The view holding all overlays; in full mode it is the same object as canvas, in limited mode
	 * a LowPermissionCanvas.
	 */
	private VideoView screen;
	private NokiaMediaManager mediaManager;
	/**
	 * True only after the media manager initialized successfully in initEngine; a failed camera
	 * setup leaves it false, so pauseApp skips media release and quit skips closing the engine.
	 */
	private boolean initialized;
	/**
	 * Set by pauseApp only when media was released, telling startApp to reacquire the camera.
	 */
	private boolean wasPaused;
	/**
	 * Kept so setupMainScreens can move the menu from the loading stack to the end of the overlay
	 * list.
	 */
	private MenuWidget mainMenu;
	
	public NokiaQikMIDlet() {
		Logger.init(this, 0);
	}

	/**
	 * Clears initialized first so that initEngine, called at the end, does not return early and
	 * instead rebuilds networking, canvas, engine and media from scratch.
	 */
	public final void stopEngine() {
		initialized = false;
		if (engine!=null) {
			engine.close();
		}
		engine = null;
		initEngine();
	}

	public final void showCanvas() {
		Display.getDisplay(this).setCurrent((NokiaQikCanvas)screen);
	}

	/**
	 * Reduced mode used when any permission is not granted: shows a help document and a menu, and
	 * runs a ControlCenter with no networking and no canvas.
	 */
	private void initLimitedMode() {
		if (initialized) return;
		screen = new LowPermissionCanvas(this);
		screen.release();
		InputStream access = ResourceImages.openResource("/com/obnetra/nokia/ui/res/access.en.txt");
		screen.addOverlay(new DocViewWidget(screen, "Help", access));
		// The resource may be missing, so the stream is closed only when it was found; it is
		// closed as soon as the widget has been constructed.
		if (access != null) {
			try { access.close(); } catch (IOException ignore) {}
		}
		MenuWidget menu = new MenuWidget(screen);
		screen.addOverlay(menu);
		screen.reset();
		engine = new ControlCenter(null, null, screen);
		engine.initialize();
	}
	
	private void showLoadingScreen() {
		screen.release();
		screen.addOverlay(new BackgroundWidget(screen));
		screen.addOverlay(new NetworkWidget(screen));
		screen.addOverlay(new AlertWidget(screen, "Please wait", "Qik is loading..."));
		mainMenu = new MenuWidget(screen);
		screen.addOverlay(mainMenu);
	}

	/**
	 * Drops the loading alert, adds the main widgets, then removes and re-adds mainMenu so it
	 * comes after them in the overlay order.
	 */
	private void setupMainScreens() {
		for (int i=0; i<screen.getOverlayCount(); ++i) {
			if (screen.getOverlay(i) instanceof AlertWidget) {
				screen.removeOverlayAt(i);
			}
		}
		screen.addOverlay(new UserWidget(screen));
		screen.addOverlay(new StreamWidget(screen));
		screen.addOverlay(new FlashWidget(screen));
		screen.addOverlay(new ScrollingChatWidget(screen));
		screen.removeOverlay(mainMenu);
		screen.addOverlay(mainMenu);
		screen.reset();
		// The private-mode menu item is turned on exactly when the stored privacy setting is
		// "self".
		CommonMenus.SET_PRIVATE.setOn("self".equals(Logger.getSettings().getPrivacy()));
	}

	public void destroyApp(boolean unconditional) {
	}

	public void pauseApp() {
		Logger.log(500, "pauseApp", null);
		if (initialized) {
			// An active recording is stopped and a UiEvent dispatched so the engine learns of it
			// before the recorder is detached below.
			if (canvas.isRecording()) {
				canvas.stopRecording();
				engine.dispatch(new UiEvent());
			}
			screen.getViewfinder().setVisible(false);
			screen.setViewfinder(null);
			canvas.setRecorder(null);
			NokiaMediaManager.getInstance().close();
			wasPaused = true;
		}
	}

	public void startApp() throws MIDletStateChangeException {
		Logger.log(500, "startApp", null);
		logSystemProperties();
		if (engine==null) {
			// MIDlet.checkPermission returns 1 for allowed, 0 for denied and -1 for unknown, so
			// the sum of six checks reaches 6 only when every permission is allowed; any denied or
			// unknown one selects limited mode.
			int lowPermissions = checkPermission("javax.microedition.io.Connector.http")+
					checkPermission("javax.microedition.io.Connector.file.read")+
					checkPermission("javax.microedition.io.Connector.file.write")+
					checkPermission("javax.microedition.media.control.RecordControl")+
					checkPermission("javax.microedition.io.Connector.socket")+
					checkPermission("javax.microedition.media.control.VideoControl.getSnapshot");
			if (lowPermissions<6) {
				initLimitedMode();
			} else {
				initEngine();
			}
		}
		// Reacquires the camera released in pauseApp; on failure CodeEvent(1) goes to the engine
		// instead.
		if (wasPaused) {
			wasPaused = false;
			mediaManager = NokiaMediaManager.getInstance();
			if (mediaManager.initialize(engine)) {
				screen.setViewfinder(
						new Viewfinder(mediaManager.getVideoControl()));
				canvas.setRecorder(
						new Recorder(mediaManager.getRecordControl()));
				PlatformUtils.positionVideo(screen);
				screen.getViewfinder().setVisible(true);
			} else {
				engine.dispatch(new CodeEvent(1));
			}
		}
	}

	public final void initEngine() {
		if (initialized) return;
		networking = new NokiaConnectionManager();
		canvas = new NokiaQikCanvas(this);
		screen = canvas;
		showLoadingScreen();
		engine = new ControlCenter(networking, canvas, screen);
		engine.initialize();
		mediaManager = NokiaMediaManager.getInstance();
		// On failure the main screens are still set up and CodeEvent(1) is dispatched, but
		// initialized stays false, so a later initEngine call would build everything again.
		if (mediaManager.initialize(engine)) {
			screen.setViewfinder(
					new Viewfinder(mediaManager.getVideoControl()));
			canvas.setRecorder(
					new Recorder(mediaManager.getRecordControl()));
			PlatformUtils.positionVideo(screen);
			screen.getViewfinder().setVisible(true);
			setupMainScreens();
			initialized = true;
			Logger.log(800, "Qik engine initialized", null);
		} else {
			setupMainScreens();
			engine.dispatch(new CodeEvent(1));
		}
	}
	
	private void logSystemProperties() {
		Logger.log(700, "microedition.platform", System.getProperty("microedition.platform"));
		Logger.log(700, "video.encodings", System.getProperty("video.encodings"));
		Logger.log(700, "streamable.contents", System.getProperty("streamable.contents"));
		Logger.log(700, "microedition.amms.version", System.getProperty("microedition.amms.version"));
		Logger.log(700, "supports.mediacapabilities", System.getProperty("supports.mediacapabilities"));
		Logger.log(700, "camera.resolutions", System.getProperty("camera.resolutions"));
		Logger.log(700, "camera.orientations", System.getProperty("camera.orientations"));
		Logger.log(700, "javax.microedition.io.Connector.http",
				new Integer(checkPermission("javax.microedition.io.Connector.http")));
		Logger.log(700, "javax.microedition.io.Connector.file.read", 
				new Integer(checkPermission("javax.microedition.io.Connector.file.read")));
		Logger.log(700, "javax.microedition.io.Connector.file.write", 
				new Integer(checkPermission("javax.microedition.io.Connector.file.write")));
		Logger.log(700, "javax.microedition.media.control.RecordControl",
				new Integer(checkPermission("javax.microedition.media.control.RecordControl")));
		Logger.log(700, "javax.microedition.io.Connector.socket",
				new Integer(checkPermission("javax.microedition.io.Connector.socket")));
		Logger.log(700, "javax.microedition.media.control.VideoControl.getSnapshot",
				new Integer(checkPermission("javax.microedition.media.control.VideoControl.getSnapshot")));
	}

	/**
	 * A forced quit exits at once without closing engine or media; otherwise cleanup runs on a new
	 * thread so the caller returns immediately while engine and media manager are closed. keepLog
	 * leaves the log open in both cases.
	 */
	public final void quit(boolean forced, final boolean keepLog) {
		Logger.log(500, "QikApp close", null);
		if (forced) {
			Logger.log(1000, "QikApp close forced", null);
			if (!keepLog) {
				try { Logger.getLogger().close(); }
				catch (IOException ignore) {}
			}
			notifyDestroyed();
		} else {
			new Thread() {
				public void run() {
					if (initialized) {
						if  (engine!=null) engine.close();
						if (mediaManager!=null) mediaManager.close();
						initialized = false;
					}
					destroyApp(false);
					if (!keepLog) {
						try { Logger.getLogger().close(); }
						catch (IOException ignore) {}
					}
					notifyDestroyed();
				}
			}.start();
		}
	}
	
	public final String getVersion() {
		return getAppProperty("MIDlet-Version");
	}
	
	/**
	 * Fixed protocol version, independent of the MIDlet-Version attribute returned by getVersion.
	 */
	public final String getProtocolVersion() {
		return "7";
	}
}
