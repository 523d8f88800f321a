/*
 * Checks that the main menu cursor stays between buttons 0 and 4. Each button from 4 down to 1
 * opens the menuState equal to its index and returns with the cursor on it. Button 0 starts a run.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void cursorStaysWithinTheButtonsAndEachButtonOpensItsScreen() throws Exception {
        Phone phone = new Phone("").start().toMenu(0, false);
        phone.key(Phone.LEFT);
        assertEquals(0, phone.number("menuCursor"));
        for (int i = 0; i < 6; i++) {
            phone.key(Phone.RIGHT);
        }
        assertEquals(4, phone.number("menuCursor"));
        phone.ready();
        assertEquals("About, selected", 0xaaaaff, phone.pixel(216, 260));

        for (int button = 4; button >= 1; button--) {
            phone.key(Phone.FIRE).ready();
            assertEquals("menu screen " + button, button, phone.number("menuState"));
            phone.key(Phone.RIGHT_SOFT).ready();
            assertEquals(0, phone.number("menuState"));
            assertEquals(button, phone.number("menuCursor"));
            phone.key(Phone.LEFT);
        }
        // TRANSITION must appear within 1 s of FIRE, and GAME within 6 s after that.
        phone.key(Phone.FIRE).waitFor("state", Phone.TRANSITION, 1000).waitFor("state", Phone.GAME, 6000);
    }
}
