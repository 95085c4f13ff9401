/*
 * Shows a splash sequence and, once canStart is true, opens the game canvas on any key or touch.
 * HitTheBeavers creates it with canStart false while its server check runs and sets the field to
 * true when the check does not approve, or passes true from startMainApp. A Timer runs
 * SplashTimerTask every second from construction; paint counts its own calls in frameCount, which
 * picks the image shown and gates the prompt and input. Input stops the timer before the game
 * canvas is shown.
 */
package com.dortavex.template;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageUtil;

/**
 * The Class SplashCanvas.
 */
public final class SplashCanvas extends Canvas {

    /** The font. */
    private Font font                 = Font.getFont(Font.FACE_SYSTEM,
                                              Font.STYLE_PLAIN,
                                              Font.SIZE_SMALL);

    /** The canvas height. */
    private int canvasHeight;

    /** The canvas width. */
    private int canvasWidth;

    /** The logo timer. */
    private Timer logoTimer;

    /** The splash image. */
    private Image splashImage;

    /** The main image. */
    private Image mainImage;

    /** The frame count. */
    private int frameCount            = 0;

    /** The can start. */
    public boolean canStart           = false;

    /** The delay frames. */
    private int delayFrames           = 5;

    /** The midlet. */
    private HitTheBeavers midlet;

    /**
     * Instantiates a new splash canvas.
     * 
     * @param midlet
     *            the midlet
     * @param canStart
     *            whether a key press or touch may start the game
     */
    public SplashCanvas(HitTheBeavers midlet, boolean canStart) {
        setFullScreenMode(true);

        // The argument only seeds canStart; HitTheBeavers may set it to true later.
        this.canStart = canStart;
        this.midlet = midlet;
        canvasHeight = getHeight();
        canvasWidth = getWidth();

        try {
            splashImage = Image.createImage("/res/splash/Splash.png");
            mainImage = Image.createImage("/res/splash/main.png");
            System.out.println("scale image");
            splashImage = ImageUtil.scaleImage(splashImage, canvasWidth,canvasHeight);
        } catch (Exception e) {
        }

        // The first task run has no delay; later runs come every 1000 ms.
        startTimer();
    }

    /**
     * Start timer.
     */
    private void startTimer() {
        // The null check stops a second call from scheduling a second timer.
        if (logoTimer == null) {
            logoTimer = new Timer();
            logoTimer.schedule(new SplashTimerTask(this),0, 1 * 1000);
        }
    }

    /**
     * Stop timer.
     */
    private void stopTimer() {
        System.out.println("call logo");
        if (logoTimer != null) {
            // Clearing the reference makes later stopTimer calls do nothing.
            logoTimer.cancel();
            logoTimer = null;
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        // frameCount counts paint calls, not time: the first two paints show main.png centred on
        // black, later ones the scaled splash on white.
        frameCount++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        // If an image failed to load, that phase shows only the plain fill.
        if (splashImage != null && frameCount > 2) {
            g.drawImage(splashImage, canvasWidth / 2, 0, Graphics.TOP
                    | Graphics.HCENTER);
        }

        if (frameCount <= 2 && mainImage != null) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.drawImage(mainImage, canvasWidth / 2, canvasHeight / 2, Graphics.VCENTER
                    | Graphics.HCENTER);
        }

        // The prompt appears from the sixth paint on and only while canStart is set; screens 128
        // pixels wide or less get a shorter text and bar.
        if (canStart && frameCount > delayFrames) {
            if (canvasWidth > 128) {
                g.setColor(0x000000);
                g.fillRect(0, canvasHeight - (font.getHeight() + 20),
                        canvasWidth, font.getHeight() + 20);
                g.setColor(0xffffff);
                g.drawString("Press Any Key/Touch Screen", canvasWidth / 2,
                        canvasHeight - (font.getHeight() + 10), Graphics.TOP
                                | Graphics.HCENTER);

            } else {
                g.setColor(0x000000);
                g.fillRect(0, canvasHeight - (font.getHeight() + 5),
                        canvasWidth, font.getHeight() + 5);
                g.setColor(0xffffff);
                g.drawString("Press Any Key", canvasWidth / 2, canvasHeight
                        - (font.getHeight() + 8), Graphics.TOP
                        | Graphics.HCENTER);
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
     */
    protected final void pointerPressed(int x, int y) {
        // Input before the sixth paint is ignored. A touch records MenuCanvas.touched even when
        // the game cannot start yet, so the menu later shows its back image.
        if (frameCount > delayFrames) {
            MenuCanvas.touched = true;
            if (canStart) {
                stopTimer();
                midlet.callGameCanvas();
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed(int key) {
        if (frameCount > delayFrames) {
            // Unlike a touch, a key press leaves MenuCanvas.touched unchanged.
            if (canStart) {
                stopTimer();
                midlet.callGameCanvas();
            }
        }
    }

}
