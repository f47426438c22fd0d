/*
 * Starts the phone and reaches the main menu. Moves the cursor left from entry 0 to entry 7 and
 * fires it. Then checks that another MIDlet is current, the exit flag is set, and the canvas holds
 * no screen and an empty stack.
 */
package app.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import midlet.Dance;
import org.microemu.MIDletBridge;

/** 退出 on the main menu ends the MIDlet. */
public class QuitTest {

    @Test
    public void quitEntryEndsTheMidlet() {
        Phone.start(null);
        Dance dance = Phone.midlet();
        HomeScreen home = Phone.reachMainMenu();
        Phone.press(Phone.LEFT); // from 舞厅 to 退出
        Phone.waitFor("退出 selected", () -> home.selected == 7);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet destroyed", () -> MIDletBridge.getCurrentMIDlet() != dance);
        assertTrue(Dance.exitRequested);
        assertNull("canvas released", GameCanvas.currentScreen);
        assertTrue(GameCanvas.screenStack.isEmpty());
    }
}
