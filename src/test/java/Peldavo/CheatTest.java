/*
 * Checks that a "Cheat: on" line in the JAD unlocks every skin at start, and that the shop then
 * shows a skin without its lock.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CheatTest {

    @Test
    public void cheatOnUnlocksEverySkin() throws Exception {
        Phone phone = new Phone("Cheat: on\n").start();
        int[] unlocked = (int[]) phone.field("unlockedSkins");
        for (int i = 0; i < unlocked.length; i++) {
            assertEquals("skin " + i, 1, unlocked[i]);
        }
        // RIGHT and FIRE open the shop, and FIRE opens its first page. RIGHT then moves to the
        // next item.
        phone.toMenu(0, false).key(Phone.RIGHT).key(Phone.FIRE).ready().key(Phone.FIRE).ready();
        phone.key(Phone.RIGHT).ready();
        assertEquals("no lock", 0xdddddd, phone.pixel(120, 160));
    }
}
