/*
 * Answers yes to the sound question and checks that sound is on and the splash picture follows.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundQuestionTest {

    @Test
    public void yesTurnsSoundOnAndTheSplashFollows() throws Exception {
        Phone phone = new Phone("").start();
        phone.key(Phone.FIRE).ready();
        assertEquals("Yes, selected", 0x66aaff, phone.pixel(100, 215));

        phone.key(Phone.FIRE).waitFor("state", Phone.SPLASH, 2000).ready();
        assertTrue(GameCanvas.soundOn);
        assertEquals("splash picture", 0x553377, phone.pixel(120, 250));
    }
}
