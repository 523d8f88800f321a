/*
 * Checks that 1500 saved coins buy skin 1 from the shop, that the skin becomes current, and that
 * the next run draws it.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterShopTest {

    @Test
    public void buysASkinWhenCoinsCoverItAndTheNextRunUsesIt() throws Exception {
        // saved leaves languageChosen true, so toMenu skips the language picker.
        Phone phone = new Phone("").saved(true, 1500, 0, 0).start().toMenu(0, false);
        phone.buyInShop(0, "unlockedSkins", 0xdddddd);
        assertEquals(1, phone.number("currentSkin"));
        int colour = phone.pixel(77, 260);
        assertTrue("the samurai stands: " + Integer.toHexString(colour), colour == 0xdddddd || colour == 0xcdcdcd);
    }
}
