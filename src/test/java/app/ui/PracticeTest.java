/*
 * Drives the emulated phone offline from start to a second dance in the practice room. It
 * dismisses the campaign dialog and enters the practice room from the login menu. It then checks
 * the task list and one task's information, returns to the list, and starts 日常训练. During the dance
 * it reads each beat's note kinds and timing straight from the `PlayScreen` fields and taps the
 * matching keys before the judge point. It then compares the result panel, read by reflection,
 * with the dance's own counters, and picks 继续练习.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ui.MenuList;
import ui.MenuPanel;
import ui.PagedList;

/** Practice room offline: pick a task, read its information, dance, see the result and go on. */
public class PracticeTest {

    /**
     * Copies only the first `itemCount` labels, because the `items` array can be longer than the
     * rows in use.
     */
    static String[] rows(PagedList list) {
        String[] out = new String[list.itemCount];
        for (int i = 0; i < list.itemCount; i++) {
            out[i] = list.items[i].label;
        }
        return out;
    }

    /**
     * Reads the `actionMenu` field of the room's current screen by reflection, so it only works
     * while that screen is the task information screen.
     */
    static PagedList info(MusicTrainingPage room) {
        return (PagedList) Phone.field(room.current, "actionMenu");
    }

    /**
     * Maps a note kind to a key: 0 is UP, 1 is LEFT, 2 is RIGHT, and any other value is DOWN.
     */
    static int arrowKey(int kind) {
        return kind == 0 ? Phone.UP : kind == 1 ? Phone.LEFT : kind == 2 ? Phone.RIGHT : Phone.DOWN;
    }

    @Test
    public void pickTaskSeeInfoDanceOfflineSeeResultAndGoOn() throws Exception {
        Phone.start(null);
        // The campaign dialog opens over the main menu first; DOWN then FIRE picks its second
        // entry, 以后再说.
        Phone.waitFor("the campaign dialog", () -> Phone.top() instanceof MenuList);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // The login menu is recognised by its first command code being 133, the same test
        // `StartTest` uses.
        Phone.waitFor("the login menu", () -> Phone.top() instanceof MenuList && Phone.commands(Phone.top())[0] == 133);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE); // 进入练功房
        // It also waits for `fading` to be false, so the next presses come after the screen
        // change.
        Phone.waitFor("the practice room", () -> Phone.top() instanceof MusicTrainingPage && !GameCanvas.fading);
        MusicTrainingPage room = (MusicTrainingPage) Phone.top();
        assertArrayEquals(new String[] {"练功夺宝抢手机", "新手过关", "定点打分", "日常训练"}, rows(room.menu));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT); // 开始: the task's information
        Phone.waitFor("the task information", () -> room.current instanceof app.room.LevelInfoScreen);
        String[] task = rows(info(room));
        assertEquals("任务：新手过关", task[0]);
        assertEquals("过关条件：超过1000分", task[1]);
        assertEquals("奖励：110G", task[2]);
        // The time is read from the last row, whatever number of rows comes between.
        assertEquals("时间：30秒", task[task.length - 1]);
        Phone.press(Phone.SOFT_RIGHT); // 返回 to the list
        Phone.waitFor("the task list", () -> room.current == room.menu);

        // After 返回 the cursor is still on 新手过关 (index 1), so two DOWNs reach 日常训练 at index 3.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_LEFT); // 日常训练
        Phone.waitFor("the daily practice information", () -> room.current instanceof app.room.LevelInfoScreen);
        assertEquals("日常训练", rows(info(room))[0]);
        Phone.press(Phone.SOFT_LEFT); // 开始
        Phone.waitFor("the dance", () -> Phone.top() instanceof PlayScreen);
        PlayScreen play = (PlayScreen) Phone.top();

        // each beat: the arrows shown, then the fire key at the beat point
        int beats = 0;
        while (beats < 4) {
            // Waits for a fresh beat with at least 400 ms left before its judge point. For
            // example, with `beatStart` 10000 and `judgeOffset` 2000, the arrows must be tapped
            // before 11600.
            Phone.waitFor("a new beat", () -> play.started && play.beatReady && !play.ended
                    && System.currentTimeMillis() < play.beatStart + play.judgeOffset - 400);
            // Taps every arrow of the beat not yet entered, from `currentIndex` up to
            // `beatsTotal`.
            for (int i = play.currentIndex; i < play.beatsTotal; i++) {
                Phone.tap(arrowKey(play.noteKinds[i]));
            }
            // Sleeps until 40 ms before the judge point (11960 in the example above), then presses
            // fire.
            while (System.currentTimeMillis() < play.beatStart + play.judgeOffset - 40) {
                Thread.sleep(5);
            }
            Phone.tap(Phone.FIRE);
            // The judgement has happened once `beatReady` drops or the dance has ended.
            Phone.waitFor("the judgement", () -> !play.beatReady || play.ended);
            beats++;
        }
        assertTrue("the beats go on", play.beatCount >= 3);
        assertTrue("judged GOOD/COOL: " + play.goodCount + "/" + play.coolCount, play.goodCount + play.coolCount > 0);
        assertTrue(play.score[0] > 0);

        // The result can take a while after the last beat, so this wait allows up to 30000 ms.
        Phone.waitFor("the result", 30000, () -> Phone.top() instanceof MenuPanel);
        MenuPanel result = (MenuPanel) Phone.top();
        // Each column is a {label, value} pair, and each value must match the `PlayScreen` counter
        // it names.
        String[][] columns = (String[][]) Phone.field(result, "columnLines");
        assertArrayEquals(new String[] {"GOOD", "" + play.goodCount}, columns[0]);
        assertArrayEquals(new String[] {"COOL", "" + play.coolCount}, columns[1]);
        assertArrayEquals(new String[] {"HIT", "" + play.maxCombo}, columns[2]);
        assertArrayEquals(new String[] {"得分", "" + play.score[0]}, columns[3]);
        // The command codes and labels line up by position, so DOWN then FIRE picks the second
        // one, 继续练习.
        assertArrayEquals(new int[] {128, 117, 125}, Phone.commands(result));
        assertArrayEquals(new String[] {"进入舞台", "继续练习", "返回主菜单"}, Phone.labels(result));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 继续练习: a new dance
        // A new dance is recognised as a `PlayScreen` that is not the finished one.
        Phone.waitFor("the next dance", () -> Phone.top() instanceof PlayScreen && Phone.top() != play);
    }
}
