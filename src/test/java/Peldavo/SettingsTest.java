/*
 * Walks the settings screen from the main menu on a save that starts with 1500 coins and a best
 * score of 7. It switches the language and checks that the new strings and the saved slot follow.
 * It toggles sound with FIRE and with one soft key press, declines and then confirms the reset,
 * and scrolls the credits before going back. Each step relies on the menu cursor left by the step
 * before it, so the key order matters.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void languageSoundResetAndCredits() throws Exception {
        Phone phone = new Phone("Cheat: on\n").saved(true, 1500, 0, 7).start().toMenu(0, false);
        assertEquals("answered no", false, GameCanvas.soundOn);
        // RIGHT, RIGHT, FIRE from main menu entry 0 opens menu state 2.
        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals(2, phone.number("menuState"));

        // Picking the third language changes string 5 and writes 2 to record slot 2.
        phone.key(Phone.FIRE).ready().key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals(2, phone.number("menuState"));
        assertEquals("Hilfe", GameCanvas.langStrings[5]);
        assertEquals(2, Phone.record()[2]);

        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertTrue(GameCanvas.soundOn);
        assertEquals("sound on, selected", 0x66aaff, phone.pixel(144, 260));
        phone.key(Phone.FIRE).ready();
        assertEquals(false, GameCanvas.soundOn);
        assertEquals("sound off, selected", 0x66ffaa, phone.pixel(144, 260));
        phone.key(Phone.LEFT_SOFT).ready();
        // A soft key press should toggle the sound exactly once, so on turns back on.
        assertTrue("one press of a soft key acts once", GameCanvas.soundOn);

        phone.key(Phone.LEFT).key(Phone.FIRE).ready();
        assertEquals("reset question", 7, phone.number("menuState"));
        phone.key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals("no: kept", 1500, phone.number("coins"));
        assertEquals(7, phone.number("bestScore"));
        // This time the question is answered yes: coins, best score and unlocks become 0 and are
        // saved to the record.
        phone.key(Phone.FIRE).ready().key(Phone.FIRE).ready();
        assertEquals(2, phone.number("menuState"));
        assertEquals(0, phone.number("coins"));
        assertEquals(0, phone.number("bestScore"));
        assertEquals(0, ((int[]) phone.field("unlockedSkins"))[1]);
        assertEquals(0, ((int[]) phone.field("unlockedBgs"))[1]);
        assertEquals("saved", 0, Phone.record()[1]);
        assertEquals(0, Phone.record()[3]);

        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals("credits", 8, phone.number("menuState"));
        // Holding DOWN for 400 ms should move the credits text down.
        phone.press(Phone.DOWN);
        Thread.sleep(400);
        phone.release(Phone.DOWN);
        assertTrue(phone.number("textScroll") > 0);
        phone.key(Phone.RIGHT_SOFT).ready();
        assertEquals(2, phone.number("menuState"));
    }
}
