/*
 * Checks the first start. Picking the language at index 1 loads its 28 strings and stores 1 in the
 * language field of record 1 of "DF".
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void firstStartLoadsTheChosenLanguageAndSavesIt() throws Exception {
        Phone phone = new Phone("").start();
        phone.key(Phone.RIGHT).key(Phone.FIRE).ready();

        assertEquals("Aide", GameCanvas.langStrings[5]);
        assertEquals("Jouer avec le son ?", GameCanvas.langStrings[0]);
        assertEquals(28, GameCanvas.langStrings.length);
        assertEquals(1, Phone.record()[2]);
        assertEquals("the sound question follows", Phone.INTRO, phone.number("state"));
        assertEquals(true, GameCanvas.languageChosen);
    }
}
