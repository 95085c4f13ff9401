package com.dortavex.template;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

/**
 * Launches HitTheBeavers in-process under MicroEmulator's Headless host, as a phone would, and
 * presses its keys.
 */
public final class Phone {

    public static final int PORT = 18081;

    private static HttpServer server;

    /** Starts the game's server stand-in answering the approval check with answer. */
    public static void serve(String answer) throws IOException {
        stopServer();
        server = GameServer.start(PORT, answer, new File("stubs/scores.txt"));
    }

    public static void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * Launches the MIDlet with the JAD's IOF set to iof (none when null); clearStorage starts with
     * an empty phone.
     */
    public static HitTheBeavers launch(String iof, boolean clearStorage) throws Exception {
        if (clearStorage) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        File jad = File.createTempFile("htb", ".jad");
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Hit The Beavers\nMIDlet-Vendor: Dortavex\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-1: Hit The Beavers, , com.dortavex.template.HitTheBeavers\n"
                + "SMID: 1001\nSTATS: test\n" + (iof == null ? "" : "IOF: " + iof + "\n") + "ZID: 0\nIA-X-appID: 0\n"
                + "WWWD: http://127.0.0.1:" + PORT + "/\n");
        out.close();
        HitTheBeavers.midlet = null;
        Headless.main(new String[] { "--rms", "file", "--propertiesjad", jad.getPath(),
                "--appclassloader", "system", HitTheBeavers.class.getName() });
        for (int i = 0; i < 100 && (HitTheBeavers.midlet == null || current() == null); i++) {
            Thread.sleep(50);
        }
        return HitTheBeavers.midlet;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(HitTheBeavers.midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return HitTheBeavers.display.getCurrent();
    }

    /** Waits up to two seconds for a screen of the given class to be current. */
    public static boolean shows(Class screen) throws InterruptedException {
        for (int i = 0; i < 40 && !screen.isInstance(current()); i++) {
            Thread.sleep(50);
        }
        return screen.isInstance(current());
    }

    public static void key(int code) {
        display().keyPressed(code);
        settle();
    }

    public static void touch(int x, int y) {
        display().pointerPressed(x, y);
        settle();
    }

    /** Waits until the host's event queue has handled what came before. */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        HitTheBeavers.display.callSerially(done::countDown);
        try {
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Paints the current screen into an image, as the phone's screen refresh does. */
    public static Image paint() {
        Displayable d = current();
        Image screen = Image.createImage(d.getWidth(), d.getHeight());
        display().paint(screen.getGraphics());
        return screen;
    }

    public static int pixel(Image screen, int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** True once the MIDlet has been destroyed and the host's launcher has taken over. */
    public static boolean destroyed() {
        return !(MIDletBridge.getCurrentMIDlet() instanceof HitTheBeavers);
    }

    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
