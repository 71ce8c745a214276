package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * Abstract class for managing install referrer functionality across platforms.
 * <p>
 * This class should be extended and implemented by platform-specific classes to handle the
 * retrieval and processing of install referrer information.
 * </p>
 */
public abstract class InstallReferrerProvider {

    /**
     * Starts the process to retrieve the install referrer.
     */
    abstract public void start();

    /**
     * Called when the install referrer information is received.
     *
     * @param referrerUrl The URL or deep link received from the install referrer.
     */
    abstract public void onReferrerReceived(String referrerUrl);
}
