package com.taltavik.riextensions.privacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.initializers.ModuleInstanceProvider;

import org.json.JSONObject;
import org.junit.Test;

public class GDPRTest {

    @Test
    public void consentIsAskedInTheCountriesThatNeedItAndWhereTheCountryIsUnknown() throws Exception {
        ExtensionManager.platformInfoProvider = ModuleInstanceProvider.createPlatformInfo();
        GDPR.loadCountries();
        GDPR.applyRemoteConfig(new JSONObject("{\"additionalCountries\":{\"BR\":\"BRAZIL\"}}"));

        assertTrue(GDPR.isConsentRequired("DE"));
        assertTrue(GDPR.isConsentRequired("AUSTRIA")); // by name too
        assertTrue(GDPR.isConsentRequired("BR"));      // added by the remote config
        assertTrue(GDPR.isConsentRequired(null));      // unknown country
        assertFalse(GDPR.isConsentRequired("US"));
    }
}
