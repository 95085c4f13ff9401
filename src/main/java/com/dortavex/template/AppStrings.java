package com.dortavex.template;

/**
 * The Class AppStrings.
 */
public final class AppStrings {

    /** The privacy policy url. */
    public static String privacyPolicyUrl                = "http://privacy.example/privacypolicy.html";

    /** The controls help. */
    public static String controlsHelp                    = "Control # 1. Press up key/Touch right of the screen to jump.  #  4. Press down key/Touch left to duck. ";

    /** The help lines. */
    public static String[] helpLines                     = { "HELP", "",
            "Beavers run at you", "along the ground.", "Be in the air when", "one reaches you",
            "to hit it.",
            "A beaver you meet on", "the ground hits you.", "Enough hits complete", "the level and unlock",
            "the next one." };
}
