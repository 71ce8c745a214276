/*
 * Declares an empty class with no fields or methods.
 */
package com.jalnelia.packcreatortool;

public class ZipHelper {

}
