package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

/**
 * To show Game errors to the player
 */
public class GameError {

	/** @param message The text to show the player */
	public static void logError(String message) {
		// Errors go to level 1: an alert dialog plus a log line.
		logWithLevel(message, 1);
	}

	/**
	 * @param message The message to display
	 * @param level 0:	Passed to logDebug <br>
	 * 1:	An alert Dialog<br>
	 * 2:	A log line<br>
	 * 3:	A Toast popup<br>
	 * other:	A log line<br>
	 * Every level also writes a log line.
	 */
	public static void logWithLevel(String message, int level) {
		if (level == 0)
			logDebug(message);
		else if (level == 1)
			PlatformService.showInfoDialog("GAME ERROR", message);
		else if (level == 2)
		    Debug.logInfo(message);
		else if (level == 3)
            DebugScreenDisplay.showToast(message, 100000);
		else {
            Debug.logInfo(message);
		}
        // Runs for every level, so levels 2 and other write the log line twice.
        Debug.logInfo(message);
	}

	public static void logDebug(String message){

	}
}
