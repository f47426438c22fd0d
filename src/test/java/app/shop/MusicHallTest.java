package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.MusicMenu;
import app.online.OnlinePhone;
import app.ui.Phone;
import stubs.Account;
import stubs.ShopArea;
import stubs.StandIn;
import ui.ItemList;

/** Music hall: 37 browse, sort, search (539 -> 540); 38 download (g6 1287 -> 1288, HTTP MIDI, record store); 39 my songs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicHallTest {
    static StandIn server;
    static ShopArea shop;
    static Account alice;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        shop = (ShopArea) server.world.extra.get("shop");
        alice = server.world.create("alice", "pw1111", 0);
        OnlinePhone.login(server, "alice", "pw1111");
        Phone.backToMainMenu();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static ItemList songs() {
        return ((MusicMenu) Phone.top()).songList.songMenu;
    }

    static String first() {
        return songs().items[0].cells[0];
    }

    /** 37: newest first, 2 pages; 选项 -> 排序 (pinyin) -> 返回; 选项 -> 搜索歌曲 "舞". */
    @Test
    public void a_browseSortSearch() {
        Phone.digit(3);
        Phone.waitFor("the song list", () -> Phone.top() instanceof MusicMenu && songs().totalPages == 2);
        assertEquals("童话", first());
        assertEquals("下一页", songs().items[10].label);
        Phone.press(Phone.SOFT_LEFT); // 选项
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 排序: 按日期 -> 按拼音
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 返回: reload
        Phone.waitFor("sorted by pinyin", () -> first().equals("爱情买卖"));
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.FIRE); // 搜索歌曲
        Phone.submit("舞");
        Phone.waitFor("the search result", () -> songs().itemCount == 1 && first().equals("青春舞曲"));
        assertTrue(server.received.stream().anyMatch(r -> r.opcode == 539 && r.i32(24) == 3 && r.str(28, 32).equals("舞")));
    }

    /** 38: download (100 G): the link, the MIDI over HTTP (.mp3 asked as .mid), stored and playable; then a song too dear. */
    @Test
    public void b_downloadSong() {
        Phone.pickRowWithValue(songs(), 1031);
        Phone.choose(4002); // 下载
        Phone.waitText("downloaded", "下载完成");
        assertEquals(900, alice.coinsG);
        assertEquals(java.util.List.of(1031), shop.fetched);
        Phone.waitFor("621 download done", 5000, () -> server.received.stream().anyMatch(r -> r.opcode == 621 && r.i32(20) == 1031));
        assertEquals(3, GameCanvas.storedSongCount);
        assertEquals(1031, GameCanvas.storedSongIds[2]);
        GameCanvas.playSong(1031, false); // as the practice room and the room play a stored song
        assertNotNull(GameCanvas.bgmPlayer);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // 选项 -> 返回: the list by popularity
        Phone.waitFor("the full list", () -> songs().totalPages == 2);
        Phone.pickRowWithValue(songs(), 1034);
        Phone.choose(4002);
        Phone.waitText("not enough G", "您的G币不够");
        assertEquals(900, alice.coinsG);
        Phone.choose(4007);
    }

    /** 39: my songs (the record store's songs); 删除 takes the downloaded song out of the record store. */
    @Test
    public void c_mySongsDelete() {
        Phone.press(Phone.RIGHT); // tab 我的音乐
        MusicMenu hall = (MusicMenu) Phone.top();
        Phone.waitFor("my songs", () -> hall.songListPanel.songMenu.itemCount == 3);
        Phone.pickRowWithValue(hall.songListPanel.songMenu, 1031);
        Phone.press(Phone.FIRE); // 删除
        Phone.waitFor("deleted", () -> hall.songListPanel.songMenu.itemCount == 2);
        assertEquals(-1, GameCanvas.storedSongIds[2]); // the record slot is free again
    }
}
