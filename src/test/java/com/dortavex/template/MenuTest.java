/*
 * Menu tests launch with an approving server so the main menu appears, then walk its six items by
 * key codes and read private state by reflection: screenState for the open screen, selectedItem,
 * the score loader and the scroll text's lines. What the app prints, such as its iOpenUrl lines,
 * is captured to see which page would open. The rating tests drive the stored "RatedTime" counter
 * and "Rated" flag through key -6 and the rating prompt's commands. Each launchToMenu clears
 * storage, so every check starts from an empty phone.
 */
package com.dortavex.template;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.RatingPrompt;
import unnamed.ScoreLoader;

public class MenuTest {

    private MenuCanvas menu;

    @After
    public void tearDown() {
        Phone.stopServer();
    }

    /** Launches to the main menu, the game's server approving with scores to serve. */
    private void launchToMenu() throws Exception {
        // The server starts before the launch so the approval check finds it, and it also serves
        // the high scores.
        Phone.serve("Yes");
        Phone.launch("Yes", true);
        assertTrue(Phone.shows(MenuCanvas.class));
        menu = (MenuCanvas) Phone.current();
        Phone.paint();
    }

    private int state() throws Exception {
        // screenState comes back boxed, hence the Integer cast.
        return ((Integer) Phone.field(menu, "screenState")).intValue();
    }

    /** Moves down to item, selects it and paints through the transition. */
    private void open(int item) throws Exception {
        for (int i = 0; i < item; i++) {
            Phone.key(-2);
        }
        Phone.key(-5);
        // The loop gives up after ten paints, so a transition that never ends fails the next
        // assert instead of hanging the test.
        for (int i = 0; i < 10 && state() == 5; i++) {
            Phone.paint();
        }
    }

    /** Runs body and returns what it printed. */
    private static String printed(Runnable body) {
        // Swaps System.out for an autoflushing stream and restores it in finally, so a failing
        // body still leaves output going to the console.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void upAndDownMoveThroughAllSixItems() throws Exception {
        launchToMenu();
        // Seven presses pass each end by one, so the selection must stop at the first and last
        // items rather than wrap.
        for (int i = 0; i < 7; i++) {
            Phone.key(-2);
        }
        assertEquals(5, Phone.field(menu, "selectedItem"));
        for (int i = 0; i < 7; i++) {
            Phone.key(-1);
        }
        assertEquals(0, Phone.field(menu, "selectedItem"));
    }

    @Test
    public void playGameShowsGameCanvas() throws Exception {
        launchToMenu();
        open(0);
        assertTrue(Phone.shows(GameCanvas.class));
    }

    @Test
    public void helpShowsLinesAndBackReturns() throws Exception {
        launchToMenu();
        open(1);
        assertEquals(1, state());
        assertEquals(0x808080, Phone.pixel(Phone.paint(), 1, menu.getHeight() / 2));
        // -7 leaves Help for the menu list, screenState 0.
        Phone.key(-7);
        assertEquals(0, state());
    }

    @Test
    public void controlsWrapsTheControlsText() throws Exception {
        launchToMenu();
        open(2);
        assertEquals(2, state());
        // lines is read from the canvas's private scrollText object, one reflection step inside
        // the other.
        String[] lines = (String[]) Phone.field(Phone.field(menu, "scrollText"), "lines");
        assertEquals("Control", lines[0]);
        assertTrue(lines.length > 3);
        Phone.paint();
    }

    @Test
    public void aboutOpensPrivacyPolicyByOptionOneOrTouchAndBackImageReturns() throws Exception {
        launchToMenu();
        open(3);
        assertEquals(3, state());
        // -1 moves to the option that -5 then chooses; the output must show the privacy policy URL
        // being opened.
        Phone.key(-1);
        String out = printed(() -> Phone.key(-5));
        assertTrue(out, out.contains("iOpenUrl " + AppStrings.privacyPolicyUrl));
        int w = menu.getWidth(), h = menu.getHeight();
        int fontHeight = ((javax.microedition.lcdui.Font) Phone.field(menu, "font")).getHeight();
        // The +1 puts the tap one pixel inside the image whose top the layout places at h / 2 + 2
        // * fontHeight + 20.
        out = printed(() -> Phone.touch(w / 2, h / 2 + 2 * fontHeight + 20 + 1)); // the image's top

        assertTrue(out, out.contains("iOpenUrl " + AppStrings.privacyPolicyUrl));
        // A tap in the bottom-right corner goes back to the menu list.
        Phone.touch(w - 2, h - 2);
        assertEquals(0, state());
    }

    @Test
    public void highScoresShowsTheServersFiveRows() throws Exception {
        launchToMenu();
        open(4);
        assertEquals(4, state());
        ScoreLoader scores = (ScoreLoader) Phone.field(menu, "scoreLoader");
        // The loader fills rows in order on its own thread, so a nonzero fifth score means all
        // five are in; the wait ends after 40 polls of 50 ms, two seconds.
        for (int i = 0; i < 40 && scores.scores[4] == 0; i++) {
            Thread.sleep(50);
        }
        assertEquals("Ann", scores.names[0]);
        assertEquals(950, scores.scores[0]);
        assertEquals("Eve", scores.names[4]);
        Phone.paint();
    }

