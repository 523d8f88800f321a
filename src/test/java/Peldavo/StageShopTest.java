package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageShopTest {

    @Test
    public void buysAWorldWhenCoinsCoverItAndTheNextRunDrawsIt() throws Exception {
        Phone phone = new Phone("").saved(true, 1500, 0, 0).start().toMenu(0, false);
        phone.key(Phone.RIGHT).key(Phone.FIRE).ready().key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals(10, phone.number("menuState"));

        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        int[] unlocked = (int[]) phone.field("unlockedBgs");
        assertEquals("2000 coins: stays locked", 0, unlocked[2]);
        assertEquals(1500, phone.number("coins"));
        assertEquals("lock", 0x888888, phone.pixel(120, 160));

        phone.key(Phone.LEFT).key(Phone.FIRE).ready();
        assertEquals(1, unlocked[1]);
        assertEquals(500, phone.number("coins"));
        assertEquals(1, GameCanvas.selectedWorld);
        assertEquals("no lock on the bought world", 0xccaa66, phone.pixel(120, 160));

        phone.key(Phone.RIGHT_SOFT).ready().key(Phone.RIGHT_SOFT).ready().key(Phone.LEFT).play();
        assertEquals("the second world's background", 0xbb9955, phone.pixel(5, 200));
    }
}
