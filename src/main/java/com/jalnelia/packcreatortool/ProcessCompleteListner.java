/*
 * Declares an empty interface with no methods to implement.
 */
package com.jalnelia.packcreatortool;

public interface ProcessCompleteListner {
}
