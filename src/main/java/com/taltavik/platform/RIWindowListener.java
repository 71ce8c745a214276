/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.taltavik.platform;

public interface RIWindowListener {
}
