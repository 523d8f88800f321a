/*
 * Checks that selecting the About screen asks the platform to open the game's address and then
 * stops the MIDlet. Phone is the host for the test.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AboutTest {

    @Test
    public void selectOpensTheGameUrlAndQuits() throws Exception {
        Phone phone = new Phone("").start().toMenu(0, false);
        // Four RIGHT presses move the cursor from button 0 to button 4.
        for (int i = 0; i < 4; i++) {
            phone.key(Phone.RIGHT);
        }
        phone.key(Phone.FIRE).ready();
        assertEquals(4, phone.number("menuState"));
        phone.key(Phone.FIRE);
        // Phone.platformRequest records the address, which is the GMG-URL line that the Phone
        // constructor writes into the JAD.
        assertEquals("http://localhost/", phone.requestedUrl);
        assertTrue(GameCanvas.quitRequested);
        assertEquals(false, phone.field("running"));
    }
}
