/*
 * Draws a grid of 15 level icons over a scaled splash background and turns key or touch input into
 * a level choice. The constructor reads saved progress and works out icon size, gaps and start
 * row. drawLevels and handlePointerPress then walk the same layout, four icons per row, and
 * handleKeyPress steps by that row length, so a change to the spacing must be made in all three.
 * Choosing an unlocked level sets GameCanvas.gameState to 7; locked levels can be highlighted but
 * not chosen.
 */
package com.dortavex.template;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCanvas;
import unnamed.ImageUtil;

/**
 * The Class LevelSelector.
 */
public final class LevelSelector {

    /** The unlocked levels. */
    private int unlockedLevels    = 1;

    /** The canvas width. */
    private int canvasWidth;

    /** The canvas height. */
    private int canvasHeight;

    /** The selected level. */
    private int selectedLevel     = 0;

    /** The level font. */
    private Font levelFont;

    /** The start y. */
    private int startY;

    /** The gap x. */
    private int gapX;

    /** The icon size. */
    private int iconSize;

    /** The level count. */
    private int levelCount;

    /** The grid divisor. */
    private int gridDivisor       = 4;

    /** The columns per row. */
    private int columnsPerRow;

    /** The background. */
    private Image background;

    /** The unlocked icon. */
    private Image unlockedIcon;

    /** The locked icon. */
    private Image lockedIcon;

    /** The progress key. */
    private static String progressKey     = "levelun";

    /** The top inset. */
    private int topInset          = 0;

    /** The bottom inset. */
    private int bottomInset       = 0;

    /**
     * Instantiates a new level selector.
     *
     * @param width
     *            the width
     * @param height
     *            the height
     * @param unlockedLevels
     *            the unlocked levels
     */
    public LevelSelector(int width, int height, int unlockedLevels) {

        canvasWidth = width;
        canvasHeight = height;
        levelCount = 15;

        // GameCanvas.instance must already exist, since its ad bar supplies the insets that push
        // the grid down and limit its height.
        topInset = GameCanvas.instance.adBar.getTopHeight();
        bottomInset = GameCanvas.instance.adBar.getBottomHeight();

        String levelStr;
        // The unlockedLevels argument is overwritten here: the value saved under "levelun" wins,
        // and an empty value opens only level 1. A stored value that is not a number makes
        // parseInt throw out of the constructor.
        this.unlockedLevels = (levelStr = AppStorage.read(progressKey)).length() > 0 ? Integer
                .parseInt(levelStr)
                : 1;

        levelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_SMALL);

        try {
            background = Image.createImage("/res/splash/Splash.png");
            background = ImageUtil.scaleImage(background, canvasWidth ,canvasHeight);

            unlockedIcon = Image
                    .createImage("/res/levelSelection/UnlockLevel.png");
            // A first scaling to 20% of the width; both icons are scaled again to iconSize below.
            unlockedIcon = ImageUtil.scaleImage(unlockedIcon, 
                    (canvasWidth * 20) / 100 ,(canvasWidth * 20) / 100);

            lockedIcon = Image
                    .createImage("/res/levelSelection/LockedLevel.png");
            lockedIcon = ImageUtil.scaleImage(lockedIcon, 
                    (canvasWidth * 20) / 100 ,(canvasWidth * 20) / 100);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both branches use a divisor of 4; with 15 levels the else branch gives 15 / 4 + 2 = 5
        // columns.
        if (levelCount > 16) {
            gridDivisor = 4;
            columnsPerRow = (levelCount / gridDivisor);
        } else {
            gridDivisor = 4;
            columnsPerRow = (levelCount / gridDivisor) + 2;
        }

        iconSize = canvasWidth / columnsPerRow;

        // shrink the icons so that five rows fit between the insets
        if (canvasHeight < (iconSize * 5) + topInset + bottomInset) {
            // For example, height 220 with insets of 10 and 10 gives (220 - 20) / 5 = 40.
            iconSize = (canvasHeight - (topInset + bottomInset)) / 5;
        }

        unlockedIcon = ImageUtil.scaleImage(unlockedIcon, iconSize,iconSize);
        lockedIcon = ImageUtil.scaleImage(lockedIcon, iconSize ,iconSize);

        // First Gap
        gapX = (canvasWidth - (iconSize * (columnsPerRow - 1)))
                / columnsPerRow;

        // gapX, set just above, spaces columnsPerRow - 1 icons per row: width 240 and iconSize 48
        // give (240 - 192) / 5 = 9, placing icons at x 9, 66, 123 and 180.
        startY = topInset + 5;

    }

