package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One decoded animation frame and its delay in milliseconds.
 */
final class AnimFrame {

    public Image image;

    public int delay;

    public AnimFrame(Image image, int delay) {
        this.image = image;
        this.delay = delay;
    }
}
