/*
 * Stand-in for the ad SDK's callback interface (smapps): the calls the SDK makes back into the
 * MIDlet.
 */
package smapps;

public interface AdCallback {

    void advertisementsCallBack(int index);

    void startMainApp();

    void ExisMainApp();
}
