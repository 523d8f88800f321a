/*
 * Plays whole runs through the Phone harness, reading game fields by name between key presses. The
 * helpers share the phone field. type reads the bottom rows, safeSide picks the side those rows
 * leave open, and strike presses that side until the score moves. The test scores once, keeps
 * going until a coin is taken, then hits the closed side to end the run. It checks the saved
 * record, the delayed score card, a retry that runs out of energy, and the way back to the main
 * menu.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    /**
     * Set at the start of the test; every helper reads it, so none may run before that.
     */
    private Phone phone;

    /** The bottom row's type and the one above it, or -1 while the column slides. */
    private int type(int fromBottom) throws Exception {
        // The last entry is the bottom row: with nine rows, type(0) reads index 8 and type(1)
        // reads index 7.
        int[] types = (int[]) phone.field("blockTypes");
        return types[types.length - 1 - fromBottom];
    }

    /** The side key that neither the bottom row nor the next one closes, towards a coin if any. */
    private int safeSide() throws Exception {
        // A type 1 row closes the right side, so the left is open; type 2 closes the left. The
        // test ends its run by striking exactly these closed sides.
        if (type(0) == 1 || type(1) == 1) {
            return Phone.LEFT;
        }
        if (type(0) == 2 || type(1) == 2) {
            return Phone.RIGHT;
        }
        // The entry before last is the coin side of the row above the bottom, and 2 means right.
        // With no coin or a left coin, this falls back to LEFT.
        byte[] sides = (byte[]) phone.field("blockSides");
        return sides[sides.length - 2] == 2 ? Phone.RIGHT : Phone.LEFT;
    }

    /** Strikes from one side until the bottom row breaks and the column moves down. */
    private void strike(int side) throws Exception {
        // A strike counts as landed once the score differs from this snapshot.
        int score = phone.number("score");
        // There are at most three presses, each waiting up to 700 ms. The wait also stops if the
        // state leaves GAME, so a run that ends does not hang the loop.
        for (int tries = 0; tries < 3 && phone.number("score") == score; tries++) {
            phone.key(side);
            long end = System.currentTimeMillis() + 700;
            while (phone.number("score") == score && phone.number("state") == Phone.GAME
                    && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
    }

    @Test
    public void aRunScoresCollectsCoinsEndsSavesAndRetries() throws Exception {
        phone = new Phone("").start().toMenu(0, false).play();
        assertEquals(0, phone.number("score"));
        int next = type(1);
        strike(safeSide());
        assertEquals("a broken block counts its row", 1, phone.number("score"));
        assertEquals(next, type(0));

        // The assertion inside the loop makes a run that ended early fail the test instead of
        // spinning forever.
        while (phone.number("runCoins") == 0) {
            assertEquals("still playing", Phone.GAME, phone.number("state"));
            strike(safeSide());
        }
        // Waits for a row that closes one side, so the strike below can end the run for certain.
        while (type(1) != 1 && type(1) != 2) {
            strike(safeSide());
        }
        strike(type(1) == 1 ? Phone.RIGHT : Phone.LEFT);
        phone.waitFor("state", Phone.GAMEOVER, 1000);
        int score = phone.number("score");
        int runCoins = phone.number("runCoins");
        assertTrue(runCoins > 0);
        // Record slot 1 holds the coins and slot 3 holds the best score.
        assertEquals("coins and best score saved", runCoins, Phone.record()[1]);
        assertEquals(score, Phone.record()[3]);

        // A quick FIRE leaves the game over screen in place, and the card is drawn only after
        // about 900 ms.
        phone.key(Phone.FIRE);
        assertEquals("the score card waits for the fall", Phone.GAMEOVER, phone.number("state"));
        assertNotEquals("no score card yet", 0x283858, phone.pixel(120, 100));
        Thread.sleep(900);
        assertEquals("score card", 0x283858, phone.pixel(120, 100));

        // The second FIRE goes through TRANSITION back into GAME, and the score starts again at 0.
        phone.key(Phone.FIRE).waitFor("state", Phone.TRANSITION, 1000).waitFor("state", Phone.GAME, 6000);
        assertEquals(0, phone.number("score"));
        assertEquals("the run's coins count once", runCoins, phone.number("coins"));
        strike(safeSide());
        // With no further strikes, the energy drains until the run ends.
        phone.waitFor("state", Phone.GAMEOVER, 8000);
        assertTrue("the energy ran out", phone.number("energy") <= 0);
        assertEquals("not a new best score", score, Phone.record()[3]);
        assertEquals("every run's coins are saved", phone.number("coins"), Phone.record()[1]);
        Thread.sleep(900);
        phone.key(Phone.RIGHT_SOFT).ready();
        assertEquals(Phone.MENU, phone.number("state"));
        assertEquals(0, phone.number("menuState"));
    }
}
