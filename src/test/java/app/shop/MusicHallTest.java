package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.MusicMenu;
import app.ui.MusicTrainingPage;
import app.ui.PlayScreen;
import app.online.OnlinePhone;
import app.ui.Phone;
import stubs.Account;
import stubs.ShopArea;
import stubs.StandIn;
import ui.ItemList;
import ui.PagedList;

/**
 * Music hall: browse, sort, search (539 -> 540); download (g6 1287 -> 1288, HTTP MIDI, record store); my songs
 * and the room song; online: the practice tasks (671 -> 672), one on a song the hall has, danced once downloaded.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicHallTest {
    /**
     * The tests share one server, one logged-in phone and one account, and run in name order. Each
     * test starts on the screen the previous one left, so renaming or reordering them breaks the
     * chain.
     */
    static StandIn server;
    static ShopArea shop;
    static Account alice;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        shop = server.shop;
        alice = server.world.create("alice", "pw1111", 0);
        OnlinePhone.login(server, "alice", "pw1111");
        // a_ starts from the main menu with its home keys, so the login's screens are closed
        // first.
        Phone.backToMainMenu();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static ItemList songs() {
        // This cast fails unless the music hall is on top, so callers wait with hallShown before
        // reading rows.
        return ((MusicMenu) Phone.top()).songList.songMenu;
    }

    /** The music hall is on top with its song list built (its onShow builds the list after the screen is on top). */
    static boolean hallShown() {
        // songList stays null until the hall's onShow has run, and songs() would throw a
        // NullPointerException before then.
        return Phone.top() instanceof MusicMenu && ((MusicMenu) Phone.top()).songList != null;
    }

    static String first() {
        // This is the first row's first cell, the song name the asserts compare, such as "童话".
        return songs().items[0].cells[0];
    }

    static void seen(String fragment) {
        Phone.waitText("the screen", fragment, () -> Phone.describe(Phone.shownWidget()));
    }

    /**
     * Waits for the room panel's line "音乐：NAME 难度：LEVEL". The panel cuts a name too wide for the line (as the host's
     * font measures it) to a part of it and "~", so either form counts; the part must start the name.
     */
    static void seenRoomSong(String name, int level) {
        // Group 1 stops at a space or "~", and group 2 holds the "~" when the name was cut. (?!\d)
        // keeps level 14 from matching "难度：140". For example, "音乐：手舞~ 难度：140" counts for 手舞梦世界
        // because the name starts with "手舞".
        Pattern line = Pattern.compile("音乐：([^ ~]+)(~?) 难度：" + level + "(?!\\d)");
        Phone.waitFor("the room's song " + name + " 难度：" + level, () -> {
            Matcher m = line.matcher(Phone.describe(Phone.shownWidget()));
            // Every match on the screen is tried, and any one that fits counts.
            while (m.find()) {
                String shown = m.group(1);
                if (m.group(2).isEmpty() ? shown.equals(name) : name.startsWith(shown)) {
                    return true;
                }
            }
            return false;
        });
    }

    static PagedList tasks() {
        Phone.waitFor("the practice tasks", () -> Phone.top() instanceof MusicTrainingPage);
        return (PagedList) Phone.field(Phone.top(), "menu");
    }

    /** Online: the practice room lists the stand-in's 6 tasks (2 pages); 青春舞曲 is not on the phone: 本地没有该音乐 -> 音乐厅. */
    @Test
    public void a_practiceTaskSongMissing() {
        Phone.home(4);
        // The count is awaited because the list fills only once the tasks arrive.
        Phone.waitFor("all tasks", () -> tasks().itemCount == 7);
        assertEquals("青春舞曲", tasks().items[4].label);
        assertEquals("日常训练", tasks().items[6].label);
        Phone.pickRowWithValue(tasks(), 4);
        Phone.press(Phone.SOFT_LEFT); // 开始
        Phone.waitText("song missing", "本地没有该音乐");
        // This leaves the music hall open, and b_ starts on it.
        Phone.choose(165); // 音乐厅
    }

    /** Newest first, 2 pages; 选项 -> 排序 (pinyin) -> 返回; a song whose file is missing; 选项 -> 搜索歌曲 "舞". */
    @Test
    public void b_browseSortSearch() {
        Phone.waitFor("the song list", () -> hallShown() && songs().totalPages == 2);
        assertEquals("童话", first());
        // Row 10 is the paging row, so one page holds rows 0 to 9.
        assertEquals("下一页", songs().items[10].label);
        Phone.press(Phone.SOFT_LEFT); // 选项
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 排序: 按日期 -> 按拼音
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 返回: reload
        Phone.waitFor("sorted by pinyin", () -> first().equals("爱情买卖"));
        server.onHttp("/1033.mid", c -> null); // 老鼠爱大米's file is missing (404); c_'s download must still start
        Phone.pickRowWithValue(songs(), 1033);
        Phone.choose(4002); // 下载
        Phone.waitText("the file missing", "找不到资源");
        // This closes the dialog. The next press opens 选项, whose first entry is the search.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.FIRE); // 搜索歌曲
        Phone.submit("舞");
        Phone.waitFor("the search result", () -> songs().itemCount == 1 && first().equals("青春舞曲"));
        // The sent request is checked too, not only the result shown: 3 at offset 24 and the
        // search text at 28.
        assertTrue(server.received.stream().anyMatch(r -> r.opcode == 539 && r.i32(24) == 3 && r.str(28, 32).equals("舞")));
    }

    /** Download (100 G) after b_'s failed one: the link, the MIDI over HTTP (.mp3 asked as .mid), stored; then a song too dear. */
    @Test
    public void c_downloadSong() {
        Phone.pickRowWithValue(songs(), 1031);
        Phone.choose(4002); // 下载
        Phone.waitText("downloaded", "下载完成");
        // This is 900 after the one paid download. The failed 1033 download in b_ left no charge
        // that shows here.
        assertEquals(900, alice.coinsG);
        // Only 1031 was fetched, so the failed 1033 request in b_ is not in this list.
        assertEquals(java.util.List.of(1031), shop.fetched);
        // The 621 comes after the stored file, so the wait is allowed 5 s.
        Phone.waitFor("621 download done", 5000, () -> server.received.stream().anyMatch(r -> r.opcode == 621 && r.i32(20) == 1031));
        // Two songs were stored before, and this download takes index 2.
        assertEquals(3, GameCanvas.storedSongCount);
        assertEquals(1031, GameCanvas.storedSongIds[2]);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 选项 -> 返回: the list by popularity
        Phone.waitFor("the full list", () -> songs().totalPages == 2);
        Phone.pickRowWithValue(songs(), 1034);
        Phone.choose(4002);
        Phone.waitText("not enough G", "您的G币不够");
        // The refused download leaves the coins as they were.
        assertEquals(900, alice.coinsG);
        Phone.choose(4007);
    }

    /** Online: the task on 青春舞曲 now dances with the stored MIDI, more than one bar; 返回主菜单 from the dance's menu. */
    @Test
    public void d_practiceTaskDancesDownloadedSong() {
        Phone.backToMainMenu();
        Phone.home(4);
        Phone.pickRowWithValue(tasks(), 4);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the dance with its music", () -> Phone.top() instanceof PlayScreen && GameCanvas.bgmPlayer != null);
        // barCount is a private field, read by reflection.
        int bars = (Integer) Phone.field(Phone.top(), "barCount"); // the task's level danced as the tempo for its time
        assertTrue("bars: " + bars, bars > 1);
        // The right soft key opens the dance's menu. Two DOWNs then reach its third entry, 返回主菜单.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the dance's menu: 继续游戏, 帮助说明, 返回主菜单", () -> Phone.field(Phone.top(), "subScreen") != null);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    /** My songs (the record store's songs); 删除 takes the downloaded song out of the record store; a download into its slot. */
    @Test
    public void e_mySongsDelete() {
        Phone.home(3);
        Phone.waitFor("the music hall", () -> Phone.top() instanceof MusicMenu);
        Phone.press(Phone.RIGHT); // tab 我的音乐
        MusicMenu hall = (MusicMenu) Phone.top();
        // The three songs include 1031, stored in c_.
        Phone.waitFor("my songs", () -> hall.songListPanel.songMenu.itemCount == 3);
        Phone.pickRowWithValue(hall.songListPanel.songMenu, 1031);
        Phone.press(Phone.FIRE); // 删除
        Phone.waitFor("deleted", () -> hall.songListPanel.songMenu.itemCount == 2);
        // -1 marks a free slot in storedSongIds.
        assertEquals(-1, GameCanvas.storedSongIds[2]); // the record slot is free again
        Phone.backToMainMenu();
        Phone.home(3); // the hall's songs: the next download (不得不爱, 140 G) takes the free slot, once
        Phone.waitFor("the song list", () -> hallShown() && songs().itemCount > 0);
        Phone.pickRowWithValue(songs(), 1035);
        Phone.choose(4002);
        Phone.waitText("downloaded", "下载完成");
        assertEquals(3, GameCanvas.storedSongCount);
        // The new song reuses freed slot 2, which brings the count back to 3.
        assertEquals(1035, GameCanvas.storedSongIds[2]);
        Phone.press(Phone.FIRE);
    }

    /** In a room: 音乐 -> 劲舞派对夜 (built in) -> 设置为当前音乐 (g6 1283): the room panel shows the new song and its 难度. */
    @Test
    public void f_roomSong() {
        Phone.backToMainMenu();
        Phone.home(1);
        seen("空闲"); // the hall's room list
        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(2058); // 创建房间
        // A new room shows its starting song and level before any change.
        seenRoomSong("手舞梦世界", 140);
        Phone.choose(2153); // 音乐
        Phone.waitFor("the phone's songs", () -> Phone.shownWidget() instanceof app.room.SongListScreen);
        Phone.pickRowWithValue((PagedList) Phone.field(Phone.shownWidget(), "songMenu"), 2030);
        Phone.choose(4505);
        Phone.waitText("set", "设置音乐成功");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_RIGHT); // 返回 to the room
        // The panel must show the new name and its level, 150, not the earlier 140.
        seenRoomSong("劲舞派对夜", 150);
    }
}
