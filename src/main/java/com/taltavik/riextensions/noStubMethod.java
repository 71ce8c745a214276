/*
 * Declares an empty marker annotation; without @Retention it is kept in class files only.
 */
package com.taltavik.riextensions;

public @interface noStubMethod {
}
