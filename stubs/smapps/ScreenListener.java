/*
 * Stand-in for the ad SDK's screen listener (smapps): what the menu overlay asks of the canvas
 * it sits on.
 */
package smapps;

public interface ScreenListener {

    void requestRepaint();

    void setScreen(int screen);
}
