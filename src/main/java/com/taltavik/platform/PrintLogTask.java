/*
 * A Runnable whose run only writes a fixed info line through Debug.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;

class PrintLogTask implements Runnable {
	
    public void run() {
		Debug.logInfo("PRINT");
	}
}
