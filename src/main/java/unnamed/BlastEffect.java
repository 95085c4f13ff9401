/*
 * Animates a ten-cell sprite strip that first climbs diagonally toward the upper third of the
 * screen and then falls straight down; each draw call advances the motion and the frame and then
 * paints, so the caller's draw rate sets the speed.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BlastEffect {
	
	private int posX;
	public int posY;
	
	private int imageIndex;
	
	private Sprite sprite;
	
	private Image image;
			
	private int frame;
	
	private int frameTick;
	
	private String[] imagePaths = new String[] { "/res/game/blast.png"};
		
	private final int cellWidth = ImageUtil.scale(GameCanvas.screenWidth, 27);
		
	private final int cellHeight = ImageUtil.scale(GameCanvas.screenHeight, 15);
	
	private boolean reachedTop;
	
	
	public BlastEffect(int posX, int posY, int extra) {
		
		this.imageIndex = 0;
        try {        	         
            this.image = Image.createImage(imagePaths[imageIndex]);
            // The strip is scaled to exactly ten cells wide so that dividing its width by 10 gives
            // one frame.
            this.image = ImageUtil.resize(image, cellWidth * 10, cellHeight);
            this.sprite = new Sprite(image, image.getWidth() / 10, image.getHeight());
        } catch (IOException e) {
            e.printStackTrace();
        }  
		this.posY = posY;
		this.posX = posX;
		
		
	}
	
	
			
	public final void draw(Graphics g) {	
		
	
		sprite.setFrame(this.frame);
		
		// Climbs 10 and drifts right 5 per call until posY is at most screenHeight/3 + 20 (on a
		// 320-high screen, 126), then falls 10 per call until it reaches the screen height.
		if (!reachedTop) {
			
			if (posY > (GameCanvas.screenHeight / 3) + 20) {
				posY -= 10;
				posX += 5;
				
			} else {
				reachedTop = true;
			}
					
		}
				
		if (reachedTop && posY < GameCanvas.screenHeight) {
			posY += 10;
		}
		
		sprite.setPosition(posX, posY);
	
		
		// The frame changes on every second call and wraps from 9 back to 0, so a full cycle takes
		// 20 calls.
		frameTick++;
		if (frameTick == 2) {
			frameTick = 0;
			if (frame < 9) {
				frame++;
			} else {
				frame = 0; 
			}
		}
			
        sprite.paint(g);
		
	}	
	
	
}
