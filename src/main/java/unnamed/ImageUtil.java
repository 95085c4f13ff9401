package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image scaling and layout arithmetic.
 */
public final class ImageUtil {

    /**
     * Scales the image to width x height by nearest-neighbour sampling, keeping alpha.
     */
    public static Image scaleImage(Image source, int width, int height) {
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int[] srcPixels = new int[srcWidth * srcHeight];
        source.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int srcRow = (y * srcHeight / height) * srcWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = srcPixels[srcRow + x * srcWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static Image resize(Image source, int width, int height) {
        return scaleImage(source, width, height);
    }

    /**
     * The given percent of total.
     */
    public static int scale(int total, int percent) {
        return total * percent / 100;
    }

    /**
     * One of parts equal shares of space.
     */
    public static int calculateOffset(int space, int parts) {
        return space / parts;
    }
}
