/*
 * Checks that a saved record with languageChosen true skips the language picker and restores
 * language 3, 300 coins and a best score of 12.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NextStartTest {

    @Test
    public void takesTheSavedLanguageCoinsAndBestScore() throws Exception {
        Phone phone = new Phone("").saved(true, 300, 3, 12).start();
        assertEquals(3, Mid.languageIndex);
        assertEquals("Giocare con il suono?", GameCanvas.langStrings[0]);
        assertEquals("the sound question, not the language picker", 0x66aaff, phone.pixel(100, 215));
        assertEquals(300, phone.number("coins"));
        assertEquals(12, phone.number("bestScore"));
    }
}
