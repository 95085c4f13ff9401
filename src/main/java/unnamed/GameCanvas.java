/*
 * Runs the beaver game on one canvas whose static gameState switches between the level selector
 * and play. The constructor scales the runner image, decodes the beaver GIF, fixes the ground line
 * and starts a 50 ms repaint timer. In play, update moves the beaver and settles each meeting by
 * whether the runner is above the ground line; after five air hits it stores the next unlocked
 * level and returns to selection. paint, update and the key and pointer handlers all synchronize
 * on the canvas, so a tick never interleaves with an input event or a repaint.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.dortavex.template.AppStorage;
import com.dortavex.template.HitTheBeavers;
import com.dortavex.template.LevelSelector;

/**
 * The game canvas: level selection (gameState 0), then play (gameState 7), where beavers come
 * along the ground and the runner jumps onto them.
 */
public final class GameCanvas extends Canvas implements smapps.ScreenListener {

    /** The images the game's parts share. */
    public static final class Assets {

        /** One cell of the runner; its height sets the ground line. */
        public Image planeImage;

        /** The beaver animation. */
        GifDecoder beaver = new GifDecoder();
    }

    /** The tick of the repaint timer, in milliseconds. */
    private static final int TICK = 50;

    /** Hits that complete a level. */
    private static final int HITS_PER_LEVEL = 5;

    /**
     * Set by the constructor, so it refers to the last canvas built.
     */
    public static GameCanvas instance;

    /**
     * True between showNotify and hideNotify, while the canvas is on screen.
     */
    public static boolean running;

    /**
     * 0 shows the level selector and 7 runs play; update, paint and keyPressed test only for 7, so
     * any other value also behaves as the selector.
     */
    public static int gameState;

    public static int screenWidth;

    public static int screenHeight;

    public static Assets assets;

    public smapps.MenuOverlay adBar;

    private LevelSelector levelSelector;

    private Timer timer = new Timer();

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Null outside a level; update creates it on the first play tick and showLevelSelection clears
     * it, so null also means the next play tick starts a fresh level.
     */
    private PlayerPlane runner;

    /**
     * Only one blast exists at a time; a new air hit replaces it, and paint drops it once its posY
     * reaches the screen height.
     */
    private BlastEffect blast;

    private Counter score;

    /**
     * Top y of the runner cell when standing; a runner posY smaller than this counts as being in
     * the air.
     */
    private int groundY;

    private int beaverX;

    private int beaverFrame;

    /**
     * Milliseconds spent on the current beaver frame, compared with that frame's GIF delay.
     */
    private int frameTime;

    public GameCanvas() {
        setFullScreenMode(true);
        instance = this;
        gameState = 0;
        screenWidth = getWidth();
        screenHeight = getHeight();
        assets = new Assets();
        try {
            // The runner cell is 25% of the width by 15% of the height: 60 x 48 on a 240 x 320
            // screen.
            assets.planeImage = ImageUtil.resize(Image.createImage("/res/game/mainplane.png"),
                    ImageUtil.scale(screenWidth, 25), ImageUtil.scale(screenHeight, 15));
        } catch (IOException e) {
            e.printStackTrace();
        }
        assets.beaver.decode(new DataInputStream(getClass().getResourceAsStream("/res/game/beaver.gif")));
        // Two runner heights below mid-screen: 320 / 2 + 2 * 48 = 256 on a 240 x 320 screen, with
        // the ground fill starting at 256 + 48 = 304.
        groundY = screenHeight / 2 + (assets.planeImage.getHeight() << 1);
        adBar = new smapps.MenuOverlay(this, screenWidth, screenHeight);
        levelSelector = new LevelSelector(screenWidth, screenHeight, 1);
        // First run at once, then every 50 ms; TICK also drives the animation clock in update, so
        // changing it changes both.
        timer.schedule(new RepaintTask(this), 0, TICK);
    }

    protected void showNotify() {
        running = true;
        HitTheBeavers.manageCallBack = 2;
    }

    protected void hideNotify() {
        running = false;
    }

    public void setScreen(int screen) {
        gameState = screen;
        repaint();
    }

    public void requestRepaint() {
        repaint();
    }

