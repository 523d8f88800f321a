/*
 * Walks the pause overlay, opened by RIGHT_SOFT during a run, through its four buttons: resume,
 * retry, sound and return to menu. Retry and return each ask a question, shown as overlaySub 1 and
 * 2. Answer 0 is yes and answer 1 is no. No goes back to the pause buttons and keeps the cursor.
 * The sound button flips GameCanvas.soundOn, and its drawn colour shows the new setting.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    private Phone phone;

    /** Moves the pause cursor to button and selects it. */
    private void choose(int button) throws Exception {
        // Reads the cursor again after each key, so choose works from any starting position.
        while (phone.number("menuCursor") > button) {
            phone.key(Phone.LEFT);
        }
        while (phone.number("menuCursor") < button) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE);
    }

    @Test
    public void resumeRetrySoundAndReturnToMenu() throws Exception {
        phone = new Phone("").start().toMenu(0, false).play();
        phone.key(Phone.RIGHT_SOFT).ready();
        assertEquals(1, phone.number("overlayState"));
        assertEquals("pause dialog, resume selected", 0x66aaff, phone.pixel(48, 215));
        choose(0);
        assertEquals("resumed", 0, phone.number("overlayState"));

        phone.key(Phone.RIGHT_SOFT);
        choose(1);
        assertEquals("retry question", 1, phone.number("overlaySub"));
        choose(1);
        assertEquals("no: back to pause", 0, phone.number("overlaySub"));
        assertEquals(1, phone.number("menuCursor"));

        // toMenu was called with sound false, so the first press turns sound on.
        choose(2);
        assertTrue(GameCanvas.soundOn);
        phone.ready();
        assertEquals("sound on, selected", 0x66aaff, phone.pixel(144, 215));
        choose(2);
        assertEquals(false, GameCanvas.soundOn);
        phone.ready();
        assertEquals("sound off, selected", 0x66ffaa, phone.pixel(144, 215));

        choose(1);
        choose(0);
        // Yes to retry passes through TRANSITION and back to GAME with the overlay closed.
        phone.waitFor("state", Phone.TRANSITION, 1000).waitFor("state", Phone.GAME, 6000);
        assertEquals("yes: a new run", 0, phone.number("overlayState"));

        phone.key(Phone.RIGHT_SOFT);
        choose(3);
        assertEquals("return question", 2, phone.number("overlaySub"));
        choose(1);
        assertEquals("no: back to pause", 0, phone.number("overlaySub"));
        assertEquals(Phone.GAME, phone.number("state"));
        choose(3);
        choose(0);
        phone.ready();
        assertEquals("yes: the main menu", Phone.MENU, phone.number("state"));
        assertEquals(0, phone.number("menuState"));
    }
}
