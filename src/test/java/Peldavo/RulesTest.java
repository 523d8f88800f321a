/*
 * Calls the game's internal rules directly on one game that is booted once and shared by every
 * test. It covers block dealing from a level's bag, pruning of finished effects, row advance and
 * coin placement, the growable list, string loading and replacement, the save record, text
 * wrapping, and sprite frame timing. Fields set by one test stay set for later tests, so each test
 * sets the fields it reads before acting.
 */
package Peldavo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ImageSet;
import unnamed.ResourceLoader;
import unnamed.SpriteData;
import unnamed.SpriteView;

/** The rules that the jobs rest on, on a game waiting at the sound question. */
public class RulesTest {

    private static Phone phone;

    @BeforeClass
    public static void boot() throws Exception {
        phone = new Phone("").start().key(Phone.FIRE).ready();
    }

    private int generateBlock() throws Exception {
        // Calls the game's generateBlock by name with no arguments and unboxes the Integer it
        // returns.
        return ((Integer) phone.call("generateBlock", new Class[0], new Object[0])).intValue();
    }

    /** Starts a level's bag, as startGame does, with a fixed random sequence. */
    private void newBag(int level) throws Exception {
        phone.call("setLevel", new Class[] { byte.class }, new Object[] { new Byte((byte) level) });
        // A counter of 100 gives a bag of 100 deals. The loop below empties exactly one bag and
        // then checks that the level went up.
        phone.set("spawnCounter", new Integer(100));
        // -1 means no previous block, so the rule that 1 and 2 never meet does not bar the first
        // deal.
        phone.set("lastSpawn", new Integer(-1));
        phone.set("random", new Random(7));
    }

    @Test(timeout = 10000)
    public void generateBlockDealsTheBagOfItsLevel() throws Exception {
        newBag(0);
        int previous = -1;
        int[] dealt = new int[4];
        for (int i = 0; i < 100; i++) {
            int type = generateBlock();
            if (i == 0) {
                assertEquals("the first block is free", 0, type);
            }
            assertFalse("1 and 2 never meet", previous == 1 && type == 2 || previous == 2 && type == 1);
            assertTrue("no hard block among the first 20 of level 0", i >= 20 || type != 3);
            dealt[type]++;
            previous = type;
        }
        assertEquals("the level rises when the bag empties", 1, phone.number("level"));
        assertEquals(100, phone.number("spawnCounter"));
        // The counts add up to the 100 deals, 71 + 10 + 10 + 9. Type 0 gets the one free first
        // block plus its share of the other 99.
        assertArrayEquals("the free first block, then the level 0 row 70, 80, 90, 100", new int[] { 71, 10, 10, 9 }, dealt);

        // The last three blocks of a level 1 bag are all type 1, and a type 2 came just before.
        newBag(1);
        // The previous block was a 2, which would normally bar a 1. With ratioA at 0 and the other
        // ratios at 3, type 1 is all the bag has left.
        phone.set("lastSpawn", new Integer(2));
        phone.set("spawnCounter", new Integer(3));
        phone.set("ratioA", new Integer(0));
        phone.set("ratioB", new Integer(3));
        phone.set("ratioC", new Integer(3));
        phone.set("ratioD", new Integer(3));
        assertEquals("a bag with nothing else left still deals", 1, generateBlock());
        // One deal lowers the counter from 3 to 2.
        assertEquals(2, phone.number("spawnCounter"));
    }

    @Test
    public void drawEffectsDropsEveryFinishedAnimationAndKeepsTheRest() throws Exception {
        // The effects are drawn from the block break sprite data, so the game resources must be
        // loaded first.
        ImageBank.loadGameResources();
        phone.set("moving", Boolean.TRUE);
        GrowableList queue = (GrowableList) phone.field("effectQueue");
        Graphics g = Image.createImage(240, 320).getGraphics();
        SpriteView running = new SpriteView(ImageBank.blockBreakData);
        // Each of these two views is drawn once before it is queued, and drawEffects is then
        // expected to treat it as finished.
        for (int i = 0; i < 2; i++) {
            SpriteView done = new SpriteView(ImageBank.blockBreakData);
            done.draw(g, 0, 0, 0, 0, 0, false);
            queue.add(new AnimationState(null, done, i, 0));
        }
        // The queue order is done, done, running. Two finished entries side by side check that
        // removing one does not skip the next.
        queue.add(new AnimationState(null, running, 0, 0));
        phone.call("drawEffects", new Class[] { Graphics.class }, new Object[] { g });
        assertEquals("two finished in a row, one still running", 1, queue.size());
        assertSame(running, queue.get(0).sprite);
    }

