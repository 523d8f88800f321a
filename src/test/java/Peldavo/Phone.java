package Peldavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The host for tests: MicroEmulator with no window, a 240x320 screen and the record store in
 * memory, running Peldavo.Mid from the classes under test. Keys go in as the host sends them.
 */
final class Phone implements EmulatorContext {

    /**
     * These are the negative key codes of MicroEmulator's default device.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** GameCanvas states. */
    static final int INTRO = 1, SPLASH = 2, MENU = 3, TRANSITION = 4, GAME = 5, GAMEOVER = 6;

    /** The address the MIDlet last asked the platform to open. */
    String requestedUrl;

    private final DisplayComponent displayComponent = new NoUiDisplayComponent();
    private final InputMethod inputMethod = new J2SEInputMethod();
    private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
    private final FontManager fontManager = new J2SEFontManager();
    private final Common emulator = new Common(this);

    /** Sets up the host; jadLines are added to the application properties. */
    Phone(String jadLines) throws Exception {
        // A temporary JAD lets each test add properties; GMG-URL is the address AboutTest expects.
        File jad = File.createTempFile("peldavo", ".jad");
        jad.deleteOnExit();
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("MIDlet-1: Peldavo, , Peldavo.Mid\nMIDlet-Name: Peldavo\nMIDlet-Vendor: Peldavo\n"
                + "MIDlet-Version: 1.0.0\nGMG-URL: http://localhost/\n" + jadLines).getBytes("UTF-8"));
        out.close();
        // "memory" keeps the record store off disk. The system class loader finds Peldavo.Mid on
        // the test class path. 240 by 320 fixes the screen size that the pixel checks assume.
        String[] words = { "--rms", "memory", "--usesystemclassloader", "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "Peldavo.Mid" };
        List args = new ArrayList();
        for (int i = 0; i < words.length; i++) {
            args.add(words[i]);
        }
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    /** Leaves record 1 of "DF" as an earlier run of the game would have saved it. */
    Phone saved(boolean languageChosen, int coins, int language, int best) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBoolean(languageChosen);
        out.writeInt(coins);
        out.writeInt(language);
        out.writeInt(best);
        RecordStore store = RecordStore.openRecordStore("DF", true);
        // On an empty store this is record 1, the one record() reads.
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        return this;
    }

    /** Record 1 of "DF": languageChosen (1 or 0), coins, language, best score. */
    static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("DF", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The fields are read back in the order saved writes them.
        return new int[] { in.readBoolean() ? 1 : 0, in.readInt(), in.readInt(), in.readInt() };
    }

