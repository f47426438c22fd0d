package app.cafe;

import static app.cafe.CafePhone.overlay;
import static app.cafe.CafePhone.pick;
import static app.cafe.CafePhone.waitShown;
import static app.cafe.CafePhone.waitForMessageNotice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.net.packet.CredentialsRequest;
import app.room.MailboxScreen;
import app.room.RankScreen;
import app.ui.FriendScreen;
import app.online.OnlinePhone;
import app.online.SecondPlayer;
import app.ui.GameCanvas;
import app.ui.Phone;
import app.ui.SocialScreen;
import stubs.CafeArea;
import stubs.StandIn;

/** Ranking (home 5): the boards (g6 1293/1294) and a board's pages (g6 1285/1286) from the players' scores. */
public class RankTest {
    static StandIn server;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        for (int i = 1; i <= 12; i++) {
            // Scores run from 100 for p1 up to 1200 for p12, so every player has a distinct rank.
            server.world.create("p" + i, "pw", 0).score = 100 * i; // p12 leads with 1200
        }
        // At 650 alice sits between p7 (700) and p6 (600), so she is seventh: p12 through p7 hold
        // ranks one to six.
        server.world.create("alice", "pw1111", 0).score = 650;
        OnlinePhone.login(server, "alice", "pw1111");
        Phone.backToMainMenu();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Boards paged both ways, 积分榜 ranked by score over two pages, and a row's 发送留言 (558) from the table. */
    @Test
    public void boardsAndPages() throws Exception {
        Phone.digit(5);
        Phone.waitFor("the ranking", () -> GameCanvas.currentScreen instanceof SocialScreen);
        RankScreen rank = ((SocialScreen) GameCanvas.currentScreen).rankPanel;
        String boards = waitShown(rank.list, "\u4e0b\u4e00\u9875");
        // Labels are joined with " | " and a trailing separator, so the first page holds four
        // boards plus the next-page link.
        assertEquals("\u79ef\u5206\u699c | \u7b49\u7ea7\u699c | \u7ecf\u9a8c\u699c | \u8d22\u5bcc\u699c | \u4e0b\u4e00\u9875 | ", boards);
        pick(rank.list, "\u4e0b\u4e00\u9875");
        waitShown(rank.list, "\u7ec3\u529f\u699c | \u4e0a\u4e00\u9875"); // 练功榜
        pick(rank.list, "\u4e0a\u4e00\u9875");
        pick(rank.list, "\u79ef\u5206\u699c"); // 积分榜
        String page1 = waitShown(rank.rankTable, "1 p12 Lv1 1200 | 2 p11");
        assertTrue(page1, page1.contains("6 p7 Lv1 700 | 7 alice Lv1 650 | 8 p6 "));
        // A page shows ten rows, ranks one to ten ending at p4, followed by the link; ranks eleven
        // to thirteen go to the second page.
        assertTrue(page1, page1.endsWith("10 p4 Lv1 400 | \u4e0b\u4e00\u9875 | "));
        pick(rank.rankTable, "\u4e0b\u4e00\u9875");
        waitShown(rank.rankTable, "11 p3 Lv1 300 | 12 p2 Lv1 200 | 13 p1 Lv1 100 | \u4e0a\u4e00\u9875");
        pick(rank.rankTable, "\u4e0a\u4e00\u9875");
        // Table rows carry cells and no label, so pick finds this row by its name payload.
        pick(rank.rankTable, "p12");
        pick(overlay(), "\u53d1\u9001\u7559\u8a00"); // 发送留言
        Phone.submit("\u6392\u540d\u7b2c\u4e00");
        CafeArea cafe = server.cafe;
        Phone.waitFor("the message kept for p12", () -> !cafe.mailbox(server.world.account("p12")).isEmpty());
        // The try block closes p1's client even if a wait fails.
        try (SecondPlayer p1 = new SecondPlayer(server, "p1", "pw")) { // a message arrives; key 0 opens the mailbox over the ranking
            CredentialsRequest message = new CredentialsRequest();
            message.setCredentials("\u4f60\u597d", "alice", "p1");
            p1.send(message);
            waitForMessageNotice();
            Phone.digit(0);
            Phone.waitFor("the cafe's mailbox", () -> GameCanvas.currentScreen instanceof FriendScreen);
            waitShown(((MailboxScreen) Phone.field(GameCanvas.currentScreen, "mailPanel")).listMenu, "1. p1(\u672a\u9605)");
            Phone.press(Phone.SOFT_RIGHT); // 返回: back to the ranking
            Phone.waitFor("the ranking again", () -> GameCanvas.currentScreen instanceof SocialScreen);
        }
    }
}
