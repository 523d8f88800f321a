/*
 * Gets past the sound question and checks that the splash is still showing at 1.5 s, then ends
 * without a key and opens the main menu on Play.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SplashTest {

    @Test
    public void endsByItselfAndTheMainMenuFollows() throws Exception {
        Phone phone = new Phone("").start();
        phone.key(Phone.FIRE).ready().key(Phone.FIRE).waitFor("state", Phone.SPLASH, 2000);
        Thread.sleep(1500);
        assertEquals(Phone.SPLASH, phone.number("state"));

        phone.waitFor("state", Phone.MENU, 3000).ready();
        assertEquals(0, phone.number("menuState"));
        assertEquals("Play, selected", 0x66aaff, phone.pixel(24, 260));
        assertEquals("fifth main menu button", 0x666699, phone.pixel(216, 260));
    }
}