    @Test
    public void highScoresWithoutServerPaintsEmptyRows() throws Exception {
        launchToMenu();
        // The server stops after the menu is reached, so only the score fetch fails; the loader
        // catches that and leaves its default empty rows.
        Phone.stopServer();
        open(4);
        ScoreLoader scores = (ScoreLoader) Phone.field(menu, "scoreLoader");
        // A fixed wait, since the failed load changes no field that could be polled.
        Thread.sleep(300);
        assertEquals("", scores.names[0]);
        assertEquals(0, scores.scores[0]);
        Phone.paint();
    }

    @Test
    public void firstRatingCheckShowsPromptThroughRateApp() throws Exception {
        launchToMenu();
        open(5);
        // Opening the sixth item counts as the first rating check: the counter becomes "1" and the
        // prompt shows.
        assertEquals("1", AppStorage.read("RatedTime"));
        assertTrue(Phone.shows(RatingPrompt.class));
    }

    @Test
    public void everyThirdCheckPromptsOthersExit() throws Exception {
        launchToMenu();
        // Count 4 prompts like count 1, while count 5 exits, which fits the every-third pattern in
        // the test's name.
        AppStorage.write("RatedTime", "3");
        Phone.key(-6);
        assertEquals("4", AppStorage.read("RatedTime"));
        assertTrue(Phone.shows(RatingPrompt.class));

        // The relaunch clears storage, and the counter is written again before the key.
        launchToMenu();
        AppStorage.write("RatedTime", "4");
        Phone.key(-6);
        assertEquals("5", AppStorage.read("RatedTime"));
        assertTrue(Phone.destroyed());
    }

    @Test
    public void ratedAppExitsAndNonNumericCounterDoesNothing() throws Exception {
        launchToMenu();
        // A non-numeric counter is left as it is, and the app neither prompts nor exits.
        AppStorage.write("RatedTime", "x");
        Phone.key(-6);
        assertEquals("x", AppStorage.read("RatedTime"));
        assertFalse(Phone.destroyed());

        // Once "Rated" is "Yes", -6 exits without touching the counter.
        AppStorage.write("Rated", "Yes");
        Phone.key(-6);
        assertEquals("x", AppStorage.read("RatedTime"));
        assertTrue(Phone.destroyed());
    }

    @Test
    public void ratePromptRateStoresRatedAndLaterOnlyExits() throws Exception {
        launchToMenu();
        Phone.key(-6);
        assertTrue(Phone.shows(RatingPrompt.class));
        RatingPrompt prompt = (RatingPrompt) Phone.current();
        // The Command objects are read by reflection because commandAction compares them with ==,
        // so only the prompt's own instances take the Rate branch.
        Command rate = (Command) Phone.field(prompt, "rateCommand");
        String out = printed(() -> prompt.commandAction(rate, prompt));
        assertEquals("Yes", AppStorage.read("Rated"));
        // Rate passes an empty string to iOpenUrl, yet the printed line must carry the store page
        // address.
        assertTrue(out, out.contains("iOpenUrl http://store.example/"));
        assertTrue(Phone.destroyed());

        // The relaunch clears storage, so an empty "Rated" afterwards shows that Later stored
        // nothing.
        launchToMenu();
        Phone.key(-6);
        assertTrue(Phone.shows(RatingPrompt.class));
        RatingPrompt later = (RatingPrompt) Phone.current();
        later.commandAction((Command) Phone.field(later, "laterCommand"), later);
        assertEquals("", AppStorage.read("Rated"));
        assertTrue(Phone.destroyed());
    }

    @Test
    public void scrollTextBreaksAtWidthAndAtHash() throws Exception {
        Phone.launch("Yes", true);
        ScrollText text = new ScrollText();
        // At width 1000 these strings fit on one line, so only the # marker breaks them, and the
        // marker itself appears in neither line.
        text.setSize(1000, 100);
        text.setText("one # two three");
        assertArrayEquals(new String[] { "one", "two three" }, (String[]) Phone.field(text, "lines"));
        text.setText("ab c # d"); // a marker after the line's second word, near the end
        assertArrayEquals(new String[] { "ab c", "d" }, (String[]) Phone.field(text, "lines"));
        text.setText("");
        // Empty text has no lines and so no height.
        assertEquals(0, text.getContentHeight());
        // At width 10 no two words fit together, so each word gets its own line even when it is
        // wider than 10 on its own.
        text.setSize(10, 100);
        text.setText("one two three");
        assertArrayEquals(new String[] { "one", "two", "three" }, (String[]) Phone.field(text, "lines"));
    }
}
