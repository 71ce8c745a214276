/*
 * Adds no methods, giving LifeCycleEventListener's callbacks a separate type.
 */
package com.taltavik.riextensions.interfaces;

public interface ExtendedLifeCycleEventListener extends LifeCycleEventListener{
}