    @Test
    public void advanceRowShiftsTheColumnAndPutsCoinsOnTheOpenSide() throws Exception {
        newBag(2);
        int[] types = new int[9];
        byte[] hits = new byte[9];
        byte[] sides = new byte[9];
        // New nine-row arrays replace the game's own, so the test can read the result of each
        // advance in place.
        phone.set("blockTypes", types);
        phone.set("blockCoins", hits);
        phone.set("blockSides", sides);
        phone.set("score", new Integer(0));
        int alternate = 0;
        for (int i = 1; i <= 60; i++) {
            int[] before = (int[]) types.clone();
            phone.call("advanceRow", new Class[0], new Object[0]);
            assertEquals("a row counts", i, phone.number("score"));
            for (int row = 1; row < 9; row++) {
                // Each row moves one index down. Index 0 is the new top row and index 8 the
                // bottom.
                assertEquals(before[row - 1], types[row]);
            }
            if (hits[0] == 0) {
                assertEquals("no coin", -1, sides[0]);
            } else if (types[0] == 1 || types[0] == 2) {
                assertEquals("type 1 left, type 2 right", types[0], sides[0]);
            } else {
                // The counter goes up only on coin rows of type 0 or 3, so their coins sit right,
                // left, right, and so on, with sides 1, 2, 1.
                assertEquals("free and hard rows alternate", alternate++ % 2 == 0 ? 1 : 2, sides[0]);
            }
        }
    }

    @Test
    public void growableListGrowsRemovesAndRefusesNull() {
        GrowableList list = new GrowableList();
        // 1001 entries make the list grow well beyond a handful of items before get and removeAt
        // are checked.
        AnimationState[] states = new AnimationState[1001];
        for (int i = 0; i < states.length; i++) {
            states[i] = new AnimationState(null, null, i, 0);
            list.add(states[i]);
        }
        assertEquals(1001, list.size());
        assertSame(states[1000], list.get(1000));
        // removeAt returns the removed entry and moves every later entry down one index, so entry
        // 4 now sits at index 3.
        assertSame(states[3], list.removeAt(3));
        assertEquals(1000, list.size());
        assertSame(states[4], list.get(3));
        assertSame(states[1000], list.get(999));
        try {
            list.add(null);
            fail("null added");
        } catch (IllegalArgumentException e) {
            // A rejected null leaves the size at 1000.
            assertEquals(1000, list.size());
        }
    }

    @Test
    public void loadStringsSplitsLinesAndReplaceAllReplacesEvery() throws Exception {
        Object[] path = { "Lang/rules.dat" };
        String[] lines = (String[]) phone.call("loadStrings", new Class[] { String.class }, path);
        assertArrayEquals("^ breaks, CRLF ends, a last line with no newline is left out",
                new String[] { "one\ntwo", "three", "" }, lines);
        // A resource that does not exist gives null, not an empty array.
        assertNull(phone.call("loadStrings", new Class[] { String.class }, new Object[] { "Lang/none.dat" }));

        Class[] types = { String.class, String.class, String.class };
        // Each "^" is replaced, including the two in a row: "^a^^b" becomes "--a----b".
        assertEquals("--a----b", phone.call("replaceAll", types, new Object[] { "^a^^b", "^", "--" }));
        assertEquals("", phone.call("replaceAll", types, new Object[] { "", "^", "--" }));
        // An empty search string leaves the text unchanged.
        assertEquals("a^b", phone.call("replaceAll", types, new Object[] { "a^b", "", "--" }));
    }