    /**
     * One tick of play: starts a level once it is chosen, moves the beaver and settles whether the
     * runner meets it in the air (a hit) or on the ground (the runner is hit).
     */
    public synchronized void update() {
        // Only play advances; while the selector is shown these calls do nothing.
        if (gameState != 7) {
            return;
        }
        // A null runner marks a level that was just chosen: a new runner stands at the left on the
        // ground line, the score restarts and the beaver re-enters from the right edge.
        if (runner == null) {
            runner = new PlayerPlane(0, groundY, 0, 0, 0);
            score = new Counter();
            blast = null;
            beaverX = screenWidth;
        }
        // Each call counts as one 50 ms tick, so a frame with a 100 ms delay advances after two
        // ticks; the index wraps to 0 after the last frame.
        frameTime += TICK;
        if (frameTime >= assets.beaver.getDelay(beaverFrame)) {
            frameTime = 0;
            beaverFrame = (beaverFrame + 1) % assets.beaver.getFrameCount();
        }
        // 2% of the width per tick is 4 px on a 240-wide screen, so from x = 240 the beaver needs
        // 46 ticks, about 2.3 s, to pass 60, the right edge of a runner at x = 0.
        beaverX -= ImageUtil.scale(screenWidth, 2);
        if (beaverX < runner.posX + assets.planeImage.getWidth()) {
            // Above the ground line the runner lands on the beaver for a point; otherwise the
            // beaver reaches it on the ground and the runner is sent event -2.
            if (runner.posY < groundY) {
                blast = new BlastEffect(beaverX, beaverY(), 0);
                score.value++;
            } else {
                runner.onEvent(-2);
            }
            // Either way the beaver restarts at the right edge, so each pass is settled once.
            beaverX = screenWidth;
        }
        // With nothing stored the unlocked count is read as 1, so completing a level writes 2; a
        // non-numeric stored value makes parseInt throw out of update. The stored value is capped
        // at 15 and the new selector is built with next.
        if (score.value == HITS_PER_LEVEL) {
            String unlocked = AppStorage.read("levelun");
            int next = (unlocked.length() > 0 ? Integer.parseInt(unlocked) : 1) + 1;
            AppStorage.write("levelun", "" + Math.min(next, 15));
            levelSelector = new LevelSelector(screenWidth, screenHeight, next);
            showLevelSelection();
        }
    }

    private int beaverY() {
        // Puts the beaver's bottom edge on the runner cell's bottom, the top of the ground fill;
        // the first frame's height is used for every frame.
        return groundY + assets.planeImage.getHeight() - assets.beaver.getFirstImage().getHeight();
    }

    private void showLevelSelection() {
        runner = null;
        gameState = 0;
    }

    protected synchronized void paint(Graphics g) {
        HitTheBeavers.manageCallBack = 2;
        // runner stays null between a level being chosen and the next update, so that frame still
        // shows the selector.
        if (gameState != 7 || runner == null) {
            levelSelector.drawLevels(g);
            adBar.paint(g, 0, 0);
            return;
        }
        g.setColor(0x87ceeb);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x6b4226);
        g.fillRect(0, groundY + assets.planeImage.getHeight(), screenWidth, screenHeight);
        runner.draw(g);
        g.drawImage(assets.beaver.getImage(beaverFrame), beaverX, beaverY(), Graphics.TOP | Graphics.LEFT);
        // The blast is drawn before the check, so its frame at the bottom still shows once before
        // it is dropped.
        if (blast != null) {
            blast.draw(g);
            if (blast.posY >= screenHeight) {
                blast = null;
            }
        }
        g.setFont(font);
        g.setColor(0xffffff);
        g.drawString("Score " + score.value, screenWidth - 5, 5, Graphics.TOP | Graphics.RIGHT);
    }

    protected synchronized void keyPressed(int key) {
        // Outside play -7 leaves for the main canvas and every other key goes to the selector,
        // which can start a level.
        if (gameState != 7) {
            if (key == -7) {
                HitTheBeavers.midlet.callMainCanvas();
            } else {
                levelSelector.handleKeyPress(key);
            }
        } else if (key == -7) {
            showLevelSelection();
        } else if (runner != null && (key == -1 || key == -2)) {
            runner.onEvent(key);
        }
        repaint();
    }

    protected synchronized void pointerPressed(int x, int y) {
        if (gameState != 7) {
            levelSelector.handlePointerPress(x, y);
        } else if (runner != null) {
            // Taps right of the middle send -1 and the rest, the exact middle included, send -2:
            // on a 240-wide screen x = 121 sends -1 and x = 120 sends -2.
            runner.onEvent(x > screenWidth / 2 ? -1 : -2);
        }
        repaint();
    }
}
