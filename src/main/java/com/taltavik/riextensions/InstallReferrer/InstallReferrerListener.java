package com.taltavik.riextensions.InstallReferrer;

/**
 * Marker interface with no methods, so implementing it imposes no callbacks.
 */
public interface InstallReferrerListener
{
}
