/*
 * Binds one splash canvas to a timer; each scheduled run only requests a repaint, leaving all
 * drawing to the canvas.
 */
package com.dortavex.template;

import java.util.TimerTask;

/**
 * Repaints the splash on every tick.
 */
public final class SplashTimerTask extends TimerTask {

    private SplashCanvas splash;

    public SplashTimerTask(SplashCanvas splash) {
        this.splash = splash;
    }

    public final void run() {
        splash.repaint();
    }
}
