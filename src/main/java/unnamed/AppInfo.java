package unnamed;

/**
 * The application's properties, read from the JAD by the MIDlet.
 */
public final class AppInfo {

    /** The version. */
    public static String version;

    /** The vendor. */
    public static String vendor;

    /** The app name. */
    public static String appName;

    /** The smid. */
    public static String smid;

    /** The stats. */
    public static String stats;

    /** The iof flag. */
    public static String iofFlag;

    /** The server's base url (WWWD). */
    public static String serverUrl;

    /** The smid id. */
    public static int smidId;
}
