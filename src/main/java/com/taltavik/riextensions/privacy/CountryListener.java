/*
 * Package-private callback that GDPR implements to continue once a country is resolved.
 */
package com.taltavik.riextensions.privacy;

interface CountryListener {
    void onCountryResolved();
}
