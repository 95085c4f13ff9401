/*
 * Stand-in for the ad SDK's menu overlay (smapps). It shows no ads: its two ad bars are plain
 * strips at the top and bottom of the screen, and its screen transition is a plain wipe. The left
 * soft key is handed to the canvas as commandAction(null, canvas).
 */
package smapps;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuOverlay {

    private static final int BAR_HEIGHT = 20;

    private static final int TRANSITION_STEPS = 4;

    /** The screen the transition leads to. */
    public static int selectedScreen;

    private ScreenListener listener;

    private int width;

    private int height;

    private boolean active;

    private int transitionStep;

    public MenuOverlay(ScreenListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getTopHeight() {
        return BAR_HEIGHT;
    }

    public int getBottomHeight() {
        return BAR_HEIGHT;
    }

    public void paint(Graphics g, int x, int y) {
        g.setColor(0x202020);
        g.fillRect(x, y, width, BAR_HEIGHT);
        g.fillRect(x, y + height - BAR_HEIGHT, width, BAR_HEIGHT);
    }

    /**
     * Paints the next step of the wipe; false once it is done.
     */
    public boolean paintTransition(Graphics g) {
        if (!active || transitionStep == TRANSITION_STEPS) {
            transitionStep = 0;
            return false;
        }
        transitionStep++;
        g.setColor(0x000000);
        g.fillRect(0, 0, width * transitionStep / TRANSITION_STEPS, height);
        listener.requestRepaint();
        return true;
    }

    /** The overlay draws no scroll marks. */
    public void setScrollLimits(boolean top, boolean bottom) {
    }

    public void handleKey(int key) {
        if (key == -6 && listener instanceof CommandListener) {
            ((CommandListener) listener).commandAction(null, (Displayable) listener);
        }
    }

    /** No ad is shown, so a touch has nothing to open. */
    public void handlePointer(int x, int y) {
    }
}
