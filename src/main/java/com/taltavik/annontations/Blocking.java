package com.taltavik.annontations;

/**
 * This function when called while is running will block all other execution on current thread
 * Caution: Use this judiciously Else can easily lead to ANR on android
 */
public @interface Blocking {
}