    /** Starts the MIDlet and waits for its canvas. */
    Phone launch() throws Exception {
        emulator.initMIDlet(true);
        long end = System.currentTimeMillis() + 5000;
        // This polls for up to 5 s; on timeout it returns anyway and the next wait fails.
        while (!(display().getCurrent() instanceof GameCanvas) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return this;
    }

    /** Starts the MIDlet and waits until it asks for a language or for sound. */
    Phone start() throws Exception {
        return launch().waitFor("state", INTRO, 8000).ready();
    }

    /** From the start: picks the language when asked, answers the sound question, skips the splash. */
    Phone toMenu(int language, boolean sound) throws Exception {
        // The language picker only shows on a first start.
        if (!GameCanvas.languageChosen) {
            for (int i = 0; i < language; i++) {
                key(RIGHT);
            }
            key(FIRE).ready();
        }
        // FIRE answers yes; RIGHT then FIRE answers no.
        key(sound ? FIRE : RIGHT);
        if (!sound) {
            key(FIRE);
        }
        waitFor("state", SPLASH, 2000);
        ready().key(FIRE).waitFor("state", MENU, 2000);
        return ready();
    }

    /** From the main menu: plays, and waits for the run to start. */
    Phone play() throws Exception {
        key(FIRE).waitFor("state", GAME, 6000);
        return ready();
    }

    /**
     * With 1500 coins, opens shop page 0 (skins) or 1 (worlds): item 2, at 2000 coins, stays
     * locked; item 1, at 1000, is bought and chosen. Then leaves the shop and plays.
     */
    Phone buyInShop(int page, String unlockedField, int itemColour) throws Exception {
        // RIGHT moves the cursor from Play to the shop button.
        key(RIGHT).key(FIRE).ready();
        if (page == 1) {
            key(RIGHT);
        }
        key(FIRE).ready();
        // The two shop pages are menuState 9 and 10.
        Assert.assertEquals(9 + page, number("menuState"));

        key(RIGHT).key(RIGHT).key(FIRE).ready();
        int[] unlocked = (int[]) field(unlockedField);
        Assert.assertEquals("2000 coins: stays locked", 0, unlocked[2]);
        Assert.assertEquals(1500, number("coins"));
        Assert.assertEquals("lock", 0x888888, pixel(120, 160));

        key(LEFT).key(FIRE).ready();
        Assert.assertEquals(1, unlocked[1]);
        Assert.assertEquals(500, number("coins"));
        Assert.assertEquals("no lock on the bought item", itemColour, pixel(120, 160));
        // Two backs leave the shop page and then the shop; LEFT puts the cursor back on Play.
        return key(RIGHT_SOFT).ready().key(RIGHT_SOFT).ready().key(LEFT).play();
    }

    GameCanvas canvas() {
        return (GameCanvas) display().getCurrent();
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key and waits until the host has handled both. */
    Phone key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        return settle();
    }

    /**
     * press and release keep a key down across several frames, as HelpTest needs.
     */
    Phone press(int code) throws Exception {
        display().keyPressed(code);
        return settle();
    }

    Phone release(int code) throws Exception {
        display().keyReleased(code);
        return settle();
    }

    /** Waits until the host's event thread has handled what was sent before. */
    private Phone settle() throws Exception {
        // callSerially runs after the events queued before it, so run marks them as handled. The
        // array is a mutable flag that also serves as the lock.
        final boolean[] done = new boolean[1];
        display().getDisplay().callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    done[0] = true;
                    done.notify();
                }
            }
        });
        synchronized (done) {
            // Checking done first avoids waiting when run has already notified; the wait is
            // bounded at 3 s.
            if (!done[0]) {
                done.wait(3000);
            }
        }
        return this;
    }

    /** Waits until the screen's resources are loaded and it has been painted. */
    Phone ready() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        // This waits at most 5 s for loading, then 250 ms for a paint.
        while (ImageBank.loadPending && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(250);
        return this;
    }

    /** Waits until a GameCanvas field holds value. */
    Phone waitFor(String name, int value, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (number(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " is " + number(name) + ", not " + value);
            }
            Thread.sleep(10);
        }
        return this;
    }

    /** The colour of a pixel of the screen the host painted last. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        displayComponent.getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** A GameCanvas field that neither the screen nor the record store shows. */
    Object field(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        // Static fields are read with a null target, instance fields from the current canvas.
        return f.get(Modifier.isStatic(f.getModifiers()) ? null : canvas());
    }

    int number(String name) throws Exception {
        return ((Number) field(name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(Modifier.isStatic(f.getModifiers()) ? null : canvas(), value);
    }

    /** Calls a private GameCanvas method. */
    Object call(String name, Class[] types, Object[] args) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(canvas(), args);
    }

    public DisplayComponent getDisplayComponent() {
        return displayComponent;
    }

    public InputMethod getDeviceInputMethod() {
        return inputMethod;
    }

    public DeviceDisplay getDeviceDisplay() {
        return deviceDisplay;
    }

    public FontManager getDeviceFontManager() {
        return fontManager;
    }

    /**
     * Resources come from the MIDlet's own class loader.
     */
    public java.io.InputStream getResourceAsStream(String name) {
        return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
    }

    public boolean platformRequest(String url) {
        requestedUrl = url;
        // Returning false tells the MIDlet it need not exit for the request to go ahead.
        return false;
    }
}
