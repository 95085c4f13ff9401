package com.dortavex.template;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppInfo;
import unnamed.GameCanvas;

/**
 * The Class HitTheBeavers.
 */
public class HitTheBeavers extends MIDlet implements
        smapps.AdCallback {

    /** The display. */
    public static Display display;

    /** The main canvas. */
    public MenuCanvas mainCanvas;

    /** The midlet. */
    public static HitTheBeavers midlet;

    /** The store url. */
    private String storeUrl = "http://store.example/publisher/Sample%20Publisher";

    /** The pas string. */
    public static String pasString = "Yes";

    /** The check add key. */
    private String checkAddKey = "CheckADD";

    /** The stored CheckADD flag. */
    public static String checkAddValue = "";

    /** The server approved. */
    private boolean serverApproved = false;

    /** The ad manager. */
    private smapps.AdManager adManager;

    /** The game canvas. */
    private GameCanvas gameCanvas;

    /** The manage call back. */
    public static int manageCallBack = -1;

    /**
     * Instantiates a new hit the beavers.
     */
    public HitTheBeavers() {
        display = Display.getDisplay(this);
        try {
            // Any exception skips the reads that follow it. SMID is parsed last, so a missing or
            // non-numeric SMID only leaves smidId unset.
            AppInfo.version = "Version " + getAppProperty("MIDlet-Version");
            AppInfo.vendor = getAppProperty("MIDlet-Vendor");
            AppInfo.appName = getAppProperty("MIDlet-Name");
            AppInfo.smid = getAppProperty("SMID");
            AppInfo.stats = getAppProperty("STATS");
            AppInfo.iofFlag = getAppProperty("IOF");
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            AppInfo.serverUrl = getAppProperty("WWWD");
            AppInfo.smidId = Integer.parseInt(AppInfo.smid);
        } catch (Exception exception) {

        }

        // The static reference is set before the storage and server branch, which builds canvases.
        midlet = this;
        mainCanvas = new MenuCanvas();
        try {

            // If IOF is "No", the flag is stored as "Yes" so this launch and every later one take
            // the ad path without asking the server; a missing IOF asks it. On an exception the outer
            // catch then skips everything below.
            if ("No".equalsIgnoreCase(AppInfo.iofFlag)) {
                checkAddValue = pasString;
                AppStorage.write(checkAddKey, pasString);
            }
            checkAddValue = AppStorage.read(checkAddKey);
            if (checkAddValue.equalsIgnoreCase(pasString)) {
                initGameCanvas();
                startAds();
            } else {
                SplashCanvas spCanvas = new SplashCanvas(this, false);
                display.setCurrent(spCanvas);
                String response = "";
                try {
                    // Both an exception and a null response fall back to "", which takes the
                    // not-approved branch.
                    response = ServerCheck.getInstance().getResponse();
                } catch (Exception e) {

                }
                if (response == null) {
                    response = "";
                }
                System.out.println("server response  " + response);
                // On approval the flag is persisted so later launches skip the server check.
                // serverApproved makes startMainApp go straight to the menu during this run.
                if (response.equalsIgnoreCase(pasString)) {
                    serverApproved = true;
                    checkAddValue = pasString;
                    AppStorage.write(checkAddKey, pasString);
                    initGameCanvas();
                    startAds();
                }
                else {
                    // Without approval the game canvas is still built, and the splash now lets a
                    // key or touch start the game.
                    initGameCanvas();
                    spCanvas.canStart = true;
                }
            }
        } catch (Exception exception) {

        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    public void startApp() {
    }

    /**
     * Checks if is nokia asha501.
     * 
     * @return true, if is nokia asha501
     */
    public static boolean isNokiaAsha501() {
        boolean isAsha501 = false;
        String platform = System.getProperty("microedition.platform");
        // The property may be null. Any platform string containing "501" matches.
        if (platform != null) {
            if (platform.indexOf("501") != -1) {
                isAsha501 = true;
            }
        }
        return isAsha501;
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp() {
    }

    /**
     * Inits the game canvas.
     */
    private void initGameCanvas() {
        gameCanvas = new GameCanvas();
    }

    /**
     * Open url.
     * 
     * @param url
     *            the url
     */
    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        // An empty or non-http url is replaced by the store url. A null url throws here, before
        // the try.
        if (url.length() == 0 || !url.startsWith("http")) {
            url = storeUrl;
        }
        try {
            System.out.println("iOpenUrl " + url);
            platformRequest(url);
        } catch (Exception exception) {

        }
    }

    /**
     * Call main canvas.
     */
    public void callMainCanvas() {
        display.setCurrent(mainCanvas);

    }

    /**
     * Call game canvas.
     */
    public void callGameCanvas() {
        display.setCurrent(gameCanvas);

    }

    /**
     * Mid p stop.
     */
    public void midpStop() {
        // Without the stored flag the app exits at once. With it, a new AdManager shows the exit
        // ad.
        if (!checkAddValue.equalsIgnoreCase(pasString)) {
            destroyApp(true);
        } else {

            adManager = new smapps.AdManager(this,AppInfo.smidId,AppInfo.stats,this);
            adManager.showExitAd();
        }
    }

    /**
     * Start ads.
     */
    private void startAds() {
        adManager = new smapps.AdManager(this,AppInfo.smidId,AppInfo.stats,this);
        adManager.showStartAd();
    }

    /**
     * Start main app.
     */
    public void startMainApp() {
        System.out.println("startMainApp");
        // Once the flag is set, the splash is shown with key start enabled unless the server
        // approved this run. In every other case the menu is shown.
        if (checkAddValue.equalsIgnoreCase(pasString) && !serverApproved) {
            SplashCanvas spCanvas = new SplashCanvas(this, true);
            display.setCurrent(spCanvas);
        } else {
            callMainCanvas();
        }

    }

    /**
     * Exis main app.
     */
    public void ExisMainApp() {
        destroyApp(true);
    }

    /* (non-Javadoc)
     * @see smapps.AdCallback#advertisementsCallBack(int)
     */
    public void advertisementsCallBack(int index) {

    }
}
