/*
 * Checks the first screens after start: the campaign dialog above the main menu, the cursor's
 * moves on the arrow keys, and digit keys 1-7 except 6. Every area but the practice room opens
 * with the login menu above it. From there the test enters the practice room, and the right soft
 * key brings back the main menu alone before the next key.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ui.MenuList;

/** The start, the first dialog, the main menu's cursor on the arrow keys and its entries by keys 1-7 (6 设置: SoundTest, 8 quit: QuitTest). */
public class StartTest {

    @Test
    public void startShowsCampaignOverMainMenuWithCursorOnArrowsAndEntriesOnDigits() {
        Phone.start(null);
        Phone.waitFor("the campaign dialog", () -> Phone.top() instanceof MenuList);
        MenuList campaign = (MenuList) Phone.top();
        assertEquals("练功夺宝抢手机", Phone.title(campaign));
        assertArrayEquals(new String[] {"现在就参加", "以后再说"}, Phone.labels(campaign));
        // Stack element 0 is the main menu, lying under the dialog.
        assertTrue(GameCanvas.screenStack.elementAt(0) instanceof HomeScreen);

        HomeScreen home = Phone.reachMainMenu();
        assertEquals(0, home.selected);
        // Each pair is {key, expected selection}. From 0: RIGHT gives 1, DOWN gives 5, LEFT gives
        // 4 and UP gives 0. LEFT then wraps from 0 to 7 and goes on to 6 and 5.
        int[][] moves = {{Phone.RIGHT, 1}, {Phone.DOWN, 5}, {Phone.LEFT, 4}, {Phone.UP, 0}, {Phone.LEFT, 7}, {Phone.LEFT, 6}, {Phone.LEFT, 5}};
        for (int[] move : moves) {
            Phone.press(move[0]);
            Phone.waitFor("entry " + move[1], () -> home.selected == move[1]);
        }

        // online areas: the area with the login menu over it (no account saved yet)
        Class<?>[] areas = {ChatRoomScreen.class, ShopMenu.class, MusicMenu.class, null, SocialScreen.class, null, FriendScreen.class};
        // The area for a key is `areas[key - 1]`. Its null entries sit at keys 4 and 6, which take
        // other branches, so `area` is never null below.
        for (int key = 1; key <= 7; key++) {
            if (key == 6) {
                continue; // 设置: SoundTest
            }
            Phone.digit(key);
            if (key == 4) {
                Phone.waitFor("the practice room", () -> Phone.top() instanceof MusicTrainingPage);
            } else {
                Class<?> area = areas[key - 1];
                // Three screens are expected: the main menu, the area at index 1, and the login
                // menu on top.
                Phone.waitFor(area.getSimpleName() + " under the login menu", () -> GameCanvas.screenStack.size() == 3
                        && area.isInstance(GameCanvas.screenStack.elementAt(1)) && Phone.top() instanceof MenuList
                        && Phone.commands(Phone.top())[0] == 133);
                Phone.press(Phone.UP); // 进入练功房
                Phone.press(Phone.FIRE);
                Phone.waitFor("the practice room", () -> Phone.top() instanceof MusicTrainingPage);
            }
            Phone.press(Phone.SOFT_RIGHT);
            // Right soft key must empty the stack down to the main menu, and fading must be over
            // before the next digit is pressed.
            Phone.waitFor("the main menu alone", () -> Phone.top() == home && GameCanvas.screenStack.size() == 1 && !GameCanvas.fading);
        }
    }
}