    /**
     * Draw levels.
     *
     * @param g
     *            the g
     */
    public final void drawLevels(Graphics g) {

        // ===============DRAW BACKGROUND=========================
        g.drawImage(background, canvasWidth / 2 ,canvasHeight / 2,
                Graphics.VCENTER | Graphics.HCENTER);

        int x = gapX;
        int y = startY;
        // ===============DRAW LEVEL STATUS=======================
        for (int i = 0; i < levelCount; i++) {
            // ===============DRAW THE BACK COLOR=================
            if (selectedLevel == i) {
                g.setColor(0x00ff33);
                g.fillRect(x, y, iconSize, iconSize);
            }
            // ===============DRAW THE ICON=======================
            int levelNo = i + 1;

            // Levels below unlockedLevels show the unlocked icon with their 1-based number centred
            // on it; the rest show only the locked icon.
            if (i < unlockedLevels) {
                g.drawImage(unlockedIcon, x, y, 0);
                g.setColor(0xffffff);
                g.drawString(
                        ""
                                + levelNo,                        
                        x + (unlockedIcon.getWidth() / 2),
                        y + (unlockedIcon.getHeight() / 2)
                                - (levelFont.getHeight() / 2),
                        Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawImage(lockedIcon, x, y, 0);

                g.setColor(0xffffff);
            }

            x += iconSize + gapX;

            // Four icons per row, so indexes 0-3, 4-7 and 8-11 fill three rows and 12-14 a fourth.
            // The next row starts iconSize + iconSize / columnsPerRow lower, 48 + 9 = 57 for a
            // 48-pixel icon.
            if ((i + 1) % (columnsPerRow - 1) == 0) {

                x = gapX;

                y += iconSize + (iconSize / columnsPerRow);

            }

        }
    }

    /**
     * Handle key press.
     *
     * @param key
     *            the key
     */
    public final void handleKeyPress(int key) {

        // LEFT
        if (key == -3) {
            if (selectedLevel <= 0) {
                selectedLevel = levelCount - 1;
            } else {
                selectedLevel--;
            }
        } else if (key == -4) {
            if (selectedLevel >= levelCount - 1) {
                selectedLevel = 0;
            } else {
                selectedLevel++;
            }
        } else if (key == -1) {
            // -1 moves back one row; from the first row it jumps to index levelCount - 2, which is
            // 13.
            if (selectedLevel < columnsPerRow - 1) {
                selectedLevel = levelCount - 2;
            } else {
                selectedLevel -= columnsPerRow - 1;
            }
        } else if (key == -2) {
            // -2 moves forward one row; from indexes 11 to 14 it returns to 0.
            if (selectedLevel >= levelCount - (columnsPerRow - 1)) {
                selectedLevel = 0;
            } else {
                selectedLevel += columnsPerRow - 1;
            }
        } else {
            if (key == -5) {
                // The loop amounts to one test: only a selection whose index is below
                // unlockedLevels starts a level.
                for (int i = 0; i < unlockedLevels; i++) {
                    if (selectedLevel == i) {
                        GameCanvas.gameState = 7;
                    }
                }
            }
        }
    }

    /**
     * Handle pointer press.
     *
     * @param pX
     *            the x
     * @param pY
     *            the y
     */
    public final void handlePointerPress(int pX, int pY) {
        int x = gapX;
        int y = startY;

        // Only unlocked levels are hit-tested, so touching a locked icon does nothing; the bounds
        // are strict, so an icon's edge pixels miss.
        for (int i = 0; i < unlockedLevels; i++) {
            if (pY > y && pY < y + unlockedIcon.getHeight() && pX > x
                    && pX < x + unlockedIcon.getWidth()) {
                selectedLevel = i;
                handleKeyPress(-5);
            }

            x += iconSize + gapX;

            if ((i + 1) % (columnsPerRow - 1) == 0) {
                x = gapX;
                y += iconSize + (iconSize / columnsPerRow);
            }
        }

    }
}
