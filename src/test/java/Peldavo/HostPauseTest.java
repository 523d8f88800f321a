/*
 * Checks that a host pauseApp call during a run keeps the game state and opens the pause overlay
 * with its first button, resume, selected.
 */
package Peldavo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.microemu.MIDletBridge;

public class HostPauseTest {

    @Test
    public void pauseAppDuringPlayLeavesTheGamePaused() throws Exception {
        Phone phone = new Phone("").start().toMenu(0, false).play();
        MIDletBridge.getMIDletAccess().pauseApp();
        phone.ready();
        assertEquals(Phone.GAME, phone.number("state"));
        assertEquals(1, phone.number("overlayState"));
        assertEquals("pause dialog, resume selected", 0x66aaff, phone.pixel(48, 215));
    }
}
