package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CharacterShopTest {

    @Test
    public void buysASkinWhenCoinsCoverItAndTheNextRunUsesIt() throws Exception {
        Phone phone = new Phone("").saved(true, 1500, 0, 0).start().toMenu(0, false);
        phone.key(Phone.RIGHT).key(Phone.FIRE).ready().key(Phone.FIRE).ready();
        assertEquals(9, phone.number("menuState"));

        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        int[] unlocked = (int[]) phone.field("unlockedSkins");
        assertEquals("2000 coins: stays locked", 0, unlocked[2]);
        assertEquals(1500, phone.number("coins"));
        assertEquals("lock", 0x888888, phone.pixel(120, 160));

        phone.key(Phone.LEFT).key(Phone.FIRE).ready();
        assertEquals(1, unlocked[1]);
        assertEquals(500, phone.number("coins"));
        assertEquals("no lock on the bought skin", 0xdddddd, phone.pixel(120, 160));

        phone.key(Phone.RIGHT_SOFT).ready().key(Phone.RIGHT_SOFT).ready().key(Phone.LEFT).play();
        int colour = phone.pixel(77, 260);
        assertTrue(Integer.toHexString(colour), colour == 0xdddddd || colour == 0xcdcdcd);
    }
}