    @Test
    public void saveStateAndLoadStateRoundTrip() throws Exception {
        phone.set("coins", new Integer(321));
        phone.set("bestScore", new Integer(55));
        Mid.languageIndex = 4;
        // Saving twice checks that a second save rewrites the one record instead of adding
        // another.
        GameCanvas.saveState();
        GameCanvas.saveState();
        phone.set("coins", new Integer(0));
        phone.set("bestScore", new Integer(0));
        // The values are cleared before loading, so the asserts can only pass if loadState
        // restores them.
        Mid.languageIndex = 0;
        phone.call("loadState", new Class[0], new Object[0]);
        assertEquals(321, phone.number("coins"));
        assertEquals(55, phone.number("bestScore"));
        assertEquals(4, Mid.languageIndex);
        RecordStore store = RecordStore.openRecordStore("DF", false);
        assertEquals("one record, rewritten", 1, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void wrapTextBreaksAtNewlinesSpacesAndInsideLongWords() {
        ImageSet font = ImageBank.smallFont;
        Font system = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String text = "alpha beta gamma\ndelta abcdefghijklmnopqrstuvwxyz";
        // The width fits "alpha beta" exactly, so "gamma" has to wrap, and the newline ends the
        // line before "delta".
        int width = system.stringWidth("alpha beta");
        // Each entry holds a start offset and a length into the text.
        short[][] lines = font.wrapText(text.toCharArray(), width);
        String[] expected = { "alpha beta", "gamma", "delta" };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text.substring(lines[i][0], lines[i][0] + lines[i][1]));
        }
        int letters = 0;
        // The rest of the entries are the pieces of the 26-letter word. Each piece fits the width,
        // and together they hold all 26 letters.
        for (int i = 3; i < lines.length; i++) {
            assertTrue(system.substringWidth(text, lines[i][0], lines[i][1]) <= width);
            letters += lines[i][1];
        }
        assertTrue(lines.length > 4);
        assertEquals("the long word is split, not lost", 26, letters);
    }

    @Test
    public void spriteDrawsItsFramesAndAViewFinishesAfterTheLastOne() throws Exception {
        SpriteData data = new SpriteData(ResourceLoader.getInstance().load("game/Player/biker.ajo"), -1, true);
        Image image = Image.createImage(240, 320);
        Graphics g = image.getGraphics();
        // draw returns the frame it showed. In animation 1, 150 ms gives the last frame, and 250
        // ms wraps back to frame 0 because the loop flag is true.
        assertEquals("strike, first frame", 0, data.draw(g, 1, 0, 100, 100, 0, true));
        assertEquals("strike, last frame", 1, data.draw(g, 1, 150, 100, 100, 0, true));
        assertEquals("looped back", 0, data.draw(g, 1, 250, 100, 100, 0, true));
        // With the loop flag false, a time far past the end holds the last frame.
        assertEquals("stays on the last frame", 1, data.draw(g, 2, 9000, 100, 100, 0, false));

        int[] pixel = new int[1];
        image = Image.createImage(240, 320);
        // A new image starts white. With a transform of 2, the sprite's colour appears at x = 110
        // and x = 90 stays white.
        data.draw(image.getGraphics(), 0, 0, 100, 100, 2, true);
        image.getRGB(pixel, 0, 1, 110, 80, 1, 1);
        assertEquals("mirrored to the right of x", 0xcc4444, pixel[0] & 0xffffff);
        image.getRGB(pixel, 0, 1, 90, 80, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);

        SpriteView view = new SpriteView(data);
        // A view starts its clock at its first draw, here at 1000. Three frames of 200 ms end at
        // 1600, so 1599 is not yet finished.
        view.draw(g, 2, 1000, 100, 100, 0, false);
        view.draw(g, 2, 1599, 100, 100, 0, false);
        assertFalse(view.isFinished());
        view.draw(g, 2, 1600, 100, 100, 0, false);
        assertTrue("three frames of 200 ms shown", view.isFinished());
        view.reset();
        assertFalse(view.isFinished());
        // After reset, the draw at 5000 becomes the new start, so the view is not finished even
        // though the time is far past 1600.
        view.draw(g, 2, 5000, 100, 100, 0, false);
        assertFalse("the clock starts again", view.isFinished());
    }
}
