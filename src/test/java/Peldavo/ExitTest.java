/*
 * Checks the exit question from the main menu. Answering no returns to the buttons; answering yes
 * sets GameCanvas.quitRequested and lets the game loop thread end.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class ExitTest {

    @Test
    public void noReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
        Phone phone = new Phone("").start().toMenu(0, false);
        phone.key(Phone.RIGHT_SOFT).ready();
        assertEquals("exit question", 5, phone.number("menuState"));
        // RIGHT moves to the second answer, no, before FIRE.
        phone.key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals(0, phone.number("menuState"));
        assertFalse(GameCanvas.quitRequested);

        phone.key(Phone.RIGHT_SOFT).ready().key(Phone.FIRE);
        assertTrue(GameCanvas.quitRequested);
        // The loop thread is held in a static Mid field, read here by reflection. join waits up to
        // 2 s for it to finish.
        Field field = Mid.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread loop = (Thread) field.get(null);
        loop.join(2000);
        assertFalse("the game loop ended", loop.isAlive());
    }
}
