/*
 * Drives the player's plane as a 19-cell sprite strip with three timed behaviors: a looping idle
 * animation, a hit animation started by event -2, and an entry sequence started by event -1 that
 * climbs, waits out a flash period, then descends into place. onEvent only sets flags, state and
 * starting frame; draw must be called each tick to advance the timers, move the plane, pick the
 * frame and paint it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PlayerPlane {
	
	public int posX;
	public int posY;
	
	private int imageIndex;
	
	private Sprite sprite;
	
	private Image image;
			
	private int frame;
	
	private int frameTick;
	
	private int state;
	
	private String[] imagePaths = new String[] { "/res/game/mainplane.png"};
	
	private int loops;
	
	private int cellWidth = ImageUtil.scale(GameCanvas.screenWidth, 25);
	
	private int cellHeight = ImageUtil.scale(GameCanvas.screenHeight, 15);
	
	private int flashing;
	
	private int flashTimer;
	
	private int hitTimer;
	
	private boolean entering;
	
	private boolean hitting;
		
	/**
	 * The plane always starts at x 0; only posY is taken from the arguments.
	 */
	public PlayerPlane(int posX, int posY, int hSpeed, int vSpeed, int hDirection) {  

		this.posX = 0;
		this.imageIndex = 0;
		this.posY = posY;
        try {        	         
            this.image = Image.createImage(imagePaths[imageIndex]);
            this.image = ImageUtil.resize(image, cellWidth * 19, cellHeight);
            this.sprite = new Sprite(image, image.getWidth() / 19, image.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }  
	}
			
	public final void draw(Graphics g) {	
		
		// A hit lasts 20 draw calls, after which the idle animation restarts from frame 0.
		if (hitting) {
			hitTimer++;
			if (hitTimer == 20) {
				hitTimer = 0;
				frame = 0;
				hitting = false;
			}
		}
		
		if (flashing == 1) {
			flashTimer++;
			if (flashTimer == 20) {
				flashing = 0;
				flashTimer = 0;
			}
		}
		
		if (entering) {
			
			// State 1 climbs 16 per call to the upper third and moves on to state 2 only after the
			// 20-call flash has ended; state 2 descends 16 per call until below half the screen
			// plus twice the plane image height, then ends the entry.
			if (this.state == 1) {
				if (posY > (GameCanvas.screenHeight / 3)) {
					posY -= 16;
				} else {
					if (flashing == 0) {
						this.state = 2;
					}
				}
			}
			
			if (this.state == 2) {
				if (posY < (GameCanvas.screenHeight / 2 + (GameCanvas.assets.planeImage.getHeight() << 1))) {
					posY += 16;
				} else {
					this.state = 0;
					this.frame = 0;
					entering = false;
				}				
			}
			
		} 
		sprite.setFrame(this.frame);		
		sprite.setPosition(posX, posY);
		
		// Frames 0-14 advance on every call and loop; 15-17 loop only while hitting; frame 18, set
		// on entry, is held until the entry resets the frame to 0.
		if (frame < 15) {
			frameTick++;
			if (frameTick == 1) {
				frameTick = 0;
				if (frame < 14) {
					frame++;
				} else {
					frame = 0;
					loops++;
				}
			}
		} else if (hitting) {
			frameTick++;
			if (frameTick == 1) {
				frameTick = 0;
				if (frame < 17) {
					frame++;
				} else {
					frame = 15;
					loops++;
				}
			}
		}

		sprite.paint(g);
		
	}	

	public final void onEvent(int event) {
		// Entry starts only from state 0, so a second -1 during an entry is ignored; a hit is
		// ignored while entering, and draw moves the plane only in states 1 and 2.
		if (event == -1) {
			if (this.state == 0) {
				this.entering = true;
				this.state = 1;
				this.flashing = 1;
				this.hitting = false;
				this.frame = 18;
			}
		} else if (event == -2) {
			if (!this.entering) {
				this.hitting = true;
				this.frame = 15;
			}
		} else if (event == -3) {
			this.state = 3;
		} else if (event == -4) {
			this.state = 4;
		}
	}
	
	public final void reset() {
	
		frameTick = 0;
		flashing = 0;
		
	}
	

	public final Sprite getSprite() {
		return sprite;
	}
	

	
	
}
