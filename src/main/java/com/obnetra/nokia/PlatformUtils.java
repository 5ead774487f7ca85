/*
 * Static helpers that classify the device by prefixes of the microedition.platform property and
 * derive device-specific choices from that class. getEdition is the common key: prepareStreamer
 * and positionVideo both branch on its result, and getVideoDirs checks model prefixes directly.
 */
package com.obnetra.nokia;

import com.obnetra.common.VideoView;
import com.obnetra.nokia.streaming.NokiaMediaManager;

/**
 * Dispatcher class of the Media API and platform specific parameters.<br>
 *
 */
public abstract class PlatformUtils {
	public static final String platform = System.getProperty("microedition.platform");
	
	/**
	 * Get platform edition.
	 * @return edition name<br>
	 * <li>3rd Edition<br>
	 * <li>3rd Edition, FP2<br>
	 * <li>5th Edition, FP1<br>
	 * <li>5th Edition
	 */
	public static final String getEdition() {
		// Checked first, so Nokia6555 is reported as "5th Edition" before the longer FP1 list; any
		// model not listed falls through to "3rd Edition".
		if (platform.startsWith("Nokia6555")) {
			return "5th Edition";
		}
		if (platform.startsWith("Nokia6500") ||
			platform.startsWith("Nokia8800") ||
			platform.startsWith("Nokia5310") ||
			platform.startsWith("Nokia7310") ||
			platform.startsWith("Nokia7210") ||
			platform.startsWith("Nokia7610") ||
			platform.startsWith("Nokia6600") ||
			platform.startsWith("Nokia3600") ||
			platform.startsWith("Nokia5220") ||
			platform.startsWith("Nokia6212") ||
			platform.startsWith("Nokia3555") ||
			platform.startsWith("Nokia3120") ||
			platform.startsWith("Nokia6301") ||
			platform.startsWith("Nokia5610") ||
			platform.startsWith("Nokia7900")) {
			return "5th Edition, FP1";
		}
		if (platform.startsWith("Nokia5300") ||
			platform.startsWith("Nokia6300") ||
			platform.startsWith("Nokia7373") ||
			platform.startsWith("Nokia7390")) {
			return "3rd Edition, FP2";
		}		
		return "3rd Edition";
	}
	
	public static long getTimeoutMillis() {
		return 5000;
	}

	public static String[] getVideoDirs() {
		// These two models get a memory-card folder first; the second entry is null when the
		// device does not define fileconn.dir.videos.
		if (platform.startsWith("Nokia6555") ||
			platform.startsWith("Nokia5310")) {
			return new String[] {
				"file:///e:/Video Clips/",
				System.getProperty("fileconn.dir.videos")
			};
		}
		return new String[] {
			System.getProperty("fileconn.dir.videos")
		};
	}

	public static void prepareStreamer() {
		// Only devices classed as "3rd Edition" restart the media manager before streaming.
		if ("3rd Edition".equals(getEdition())) {
			NokiaMediaManager.getInstance().restart();
		}
	}

	/**
	 * FP1 and FP2 devices get a full-width strip 196 pixels tall, centred vertically, e.g. 320
	 * high gives y = 62; others get a 176x144 box centred both ways, e.g. 240x320 gives (32, 88).
	 */
	public static void positionVideo(VideoView screen) {
		if ("5th Edition, FP1".equals(getEdition()) ||
			"3rd Edition, FP2".equals(getEdition())) {
			int screenWidth = screen.getWidth();
			screen.getViewfinder().setSize(screenWidth, 196);
			screen.getViewfinder().setLocation(0, (screen.getHeight()-196)/2);
		} else {
			screen.getViewfinder().setLocation((screen.getWidth()-176)/2, (screen.getHeight()-144)/2);		
			screen.getViewfinder().setSize(176, 144);
		}
	}
}
