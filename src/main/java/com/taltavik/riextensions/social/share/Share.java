package com.taltavik.riextensions.social.share;

import com.taltavik.riextensions.utilities.Utility;

/**
 * Opens the game's social pages in the browser or the matching app.
 */
public class Share {

    public static String facebookPageUrl = "https://www.facebook.com/examplepage";
    public static String twitterPageUrl = "https://twitter.com/examplepage";

    public static void openFacebookPage() {
        Utility.openLink(facebookPageUrl);
    }

    public static void openTwitterPage() {
        Utility.openLink(twitterPageUrl);
    }
}
