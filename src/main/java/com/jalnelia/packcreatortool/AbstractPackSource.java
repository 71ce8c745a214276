/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.jalnelia.packcreatortool;

public abstract class AbstractPackSource {

}
