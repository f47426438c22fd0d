package app.hall;

import static app.hall.HallPhone.hall;
import static app.hall.HallPhone.seen;
import static app.hall.HallPhone.waitSeen;
import static app.ui.Phone.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.net.packet.HeartbeatRequest2;
import app.net.packet.LoginRequest2;
import app.net.packet.LogoutRequest2;
import app.net.packet.RegisterRequest;
import app.online.SecondPlayer;
import app.protocol.game.RoomJoinRequest;
import app.ui.Phone;
import stubs.StandIn;

/** Dance hall and rooms: the real MIDlet as "ann" against the stand-in; "bob" and "cat" are SecondPlayers (the game's own message classes). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HallTest {
    /**
     * The tests run in name order, and each starts where the previous one left the client.
     */
    static StandIn server;
    static SecondPlayer bob;

    @BeforeClass
    public static void up() throws Exception {
        server = HallPhone.start("ann");
        HallPhone.account("bob");
        bob = new SecondPlayer(server, "bob", "pw1111");
    }

    @AfterClass
    public static void down() throws Exception {
        bob.close();
        server.stop();
    }

    /** Enter the hall (570): an empty hall lists its idle rooms (517/518); 下一页 asks page 2. */
    @Test
    public void a_enterHallAndPage() {
        HallPhone.enterHall();
        assertEquals(1, HallPhone.sent(0, 570));
        choose(2052);
        // Page 2 begins at room 11, so a page lists 10 rooms.
        waitSeen("page 2", "| null 11 \u7a7a\u95f2");
        choose(2051);
        waitSeen("page 1", "| null 1 \u7a7a\u95f2");
    }

    /** 选项 > 创建房间 (591/592 -> 630/631 -> 519/520 + 626 -> 593/521): ann owns room 1. */
    @Test
    public void b_createRoom() {
        Phone.press(Phone.SOFT_LEFT);
        choose(2058);
        waitSeen("the room screen", "\u623f\u4e3b\uff1aann");
        assertEquals("ann", hall().rooms[0].owner);
    }

    /** The owner's settings: keys and mode (526, 632/633), bonus (634/635), scene (522/523), lock (535). */
    @Test
    public void c_ownerSettings() {
        choose(2151);
        choose(2155); // 键数：八键
        waitSeen("eight keys", "\u516b\u952e");
        choose(2151);
        choose(2161); // 模式：同步
        waitSeen("sync mode", "\u540c\u6b65");
        choose(2152);
        choose(2105); // 10G
        waitSeen("bonus", "\u5956\u91d1\uff1a10G");
        choose(2102);
        waitSeen("scene set", "\u8bbe\u7f6e\u573a\u666f\u6210\u529f");
        Phone.press(Phone.FIRE);
        choose(2158); // 锁定房间
        waitSeen("locked", "\u5f00\u653e\u623f\u95f4");
        stubs.HallArea.Room room = hall().rooms[0];
        assertEquals(8, room.keys);
        assertEquals(1, room.sync);
        assertEquals(10, room.bonus);
        assertEquals(2, room.scene);
        assertEquals(1, room.locked);
    }

    /** 邀战 > 输入被邀请人名字 (583/584): bob gets 585 and accepting joins the locked room (625); then a kick (537/538). */
    @Test
    public void d_inviteThenKick() throws Exception {
        choose(2163);
        choose(2108);
        Phone.submit("bob");
        // The inviter's name takes 16 bytes from offset 16, and the room id is the int at offset
        // 32.
        byte[] invite = bob.expect(3, 585);
        assertEquals("ann", SecondPlayer.str(invite, 16, 16));
        RoomJoinRequest join = new RoomJoinRequest();
        join.roomId = SecondPlayer.i32(invite, 32);
        bob.send(join);
        // Result 0 on 626 lets bob in even though the room is locked.
        assertEquals(0, SecondPlayer.i32(bob.expect(3, 626), 16));
        waitSeen("bob in the room", "\u623f\u5ba2\uff1abob");
        choose(2162); // the guest's row
        choose(2106); // 踢出房间
        waitSeen("kicked", "\u60a8\u628a\u5bf9\u65b9\u8e22\u51fa\u4e86\u623f\u95f4");
        // 538 carries 3 for the guest who was kicked.
        assertEquals(3, SecondPlayer.i32(bob.expect(3, 538), 16));
        Phone.press(Phone.FIRE);
        choose(2157); // 开放房间
        waitSeen("open", "\u9501\u5b9a\u623f\u95f4");
    }

    /** Bob joins (630/631, 519/520); room chat both ways (543/544 -> 545); a third player finds the room full. */
    @Test
    public void e_joinAndRoomChat() throws Exception {
        LogoutRequest2 info = new LogoutRequest2();
        info.roomIndex = 0;
        bob.send(info);
        assertEquals(0, SecondPlayer.i32(bob.expect(3, 631), 16));
        HeartbeatRequest2 enter = new HeartbeatRequest2();
        enter.roomIndex = 0;
        bob.send(enter);
        assertEquals(0, SecondPlayer.i32(bob.expect(3, 520), 16));
        waitSeen("bob in the room", "\u623f\u5ba2\uff1abob");
        RegisterRequest say = new RegisterRequest();
        say.setCredentials("hi ann", "bob");
        bob.send(say);
        Phone.press(Phone.RIGHT); // the chat tab
        waitSeen("bob's line", "bob\u8bf4\uff1ahi ann");
        Phone.press(Phone.STAR);
        Phone.submit("hi bob");
        // The first 545 is bob's own line echoed back. It is read off first so the next read gets
        // ann's line.
        bob.expect(3, 545); // bob's own line
        assertEquals("hi bob", SecondPlayer.str(bob.expect(3, 545), 16, 64));
        Phone.press(Phone.LEFT);
        HallPhone.account("cat");
        SecondPlayer cat = new SecondPlayer(server, "cat", "pw1111");
        cat.send(enter);
        // Result 1 on 520: the room already holds two players.
        assertEquals(1, SecondPlayer.i32(cat.expect(3, 520), 16));
        cat.close();
    }

    /** A two-player match: both 开始 (528 -> 589), loaded (g5 1025 -> 1026), beats (1027 -> 1028), time up (1030 -> 1031): the result table. */
    @Test
    public void f_twoPlayerMatch() throws Exception {
        Phone.press(Phone.SOFT_LEFT); // 开始
        bob.send(new app.net.packet.PingRequest());
        // 589 holds the player count 2 at offset 32.
        assertEquals(2, SecondPlayer.i32(bob.expect(3, 589), 32));
        app.status.ModeRequest loaded = new app.status.ModeRequest();
        loaded.setMode(1);
        bob.send(loaded);
        bob.expect(5, 1026);
        Phone.waitFor("the dance", () -> Phone.top() instanceof app.ui.PlayScreen);
        app.status.RangeRequest beat = new app.status.RangeRequest();
        beat.setRange(1200, 1, 2, 2);
        bob.send(beat);
        app.status.ValueRequest end = new app.status.ValueRequest();
        end.setValue(1);
        bob.send(end);
        HallPhone.waitFor("the result table", 30000, () -> seen().contains("GOOD") && seen().contains("bob"));
        String table = seen();
        // 1200 is the score that bob's RangeRequest sent.
        assertTrue(table, table.contains("\u5f97\u5206") && table.contains("1200"));
        byte[] result = bob.expect(5, 1031);
        assertEquals("bob", SecondPlayer.str(result, 20, 16));
        // The name takes 16 bytes from offset 20, and the count is the int at 20 + 16 + 4 = 40.
        assertEquals(1, SecondPlayer.i32(result, 20 + 16 + 4)); // one COOL counted from bob's own move
    }

    /** With the code's own CPU partner: bob leaves (590), ann dances alone (589 race 1), then leaves the room and the hall (590, 573). */
    @Test
    public void g_soloMatchThenLeave() throws Exception {
        choose(113); // 返回 after the result
        waitSeen("the seats waiting again (594)", "\u623f\u4e3b\uff1aann Lv1 \u7b49\u5f85");
        bob.send(new app.net.packet.PingRequest3());
        // The guest seat is empty once bob has left.
        waitSeen("alone", "\u623f\u5ba2\uff1a |");
        Phone.press(Phone.SOFT_LEFT);
        HallPhone.waitFor("the result table", 30000, () -> seen().contains("GOOD") && seen().contains("ann"));
        choose(113);
        waitSeen("the room", "\u623f\u4e3b\uff1aann");
        Phone.press(Phone.SOFT_RIGHT); // 2104: leave the room
        waitSeen("the hall", "\u623f\u95f4\u540d\u79f0");
        assertNull(hall().rooms[0].owner);
        // The size is recorded before leaving, so only this 573 is counted.
        int from = server.received.size();
        Phone.press(Phone.SOFT_RIGHT); // 2409: leave the hall
        Phone.waitFor("the main menu", () -> Phone.top() instanceof app.ui.HomeScreen);
        assertEquals(1, HallPhone.sent(from, 573));
    }

    /** Hall chat (565/566 -> 572 to everyone in the hall), both ways. */
    @Test
    public void h_hallChat() throws Exception {
        HallPhone.enterHall();
        bob.send(new app.net.packet.LogoutRequest()); // 570: bob enters the hall
        // Waits for 571 so that bob is in the hall before ann's line goes out.
        bob.expect(3, 571);
        Phone.press(Phone.STAR);
        Phone.submit("hello all");
        // The sender's name takes 20 bytes from offset 80.
        assertEquals("ann", SecondPlayer.str(bob.expect(3, 572), 80, 20));
        LoginRequest2 say = new LoginRequest2();
        say.setLogin("hi all", "bob");
        bob.send(say);
        Phone.press(Phone.RIGHT); // chat tab
        waitSeen("bob's line", "bob\u8bf4\uff1ahi all");
        Phone.press(Phone.LEFT);
    }

    /** Quick match into bob's room (533/534), then 'song not downloaded': 631 for a song ann lacks, 无声就无声 joins anyway. */
    @Test
    public void i_quickMatchAndSongMissing() throws Exception {
        bob.send(new app.net.packet.CreateRoomRequest());
        LogoutRequest2 info = new LogoutRequest2();
        info.roomIndex = SecondPlayer.i32(bob.expect(3, 592), 16);
        HeartbeatRequest2 enter = new HeartbeatRequest2();
        enter.roomIndex = info.roomIndex;
        bob.send(enter);
        bob.expect(3, 626);
        Phone.press(Phone.SOFT_LEFT);
        choose(2056); // 速配
        waitSeen("bob's room", "\u623f\u5ba2\uff1aann");
        Phone.press(Phone.SOFT_RIGHT);
        waitSeen("the hall", "\u623f\u95f4\u540d\u79f0");
        assertTrue(hall().roomSong(server.world.sessionOf("bob"), 3001, null, 0)); // bob's 1283 goes through ShopArea
        waitSeen("bob's room listed", "1 \u7b49\u5f85");
        choose(2055); // room 1
        waitSeen("song missing", "\u60a8\u672a\u4e0b\u8f7d\u623f\u95f4\u8bbe\u5b9a\u7684\u97f3\u4e50");
        choose(2065);
        waitSeen("in bob's room", "\u623f\u5ba2\uff1aann");
    }

    /** Bob locks his room (535) and kicks ann (537 -> 538 3): "您被房主踢出了房间！", then the hall's room list, refreshed. */
    @Test
    public void i_thenKickedGuestBackInHall() throws Exception {
        app.net.packet.MoveRequest2 lock = new app.net.packet.MoveRequest2();
        lock.setSlot(1);
        bob.send(lock);
        app.net.packet.SlotSelectRequest kick = new app.net.packet.SlotSelectRequest();
        kick.setSlot(1);
        bob.send(kick);
        waitSeen("kicked", "\u60a8\u88ab\u623f\u4e3b\u8e22\u51fa\u4e86\u623f\u95f4");
        Phone.press(Phone.FIRE);
        // After the kick, the refreshed list shows bob's room as locked.
        waitSeen("bob's room locked", "1 \u4e0a\u9501");
    }

    /** The players tab (667/668) and search (683/684); a player's profile; invite to dance (673 -> 675, 676 -> 677), refused then accepted. */
    @Test
    public void j_playersInviteToDance() throws Exception {
        // The players tab is two tabs right of the room list.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        waitSeen("the players", "bob");
        HallPhone.chooseRow(2403, "bob");
        choose(2406); // 查看玩家
        waitSeen("bob's card", "\u79f0\u53f7\uff1aLv1");
        Phone.press(Phone.SOFT_RIGHT);
        HallPhone.chooseRow(2403, "bob");
        choose(2410); // 邀请共舞
        assertEquals("ann", SecondPlayer.str(bob.expect(3, 675), 16, 16));
        app.protocol.game.DanceAnswer no = new app.protocol.game.DanceAnswer();
        no.setValues("ann", 1);
        bob.send(no);
        waitSeen("refused", "\u5bf9\u65b9\u62d2\u7edd\u60a8\u7684\u9080\u8bf7");
        Phone.press(Phone.FIRE);
        HallPhone.chooseRow(2403, "bob");
        choose(2410);
        bob.expect(3, 675);
        app.protocol.game.DanceAnswer yes = new app.protocol.game.DanceAnswer();
        yes.setValues("ann", 0);
        bob.send(yes);
        waitSeen("dancing room", "\u623f\u5ba2\uff1abob");
        Phone.press(Phone.SOFT_RIGHT);
        waitSeen("back at the players", "bob Lv1");
        HallPhone.chooseRow(2403, "bob");
        choose(2413); // 搜索
        Phone.submit("bob");
        // The search returns bob alone, as a single row.
        Phone.waitFor("bob alone in the found list: " + seen(), () -> Phone.items(Phone.shownWidget()).length == 1 && seen().contains("bob Lv1"));
    }

    /**
     * Ann, a GM, picks bob's hall chat line (2412): 暂时禁言 (2417, 2419 -> g4 789/790), GM喊话 (2418, 2420 -> g4 793/794,
     * 607 to all); once the stand-in takes her level, 权限不够. Notice 601, kick 627 1.
     */
    @Test
    public void k_gmAndNotices() throws Exception {
        Phone.press(Phone.LEFT); // the chat tab: bob's line from h_hallChat
        HallPhone.chooseRow(2412, "bob");
        choose(2417);
        choose(2419);
        waitSeen("muted", "\u5df2\u8ba9bob\u7981\u8a00\uff01");
        Phone.press(Phone.FIRE);
        HallPhone.chooseRow(2412, "bob");
        choose(2418);
        Phone.submit("listen");
        Phone.waitFor("the shout", () -> ticker("ann\u558a\uff1alisten"));
        for (int i = 1; i <= 20; i++) { // 20 x 392 B at once: more than the phone's 5 KB receive buffer holds
            hall().broadcast(0, "", "line " + i);
        }
        // Waiting for the last line shows that all 20 were read despite the overflow.
        Phone.waitFor("the last line", () -> ticker("line 20"));
        server.world.account("ann").gm = 0;
        HallPhone.chooseRow(2412, "bob");
        choose(2417);
        choose(2419);
        waitSeen("no right", "\u6743\u9650\u4e0d\u591f\uff01\u8ba9bob\u7981\u8a00\u5931\u8d25");
        Phone.press(Phone.FIRE);
        hall().notice(0, "server news", "");
        waitSeen("the notice", "server news");
        Phone.press(Phone.FIRE);
        hall().kick("ann", 1);
        waitSeen("kicked", "\u60a8\u88ab\u7ba1\u7406\u5458\u8e22\u51fa\u4e86\u6e38\u620f");
        // loginStage returns to 0 once the kick has logged the client out.
        Phone.waitFor("logged out", () -> app.ui.GameCanvas.loginStage == 0);
    }

    /** Whether the hall's ticker holds a line with this text; copies the Vector first, as the game changes it meanwhile. */
    static boolean ticker(String text) {
        return new java.util.ArrayList<Object>((java.util.Vector<?>) Phone.field(app.ui.GameCanvas.class, "chatBubbles")).stream()
                .anyMatch(l -> ((ui.ChatLine) l).text.contains(text));
    }
}
