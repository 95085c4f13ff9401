package com.dortavex.template;

/**
 * The Class AppStrings.
 */
public final class AppStrings {

    /** The privacy policy url. */
    public static String privacyPolicyUrl                = "http://privacy.example/privacypolicy.html";

    /** The controls help. */
    public static String controlsHelp                    = "Control # 1. Press up key/Touch right of the screen to jump.  #  4. Press down key/Touch left to duck. ";
}
