/*
 * Declares no methods, so implementing it adds only the type itself.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

public interface SelectableButton {

}
