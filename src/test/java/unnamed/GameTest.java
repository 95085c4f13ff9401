/*
 * Game tests cover play and level completion on the live canvas, the level selector's key and
 * pointer movement, and GifDecoder. The GIF tests decode GIF89a streams that the gif helper writes
 * byte by byte: a four-entry colour table, then for every frame a graphic control extension, an
 * image descriptor and LZW data that encodes each pixel as a literal. Decoded images are compared
 * through pixels, which masks off the alpha byte so only RGB counts. Play is driven by calling
 * update by hand between key presses and paints.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.dortavex.template.AppStorage;
import com.dortavex.template.LevelSelector;
import com.dortavex.template.MenuCanvas;
import com.dortavex.template.Phone;

public class GameTest {

    private GameCanvas game;

    /** Launches without a server and starts the game from the splash. */
    private void launchToLevelSelection() throws Exception {
        // Without a server the launch lands on the splash; six paints bring up its prompt, and -5
        // opens the game canvas at the level selector.
        Phone.launch("Yes", true);
        for (int i = 0; i < 6; i++) {
            Phone.paint();
        }
        Phone.key(-5);
        assertTrue(Phone.shows(GameCanvas.class));
        game = (GameCanvas) Phone.current();
        assertEquals(0, GameCanvas.gameState);
        Phone.paint();
    }

    private int score() throws Exception {
        // score is null until the first play tick creates the counter.
        return ((Counter) Phone.field(game, "score")).value;
    }

    @Test
    public void jumpingOntoBeaversCompletesLevelAndUnlocksNext() throws Exception {
        launchToLevelSelection();
        // -5 on the selector's first entry starts level 1 and sets gameState to 7.
        Phone.key(-5);
        assertEquals(7, GameCanvas.gameState);
        boolean blastSeen = false;
        // Each round sends -1, runs one tick and paints, until five air hits end the level and
        // gameState drops back to 0; 3000 rounds bound the wait.
        for (int i = 0; i < 3000 && GameCanvas.gameState == 7; i++) {
            Phone.key(-1);
            game.update();
            // Checked straight after the tick, since a paint can drop the blast before the next
            // round.
            blastSeen |= Phone.field(game, "blast") != null;
            Phone.paint();
        }
        assertTrue(blastSeen);
        assertEquals(0, GameCanvas.gameState);
        // With empty storage the unlocked count is read as 1, so completion stores 2 and builds a
        // selector with 2.
        assertEquals("2", AppStorage.read("levelun"));
        assertEquals(2, Phone.field(Phone.field(game, "levelSelector"), "unlockedLevels"));
        Phone.paint();
        // On the selector -7 leaves for the main menu.
        Phone.key(-7);
        assertTrue(Phone.shows(MenuCanvas.class));
    }

    @Test
    public void beaverMetOnGroundHitsRunnerAndBackLeavesPlay() throws Exception {
        launchToLevelSelection();
        Phone.key(-5);
        // The first tick creates the runner, so the field is read only after it.
        game.update();
        PlayerPlane runner = (PlayerPlane) Phone.field(game, "runner");
        // Ticks until the beaver has just been sent back to the right edge while the runner is in
        // its hit state, which only a meeting on the ground brings about.
        while (((Integer) Phone.field(game, "beaverX")).intValue() < game.getWidth()
                || !((Boolean) Phone.field(runner, "hitting")).booleanValue()) {
            game.update();
        }
        assertEquals(0, score());
        Phone.touch(game.getWidth() - 1, 1); // right half jumps
        // The jump from the right-half tap must put the runner into its entering state.
        assertTrue(((Boolean) Phone.field(runner, "entering")).booleanValue());
        Phone.key(-7);
        assertEquals(0, GameCanvas.gameState);
        // Leaving play with -7 stores no progress, so "levelun" is still empty.
        assertEquals("", AppStorage.read("levelun"));
    }

    @Test
    public void levelSelectorMovesByKeysAndStartsOnlyUnlockedLevels() throws Exception {
        launchToLevelSelection();
        // Three levels are unlocked through storage, which the selector's constructor reads, as
        // the NumberFormatException at the end shows.
        AppStorage.write("levelun", "3");
        LevelSelector levels = new LevelSelector(game.getWidth(), game.getHeight(), 1);
        // The asserts fit 15 levels where left and right step by 1 and up and down by 4, all
        // wrapping modulo 15: 0 - 1 + 15 = 14, 11 + 4 = 15 wraps to 0, and 2 - 4 + 15 = 13.
        levels.handleKeyPress(-4);
        assertEquals(1, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-2);
        assertEquals(5, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-1);
        assertEquals(1, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-3);
        assertEquals(0, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-3); // left of the first level wraps to the last
        assertEquals(14, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-3);
        levels.handleKeyPress(-3);
        levels.handleKeyPress(-3);
        levels.handleKeyPress(-2); // down from the twelfth level wraps to the first
        assertEquals(0, Phone.field(levels, "selectedLevel"));
        levels.handleKeyPress(-4);
        levels.handleKeyPress(-4);
        levels.handleKeyPress(-1); // up from the top row wraps to the fourteenth
        assertEquals(13, Phone.field(levels, "selectedLevel"));
        // Index 13 is level 14, above the three unlocked, so -5 does not start play.
        levels.handleKeyPress(-5);
        assertEquals(0, GameCanvas.gameState);

        int gapX = ((Integer) Phone.field(levels, "gapX")).intValue();
        int iconSize = ((Integer) Phone.field(levels, "iconSize")).intValue();
        int startY = ((Integer) Phone.field(levels, "startY")).intValue();
        // Each tap lands 1 px inside the top-left corner of a first-row icon, whose column c
        // starts at gapX + c * (iconSize + gapX) and whose row starts at startY.
        levels.handlePointerPress(gapX + 3 * (iconSize + gapX) + 1, startY + 1); // level 4, locked
        assertEquals(0, GameCanvas.gameState);
        // Tapping an unlocked icon both selects it and starts play.
        levels.handlePointerPress(gapX + 2 * (iconSize + gapX) + 1, startY + 1); // level 3
        assertEquals(2, Phone.field(levels, "selectedLevel"));
        assertEquals(7, GameCanvas.gameState);

        AppStorage.write("levelun", "x");
        try {
            new LevelSelector(game.getWidth(), game.getHeight(), 1);
            fail("non-numeric progress");
        } catch (NumberFormatException expected) {
        }
    }

    // --- GifDecoder, on GIFs written here with a four-colour table: red, green, blue, white ---

    /**
     * A GIF of w x h with background index 3; each frame is {x, y, width, height, delay,
     * disposal, interlaced, transparent index or -1, pixel indexes...}.
     */
    private static byte[] gif(int w, int h, int[][] frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Signature and logical screen size, then 0x81: a global colour table of 2^(1 + 1) = 4
        // entries, followed by background index 3 and a zero aspect byte.
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        shorts(out, new int[] { w, h });
        out.write(0x81); out.write(3); out.write(0);
        int[] colours = { 0xff0000, 0x00ff00, 0x0000ff, 0xffffff };
        for (int i = 0; i < colours.length; i++) {
            // Three bytes per entry, red, green then blue.
            out.write(colours[i] >> 16); out.write(colours[i] >> 8 & 0xff); out.write(colours[i] & 0xff);
        }
        for (int f = 0; f < frames.length; f++) {
            int[] frame = frames[f];
            // Graphic control extension with a 4-byte body: disposal method in bits 2 to 4 and the
            // transparency flag in bit 0, a delay in hundredths of a second, the transparent index
            // (0 when unused) and a terminator.
            out.write(0x21); out.write(0xf9); out.write(4);
            out.write(frame[5] << 2 | (frame[7] >= 0 ? 1 : 0));
            shorts(out, new int[] { frame[4] });
            out.write(Math.max(frame[7], 0)); out.write(0);
            // Image descriptor: position, size, then a packed byte where 0x40 marks the frame as
            // interlaced.
            out.write(0x2c);
            shorts(out, new int[] { frame[0], frame[1], frame[2], frame[3] });
            out.write(frame[6] == 1 ? 0x40 : 0);
            // Minimum code size 2 for four colours, which makes 4 the clear code, 5 the end code
            // and the first codes 3 bits wide.
            out.write(2);
            // every pixel as a literal after a clear code (4), then the end code (5): 3-bit codes
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int acc = 0, bits = 0;
            // Codes are packed least significant bit first, and the extra pass at p ==
            // frame.length writes only the end code. The clear before each literal keeps the table
            // empty, so widths never grow past 3 bits: frame pixels 0, 1 give codes 4, 0, 4, 1, 5,
            // 15 bits written as the bytes 4 and 83.
            for (int p = 8; p <= frame.length; p++) {
                int[] codes = p < frame.length ? new int[] { 4, frame[p] } : new int[] { 5 };
                for (int c = 0; c < codes.length; c++) {
                    acc |= codes[c] << bits;
                    bits += 3;
                    for (; bits >= 8; bits -= 8, acc >>= 8) {
                        data.write(acc & 0xff);
                    }
                }
            }
            // The last partial byte carries the remaining high bits.
            if (bits > 0) {
                data.write(acc);
            }
            blocks(out, data.toByteArray());
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    /** Writes bytes as data sub-blocks and their terminator. */
    private static void blocks(ByteArrayOutputStream out, byte[] bytes) {
        // Sub-blocks hold at most 255 bytes, each after its length byte; a zero-length block ends
        // the data.
        for (int i = 0; i < bytes.length; i += 255) {
            int n = Math.min(255, bytes.length - i);
            out.write(n);
            out.write(bytes, i, n);
        }
        out.write(0);
    }

    private static void shorts(ByteArrayOutputStream out, int[] values) {
        for (int i = 0; i < values.length; i++) {
            // Every 16-bit field is written little-endian.
            out.write(values[i] & 0xff);
            out.write(values[i] >> 8);
        }
    }

    private static GifDecoder decoded(byte[] gif, int expectedStatus) {
        GifDecoder decoder = new GifDecoder();
        // decode returns a status, 0 when the whole stream was read.
        assertEquals(expectedStatus, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif))));
        return decoder;
    }

    private static int[] pixels(Image image) {
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xffffff;
        }
        return rgb;
    }

    @Test
    public void gifFramesKeepDelaysAndCompositeOverThePreviousFrame() throws Exception {
        Phone.launch("Yes", true);
        GifDecoder decoder = decoded(gif(2, 1, new int[][] {
                { 0, 0, 2, 1, 10, 1, 0, -1, 0, 1 },
                { 1, 0, 1, 1, 20, 1, 0, -1, 2 } }), 0);
        assertEquals(2, decoder.getFrameCount());
        // Delays are written in hundredths and read back in milliseconds, 10 becoming 100; an
        // index past the last frame gives -1.
        assertEquals(100, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        assertEquals(-1, decoder.getDelay(2));
        assertArrayEquals(new int[] { 0xff0000, 0x00ff00 }, pixels(decoder.getFirstImage()));
        assertArrayEquals(new int[] { 0xff0000, 0x0000ff }, pixels(decoder.getImage(1)));
        // the same decoder on a new GIF starts from a blank canvas: its transparent pixel is white
        assertEquals(0, decoder.decode(new DataInputStream(new ByteArrayInputStream(gif(2, 1,
                new int[][] { { 0, 0, 2, 1, 10, 1, 0, 2, 2, 0 } })))));
        assertArrayEquals(new int[] { 0xffffff, 0xff0000 }, pixels(decoder.getFirstImage()));
    }

    @Test
    public void gifDisposalToBackgroundAndTransparency() throws Exception {
        Phone.launch("Yes", true);
        GifDecoder decoder = decoded(gif(2, 1, new int[][] {
                { 0, 0, 2, 1, 10, 2, 0, -1, 0, 0 },
                { 0, 0, 1, 1, 10, 1, 0, -1, 1 },
                { 0, 0, 2, 1, 10, 1, 0, 2, 2, 0 } }), 0);
        assertArrayEquals(new int[] { 0x00ff00, 0xffffff }, pixels(decoder.getImage(1)));
        assertArrayEquals(new int[] { 0x00ff00, 0xff0000 }, pixels(decoder.getImage(2)));
    }

    @Test
    public void gifKeepsDecodingOnceItsCodeTableIsFull() throws Exception {
        Phone.launch("Yes", true);
        // a clear code, 4091 red pixels whose codes fill the table up to slot 4095, 69 green
        // pixels, the end code; codes widen from 3 to 12 bits as the table grows
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // available starts at 6, the first slot after clear 4 and end 5. The literal right after
        // the clear adds no entry and each later code adds one, so by i = 4091 slots up to 4095
        // are used; the width grows by a bit each time available reaches a power of two.
        int acc = 0, bits = 0, size = 3, available = 6;
        for (int i = 0; i < 4162; i++) {
            // i = 0 is the clear, i = 1 to 4091 the 4091 red literals, i = 4092 to 4160 the 69
            // green ones and i = 4161 the end code.
            acc |= (i == 0 ? 4 : i == 4161 ? 5 : i <= 4091 ? 0 : 1) << bits;
            for (bits += size; bits >= 8; bits -= 8, acc >>= 8) {
                data.write(acc & 0xff);
            }
            // The second test keeps the width at 12 bits when available reaches 4096, where a full
            // table takes no more entries.
            if (i > 1 && available < 4096 && (++available & (1 << size) - 1) == 0 && available < 4096) {
                size++;
            }
        }
        data.write(acc);
        // 64 x 65 = 4160 pixels, exactly the 4091 red and 69 green literals.
        byte[] head = gif(64, 65, new int[][] { { 0, 0, 64, 65, 0, 1, 0, -1 } });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The four bytes dropped are the frame's one-byte sub-block with its length, the block
        // terminator and the trailer; the hand-built data and a new trailer take their place.
        out.write(head, 0, head.length - 4); // up to the frame's code size
        blocks(out, data.toByteArray());
        out.write(0x3b);
        int[] rgb = pixels(decoded(out.toByteArray(), 0).getFirstImage());
        // 4090 is the last red pixel and 4091 the first green one, decoded after the table filled;
        // 4159 is the last pixel of the frame.
        assertEquals(0xff0000, rgb[4090]);
        assertEquals(0x00ff00, rgb[4091]);
        assertEquals(0x00ff00, rgb[4159]);
    }

    @Test
    public void gifInterlacedRowsLandInPassOrder() throws Exception {
        Phone.launch("Yes", true);
        // rows arrive as 0, 4, 2, 1, 3
        GifDecoder decoder = decoded(gif(1, 5, new int[][] {
                { 0, 0, 1, 5, 0, 1, 1, -1, 0, 1, 2, 3, 0 } }), 0);
        // Pixels 0, 1, 2, 3, 0 go to rows 0, 4, 2, 1, 3, giving red, white, blue, red, green from
        // the top.
        assertArrayEquals(new int[] { 0xff0000, 0xffffff, 0x0000ff, 0xff0000, 0x00ff00 },
                pixels(decoder.getFirstImage()));
        // three rows: pass 2 is empty, so they arrive as 0, 2, 1
        assertArrayEquals(new int[] { 0xff0000, 0x0000ff, 0x00ff00 }, pixels(decoded(gif(1, 3,
                new int[][] { { 0, 0, 1, 3, 0, 1, 1, -1, 0, 1, 2 } }), 0).getFirstImage()));
    }

    @Test
    public void gifTruncatedStreamKeepsEarlierFramesAndNullStreamFails() throws Exception {
        Phone.launch("Yes", true);
        byte[] whole = gif(2, 1, new int[][] {
                { 0, 0, 2, 1, 10, 1, 0, -1, 0, 1 },
                { 0, 0, 2, 1, 10, 1, 0, -1, 2, 3 } });
        // Dropping four bytes removes the second frame's two data bytes, its block terminator and
        // the trailer, leaving only its sub-block length of 2; the decoder then reports status 1
        // and keeps the first frame.
        byte[] cut = new byte[whole.length - 4];
        System.arraycopy(whole, 0, cut, 0, cut.length);
        assertEquals(1, decoded(cut, 1).getFrameCount());
        // A null stream gives status 2.
        assertEquals(2, new GifDecoder().decode(null));
    }
}
