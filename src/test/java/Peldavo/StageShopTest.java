/*
 * Buys the second world from a save with 1500 coins. The purchase selects that world, and the next
 * run draws its background.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageShopTest {

    @Test
    public void buysAWorldWhenCoinsCoverItAndTheNextRunDrawsIt() throws Exception {
        Phone phone = new Phone("").saved(true, 1500, 0, 0).start().toMenu(0, false);
        phone.buyInShop(1, "unlockedBgs", 0xccaa66);
        assertEquals(1, GameCanvas.selectedWorld);
        assertEquals("the second world's background", 0xbb9955, phone.pixel(5, 200));
    }
}
