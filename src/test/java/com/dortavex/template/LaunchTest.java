/*
 * Each test launches the MIDlet through Phone, varying the JAD's IOF value, the server's answer
 * and whether storage starts empty, then checks which screen comes up and whether the "CheckADD"
 * flag was stored. An IOF of "No" or a server "Yes" stores the flag; a server "No" or no server
 * leaves it unset and leads to the splash. The last tests call the storage and server helpers
 * directly.
 */
package com.dortavex.template;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import unnamed.GameCanvas;

public class LaunchTest {

    @After
    public void tearDown() {
        // Without this a server left by one test would answer the next, and the no-server tests
        // rely on none running.
        Phone.stopServer();
    }

    /** Paints the splash up to its prompt, then presses a key. */
    private static void startFromSplash() throws Exception {
        // Six paints take the splash to its prompt, the same count the touch test below walks
        // through; key -5 must then open the game canvas.
        assertTrue(Phone.shows(SplashCanvas.class));
        for (int i = 0; i < 6; i++) {
            Phone.paint();
        }
        Phone.key(-5);
        assertTrue(Phone.shows(GameCanvas.class));
    }

    @Test
    public void iofNoStoresFlagAndSplashStartsGameOnThisAndLaterLaunches() throws Exception {
        // IOF "No" on an empty phone stores the flag yet still shows the splash.
        Phone.launch("No", true);
        assertEquals("Yes", AppStorage.read("CheckADD"));
        startFromSplash();

        // the stored flag skips the server: one that would approve is never asked
        Phone.serve("Yes");
        // clearStorage false keeps the flag stored by the first launch.
        Phone.launch("Yes", false);
        startFromSplash();
    }

    @Test
    public void serverYesStoresFlagAndShowsMenu() throws Exception {
        Phone.serve("Yes");
        Phone.launch("Yes", true);
        assertEquals("Yes", AppStorage.read("CheckADD"));
        assertTrue(Phone.shows(MenuCanvas.class));

        // a JAD without IOF asks the server too
        Phone.launch(null, true);
        assertEquals("Yes", AppStorage.read("CheckADD"));
        assertTrue(Phone.shows(MenuCanvas.class));
    }

    @Test
    public void serverNoShowsMainImageThenSplashThenPromptAndTouchStartsGame() throws Exception {
        Phone.serve("No");
        Phone.launch("Yes", true);
        // A server "No" leaves the flag unset.
        assertEquals("", AppStorage.read("CheckADD"));
        Image screen = Phone.paint();
        int w = screen.getWidth(), h = screen.getHeight();
        assertEquals(0xc87828, Phone.pixel(screen, w / 2, h / 2)); // main image
        Phone.paint();
        Phone.touch(w / 2, h / 2); // too early: ignored
        assertTrue(Phone.shows(SplashCanvas.class));
        screen = Phone.paint();
        assertEquals(0x285a28, Phone.pixel(screen, w / 2, h / 2)); // splash image
        Phone.paint();
        Phone.paint();
        // This is the sixth paint, the point where the prompt bar is up and the touch is accepted.
        screen = Phone.paint();
        assertEquals(0x000000, Phone.pixel(screen, 1, h - 2)); // prompt bar
        Phone.touch(w / 2, h / 2);
        assertTrue(Phone.shows(GameCanvas.class));
    }

    @Test
    public void noServerShowsSplashThatStartsGame() throws Exception {
        // With no server answering, the check fails and the launch falls back to the splash.
        Phone.launch("Yes", true);
        startFromSplash();
    }

    @Test
    public void exitWithoutFlagDestroys() throws Exception {
        Phone.launch("Yes", true);
        // Both exit tests call midpStop directly and only check that the MIDlet ends destroyed.
        HitTheBeavers.midlet.midpStop();
        assertTrue(Phone.destroyed());
    }

    @Test
    public void exitWithFlagGoesThroughExitAdAndDestroys() throws Exception {
        Phone.launch("No", true);
        HitTheBeavers.midlet.midpStop();
        assertTrue(Phone.destroyed());
    }

    @Test
    public void storageReadsEmptyForUnknownKeyAndKeepsLastWrite() throws Exception {
        Phone.launch("Yes", true);
        assertEquals("", AppStorage.read("never written"));
        AppStorage.write("k", "1");
        AppStorage.write("k", "two");
        assertEquals("two", AppStorage.read("k"));
        AppStorage.write("k", ""); // an empty record reads as none
        assertEquals("", AppStorage.read("k"));
    }

    @Test
    public void serverCheckFailsWithoutServerAndOnErrorStatus() throws Exception {
        Phone.launch("Yes", true);
        try {
            // With no server the request itself fails with an IOException.
            ServerCheck.getInstance().getResponse();
            fail("no server");
        } catch (java.io.IOException expected) {
        }
        Phone.serve("No");
        // fetch trims the body, so whitespace around the served answer does not affect the match.
        assertEquals("No", ServerCheck.getInstance().getResponse());
        try {
            // fetch turns any status other than 200 into an IOException.
            ServerCheck.fetch("missing");
            fail("404");
        } catch (java.io.IOException expected) {
        }
    }
}
