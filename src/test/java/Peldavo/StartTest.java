/*
 * Launches without key presses and checks that the title shows in state 0 while the three fonts
 * load. The language screen then follows, with its first of five buttons selected.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {

    @Test
    public void showsTheTitleLoadsTheFontsThenAsksForALanguage() throws Exception {
        Phone phone = new Phone("").launch();
        Thread.sleep(1000);
        assertEquals(0, phone.number("state"));
        assertEquals("title picture", 0x884422, phone.pixel(120, 160));
        assertNotNull(ImageBank.smallFont);
        assertNotNull(ImageBank.mediumFont);
        assertNotNull(ImageBank.bigFont);

        phone.waitFor("state", Phone.INTRO, 5000).ready();
        assertEquals("first language button, selected", 0x66aaff, phone.pixel(24, 260));
        assertEquals("fifth language button", 0x666699, phone.pixel(216, 260));
    }
}
