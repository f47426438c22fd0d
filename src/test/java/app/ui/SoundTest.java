package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ui.MenuList;

/** Sound on/off by the settings entry and by the # key, kept in the record store and read back by the start-up code. */
public class SoundTest {

    static void expectSound(boolean on) {
        // Both volumes must match the switch, so one on and one off fails the wait.
        Phone.waitFor("sound " + (on ? "on" : "off"), () -> (GameCanvas.musicVolume > 0) == on && (GameCanvas.sfxVolume > 0) == on);
    }

    @Test
    public void soundSwitchesAreSavedAndLoadedAtStart() throws Exception {
        Phone.start(null);
        HomeScreen home = Phone.reachMainMenu();
        expectSound(true);
        Phone.digit(6); // 设置
        Phone.waitFor("the settings list", () -> home.settings != null);
        MenuList settings = home.settings;
        // FIRE on the first entry toggles sound, and the next FIRE toggles it back.
        Phone.press(Phone.FIRE); // 音乐音效
        expectSound(false);
        assertEquals("音乐音效：关", Phone.labels(settings)[0]);
        Phone.press(Phone.FIRE);
        expectSound(true);
        assertEquals("音乐音效：开", Phone.labels(settings)[0]);
        Phone.press(Phone.SOFT_RIGHT); // 返回
        Phone.waitFor("the settings closed", () -> home.settings == null);

        // # turns sound off from the main menu, so the state saved on quitting is off.
        Phone.press(Phone.POUND); // # on the main menu
        expectSound(false);
        // The second start can only read 关 if the quit path wrote the setting to the record store.
        Phone.digit(8); // quit: the settings are saved on the way out
        Phone.waitFor("the MIDlet to end", () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof midlet.Dance));

        // a second start on the same record store, in a new JVM (one MIDlet per JVM): main below
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-Dphone.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), SoundTest.class.getName())
                .redirectErrorStream(true).start();
        // Reading to the end waits for the child to close its output. Errors are merged in, so a
        // failing start shows in the assertion message.
        String out = new String(second.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(out, out.contains("settings at start: 音乐音效：关"));
    }

    /** The second start: the sound setting its settings entry shows, as read from the record store at start. */
    public static void main(String[] args) throws Exception {
        try {
            Phone.start(null);
            HomeScreen home = Phone.reachMainMenu();
            Phone.digit(6); // 设置
            Phone.waitFor("the settings list", () -> home.settings != null);
            // Prints as UTF-8 so the parent's UTF-8 decoding gets the Chinese label intact,
            // whatever the default charset is.
            new java.io.PrintStream(System.out, true, "UTF-8").println("settings at start: " + Phone.labels(home.settings)[0]);
        } finally {
            // Ends the JVM whatever happened, so the parent's read always returns.
            System.exit(0);
        }
    }
}
