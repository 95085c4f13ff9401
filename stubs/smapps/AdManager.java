/*
 * Stand-in for the ad SDK's manager (smapps). It shows no ads: a start ad hands straight on to
 * startMainApp(), an exit ad to ExisMainApp().
 */
package smapps;

import javax.microedition.midlet.MIDlet;

public class AdManager {

    private AdCallback callback;

    public AdManager(MIDlet midlet, int smid, String stats, AdCallback callback) {
        this.callback = callback;
    }

    public void showStartAd() {
        callback.startMainApp();
    }

    public void showExitAd() {
        callback.ExisMainApp();
    }
}
