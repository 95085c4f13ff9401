/*
 * Runs the main menu and its sub-screens on one full-screen canvas, chosen by screenState: 0 is
 * the item list, 1 help, 2 controls, 3 about, 4 high scores and 5 a transition drawn by the
 * MenuOverlay. Choosing a list item sets state 5 and records the target in nextScreen; paint runs
 * the overlay's transition and, when paintTransition returns false, calls setScreen, which
 * switches to the recorded screen. The -7 key or the bottom-right back image returns to the list.
 * The rate item and a null command lead to checkRating, which counts uses in AppStorage to choose
 * between the rating prompt and HitTheBeavers.midpStop.
 */
package com.dortavex.template;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppInfo;
import unnamed.GameCanvas;
import unnamed.ImageUtil;
import unnamed.RatingPrompt;
import unnamed.ScoreLoader;

public final class MenuCanvas extends Canvas implements
        CommandListener, smapps.ScreenListener {

    /**
     * Changed only by keyPressed and setScreen.
     */
    private int screenState;

   
    private int pageOffset;

    /**
     * Set once the screen has been touched.
     */  
    public static boolean touched                =false;
   
    /** Option index for menu */  
    private int selectedItem;

    /** Selected option on the about screen; index 1 opens the privacy policy. */  
    private int optionIndex;

    /** Loads the high scores. */  
    private ScoreLoader scoreLoader;

    /** Indicates next screen after loading. */  
    private int nextScreen;

    /** The menu items, top to bottom. */
    private String[] menuItems = { "PLAY GAME", "HELP", "CONTROLS", "ABOUT",
            "HIGH SCORES", "RATE APP" };

    private Image background;

    private Image backImage;

    private Image privacyImage;

    /**
     * Shared by the list, help and about layouts; its height sets their line spacing and the
     * position of the privacy image hit area.
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
            Font.SIZE_MEDIUM);

    private smapps.MenuOverlay overlay;

    private ScrollText scrollText = new ScrollText();

    /**
     * Builds the menu for the full screen.
     */
    public MenuCanvas() {
        // Full screen is set first so the sizes read below are the full-screen ones; the controls
        // text wraps to four fifths of the width.
        setFullScreenMode(true);
        overlay = new smapps.MenuOverlay(this, getWidth(), getHeight());
        scrollText.setSize(getWidth() * 4 / 5, getHeight());
        try {
            background = ImageUtil.scaleImage(
                    Image.createImage("/res/menu/background.png"), getWidth(),
                    getHeight());
            backImage = Image.createImage("/res/menu/back.png");
            privacyImage = Image.createImage("/res/menu/privacy.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints the current menu screen.
     */  
    protected final void paint(Graphics g) {

        // Marks the menu as the active canvas on every paint; setScreen and commandAction test
        // this value.
        HitTheBeavers.manageCallBack = 1;
        g.drawImage(background,0, 0, Graphics.TOP
                | Graphics.LEFT);
        g.setFont(font);
        g.setColor(0xffffff);
        if (screenState == 0) {
            overlay.setActive(false);
           
            pageOffset = 0;
            g.setFont(font);
            // Centres the list, each item taking the font height plus 6: with a 16-pixel font on a
            // 320-pixel screen, (320 - 6 * 22) / 2 = 94.
            int itemY = (getHeight() - menuItems.length * (font.getHeight() + 6)) / 2;
            for (int i = 0; i < menuItems.length; i++) {
                if (i == selectedItem) {
                    g.setColor(0x00ff33);
                    g.fillRect(0, itemY, getWidth(), font.getHeight() + 4);
                }
                g.setColor(0xffffff);
                g.drawString(menuItems[i], getWidth() / 2, itemY + 2,
                        Graphics.TOP | Graphics.HCENTER);
                itemY += font.getHeight() + 6;
            }
        } else if (screenState == 1) {
            g.setColor(0x808080);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            int yOffset = overlay.getTopHeight() + 5;
        
            // Help lines are drawn one font height apart, starting 5 pixels below the overlay's
            // top bar.
            for (byte i = 0; i < AppStrings.helpLines.length; i++) {
                g.drawString(AppStrings.helpLines[i], getWidth() / 2, yOffset,
                        Graphics.TOP | Graphics.HCENTER);
                yOffset += font.getHeight();
            }
        } else if (screenState == 2) {
            g.setColor(0x808080);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
           
            scrollText.paintText(g);
        } else if (screenState == 3) {
            g.setColor(0x808080);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            // The about block starts two font heights above the middle and each line adds the font
            // height plus 5; the privacy image lands four such steps down, the same place
            // pointerPressed tests.
            int yOffset = getHeight() / 2 - font.getHeight() * 2;
            g.drawString(AppInfo.appName, getWidth() / 2, yOffset,
                    Graphics.TOP | Graphics.HCENTER);
            yOffset += font.getHeight() + 5;
            g.drawString(AppInfo.version, getWidth() / 2, yOffset,
                    Graphics.TOP | Graphics.HCENTER);
            yOffset += font.getHeight() + 5;
            g.drawString("Developed By", getWidth() / 2, yOffset,
                    Graphics.TOP | Graphics.HCENTER);
            yOffset += font.getHeight() + 5;
            g.drawString(AppInfo.vendor, getWidth() / 2, yOffset,
                    Graphics.TOP | Graphics.HCENTER);
            yOffset += font.getHeight() + 5;
            g.drawImage(privacyImage, getWidth() / 2, yOffset,
                    Graphics.TOP | Graphics.HCENTER);
        } else if (screenState == 4) {
            int scrY = overlay.getTopHeight() + 10;
            g.setFont(font);
            g.setColor(0xffffff);
            g.drawString("Name", 5, scrY, 0);
            g.drawString("Score", getWidth() - 5, scrY, Graphics.TOP
                    | Graphics.RIGHT);
            scrY += font.getHeight() + 10;
            // Reads entries 0 to 4 of the loader's arrays; names of 15 or more characters are cut
            // to 12 plus "...".
            for (int i = 0; i < 5; i++) {
                String name = scoreLoader.names[i];
                if (scoreLoader.names[i].length() >= 15) {
                    name = scoreLoader.names[i].substring(0, 12).concat("...");
                }
                String number = "";
                if (scoreLoader.numbers[i].length() >= 15) {
                    number = scoreLoader.numbers[i].substring(0,
                            12).concat("...");
                }
                g.drawString(name, 5, scrY, 0);
                g.drawString("" + scoreLoader.scores[i], getWidth() - 5, scrY,
                        Graphics.TOP | Graphics.RIGHT);
                scrY += font.getHeight();
            }

        }

        

        // The overlay is painted on every screen but the transition; the back image appears only
        // after a touch, off the list, and not when the microedition.platform property contains
        // "501".
        if (screenState != 5) {
            overlay.paint(g, 0, 0);
            overlay.setActive(false);

            if (screenState != 0 && touched) {
                if (!HitTheBeavers.isNokiaAsha501()) {
                    g.drawImage(backImage,
                            getWidth(), getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
                }
            }
        }
       

        if (screenState == 5) {
            g.drawImage(background, 0,
                    0, 0);
            overlay.setActive(true);
            // setScreen ignores selectedScreen unless manageCallBack is 2, and since this paint
            // just set it to 1, the screen comes from nextScreen.
            if (!overlay.paintTransition(g)) {
                setScreen(smapps.MenuOverlay.selectedScreen);
            }
        }        

    }

    /**
     * Handle Key Events.
     *
     * @param key
     *            the key
     */
    public final void keyPressed(int key) {
        // -2 moves the list selection down without wrapping; setScrollLimits gets true as its
        // second argument at the last item and true as its first at the first item.
        if (key == -2) {
            if (screenState == 0) {

                if (selectedItem == menuItems.length - 1) {
                    selectedItem = menuItems.length - 1;
                } else {
                    selectedItem++;
                }
                if (selectedItem == menuItems.length - 1) {
                    overlay.setScrollLimits(false,true);
                } else {
                    overlay.setScrollLimits(false,false);
                }

            } else if (screenState == 3) {
                // On the about screen -2 lowers optionIndex toward 0 and -1 raises it toward 2;
                // option 1 is the privacy page.
                if (optionIndex > 0) {
                    optionIndex--;
                    if (optionIndex == 0) {
                        overlay.setScrollLimits(false,true);
                    } else {
                        overlay.setScrollLimits(false,false);
                    }
                }
            } else {
        		overlay.setScrollLimits(false,true);
            }
        } else if (key == -1) {

            if (screenState == 0) {

                if (selectedItem == 0) {
                    selectedItem = 0;
                } else {
                    selectedItem--;
                }
                if (selectedItem == 0) {
                    overlay.setScrollLimits(true,false);
                } else {
                    overlay.setScrollLimits(false,false);
                }

            }

            else if (screenState == 3) {
                if (optionIndex < 2) {
                    optionIndex++;
                    if (optionIndex == 2) {
                        overlay.setScrollLimits(true,false);
                    } else {
                        overlay.setScrollLimits(false,false);
                    }
                }
            } else {
        		overlay.setScrollLimits(true,false);
            }

        } else if (key == -5) {
            if (screenState == 0) {

                if (selectedItem == 0) { // PLAY GAME

                    HitTheBeavers.midlet.callGameCanvas();

                } else if (selectedItem == 1) { // HELP  
                    screenState = 5;
                    nextScreen = 1;

                } else if (selectedItem == 2) { // CONTROLS  
                    screenState = 5;
                    nextScreen = 2;
                    // setText must run before getContentHeight, which reads the wrapped lines; the
                    // text is then centred vertically by half its height.
                    scrollText.setText(
                            AppStrings.controlsHelp);
                    scrollText.setOffset(ImageUtil.calculateOffset(getWidth() / 5,2),getHeight() / 2-scrollText.getContentHeight()/2);
                } else if (selectedItem == 3) { // ABOUT
                    screenState = 5;
                    nextScreen = 3;

                } else if (selectedItem == 4) { // HIGH SCORES  
                    screenState = 5;
                    nextScreen = 4;

                } else if (selectedItem == 5) { //  RATE APP
                    checkRating();
                }
            }
            // Runs after the item branch, so fire on the about screen with option 1 opens the
            // privacy page; choosing About from the list does not, since the state is 5 by then.
            if (screenState == 3 && optionIndex == 1) {
                HitTheBeavers.midlet.iOpenUrl(AppStrings.privacyPolicyUrl);
            }
        } else if (key == -6) {

        } else if (key == -7) { // BACK BTN  
            // Back returns to the list only from screens 1 to 4 and is ignored during a
            // transition.
            if (screenState == 1 || screenState == 2 || screenState == 3
                    || screenState == 4) {
                screenState = 0;
            }
        }
        // Every key, handled above or not, also goes to the overlay before the repaint.
        overlay.handleKey(key);
        repaint();
    }

    /**
     * show Rating prompt
     */  
    private static void showRatingPrompt() {
        RatingPrompt ratingCanvas = new RatingPrompt(HitTheBeavers.midlet,AppInfo.appName);
        ratingCanvas.show();
    }

    /**
     * check for rating; the prompt is shown on the first check and then on
     * every third one until the app is rated
     */  
    private void checkRating() {
        if (AppStorage.read("Rated").equalsIgnoreCase("Yes")) {
            HitTheBeavers.midlet.midpStop();
            return;
        }

        String timeStr = AppStorage.read("RatedTime");
        if (timeStr.length() == 0) {
            AppStorage.write("RatedTime", "1");
            showRatingPrompt();
            return;
        }

        try {
            int time = Integer.parseInt(timeStr);
            // Tracing the count: the first check writes 1 and prompts; stored 1 and 2 go to
            // midpStop; stored 3 prompts and writes 4; the next prompt comes at stored 6. A stored
            // value that is not a number throws, and the empty catch leaves the app as it is, with
            // no prompt and no stop.
            if (time % 3 == 0) {
                AppStorage.write("RatedTime", "" + (time + 1));
                showRatingPrompt();
                return;
            }
            AppStorage.write("RatedTime", "" + (time + 1));
            HitTheBeavers.midlet.midpStop();
        } catch (Exception exception) {
        }
    }

    /**
     * Handles touch input.
     */  
    protected final void pointerPressed(int x, int y) {
        touched = true;
        if (screenState != 0) {
            // The back area is the back image's size in the bottom-right corner and is live on
            // every screen but the list, even where the image isn't drawn; a hit returns before
            // the overlay sees the touch.
            if (x > getWidth()
                    - backImage.getWidth()
                    && y > getHeight()
                            - backImage.getHeight()) {
               
                keyPressed(-7);
                return;

            }
        }
        // The bounds repeat paint's about layout: with a 16-pixel font on a 320-pixel screen the
        // image top is 160 - 32 + 4 * 21 = 212.
        if (screenState == 3
                && x>getWidth() / 2-privacyImage.getWidth()/2 && x< getWidth() / 2+privacyImage.getWidth()/2 && y>getHeight() / 2-font.getHeight()*2+4*(font.getHeight()+5) && y<getHeight() / 2-font.getHeight()*2+4*(font.getHeight()+5)+privacyImage.getHeight()) {
        	HitTheBeavers.midlet.iOpenUrl(AppStrings.privacyPolicyUrl);
        }
        overlay.handlePointer(x, y);
    }

    /**
     * Sets the screen.
     *
     * @param screenToSet
     *            the new screen
     */  
    public final void setScreen(int screenToSet) {
        // While manageCallBack is 2 the request goes to the game canvas and the menu state is left
        // unchanged.
        if (HitTheBeavers.manageCallBack == 2) {
        	GameCanvas.instance.setScreen(screenToSet);
            return;
        }
        if (nextScreen == 1) {
            screenState = 1; // Help
        } 
        else if (nextScreen == 2) {
            screenState = 2; // Controls
        } 
        else if (nextScreen == 3) {
            screenState = 3; // About
        } 
        else if (nextScreen == 4) {
            // A new loader is built and loaded on each visit; a failure is swallowed and state 4
            // is still set.
            try {
                scoreLoader = new ScoreLoader(this);
                scoreLoader.load();
            } catch (Exception exception) {
            }
            screenState = 4; // Scores  
        }
        repaint();
    }

    /* (non-Javadoc)
     * @see smapps.ScreenListener#requestRepaint()
     */  
	public final void requestRepaint() {
		repaint();
	}

    public final void commandAction(Command c, Displayable d) {
        // Only a null command while the menu is active is acted on: on the list it runs
        // checkRating, elsewhere it behaves like the back key.
        if (c == null && HitTheBeavers.manageCallBack == 1) {
            if (screenState == 0) {
                checkRating();
            } else {
                keyPressed(-7);
                return;
            }
        }
    }
}
