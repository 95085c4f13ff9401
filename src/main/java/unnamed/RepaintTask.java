/*
 * Timer task that updates the game on every tick and repaints only while GameCanvas.running is
 * set.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {

    private GameCanvas game;

    public RepaintTask(GameCanvas g) {
        game = g;
    }

    public final void run() {        
        game.update();
        if (GameCanvas.running) 
        	game.repaint();
    }
}
