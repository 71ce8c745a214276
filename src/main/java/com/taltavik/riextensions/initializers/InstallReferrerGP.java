/*
 * Install referrer provider whose start and onReferrerReceived both have empty bodies, so referrer
 * data is ignored.
 */
package com.taltavik.riextensions.initializers;

import com.taltavik.riextensions.interfaces.platformproviders.InstallReferrerProvider;

public class InstallReferrerGP extends InstallReferrerProvider {
    @Override
    public void onReferrerReceived(String referrerUrl) {

    }

    @Override
    public void start() {

    }
}
