/*
 * Checks that the Help text scrolls while UP or DOWN is held and stops at both ends. textScroll is
 * compared with pixels: the last position is the number of lines beyond one page times the height
 * plus spacing of ImageBank.smallFont.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    /** Waits while the text still scrolls, at most 8 s. */
    private static void holdUntilStill(Phone phone) throws Exception {
        // Samples textScroll 300 ms apart and stops once two samples match or 8 s pass. It does
        // not fail on the timeout; the asserts after it do.
        long end = System.currentTimeMillis() + 8000;
        int before;
        do {
            before = phone.number("textScroll");
            Thread.sleep(300);
        } while (phone.number("textScroll") != before && System.currentTimeMillis() < end);
    }

    @Test
    public void scrollsDownAndBackUpWithinItsBounds() throws Exception {
        Phone phone = new Phone("").start().toMenu(0, false);
        phone.key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.RIGHT).key(Phone.FIRE).ready();
        assertEquals(3, phone.number("menuState"));
        assertEquals(0, phone.number("textScroll"));
        int lines = ((short[][]) phone.field("textLines")).length;
        // For example, 20 lines, 8 lines per page and 12 + 2 pixels per line give (20 - 8) * 14 =
        // 168.
        int last = (lines - phone.number("linesPerPage"))
                * (ImageBank.smallFont.lineHeight + ImageBank.smallFont.spacing);
        assertTrue("more than a page", last > 0);

        phone.press(Phone.DOWN);
        Thread.sleep(300);
        // After 300 ms the text has moved, but it has not reached the end yet.
        int part = phone.number("textScroll");
        assertTrue(part > 0 && part < last);
        holdUntilStill(phone);
        phone.release(Phone.DOWN);
        assertEquals("stops at the last page", last, phone.number("textScroll"));

        phone.press(Phone.UP);
        holdUntilStill(phone);
        phone.release(Phone.UP);
        assertEquals("stops at the top", 0, phone.number("textScroll"));
        phone.key(Phone.RIGHT_SOFT).ready();
        assertEquals(0, phone.number("menuState"));
        assertEquals(3, phone.number("menuCursor"));
    }
}
