package app.cafe;

import static app.cafe.CafePhone.overlay;
import static app.cafe.CafePhone.pick;
import static app.cafe.CafePhone.waitShown;
import static app.cafe.CafePhone.waitForMessageNotice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.net.packet.CredentialsRequest;
import app.net.packet.ScoreResponse;
import app.net.packet.ServerLoginRequest;
import app.net.packet.VersionResponse;
import app.protocol.game.FriendAnswer;
import app.protocol.game.FriendRequestNotice;
import app.room.ForumPage;
import app.room.MailboxScreen;
import app.ui.FriendScreen;
import app.online.OnlinePhone;
import app.online.SecondPlayer;
import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.Account;
import stubs.CafeArea;
import stubs.StandIn;
import ui.PagedList;

/** The cafe (home 7) on alice's phone, bob and carol on bot clients: the forum, friends, messages and mail with their refusals. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CafeTest {
    static StandIn server;
    static CafeArea cafe;
    static Account alice, carolAcc, dave;
    static SecondPlayer bob, carol;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        cafe = server.cafe;
        alice = server.world.create("alice", "pw1111", 0);
        server.world.create("bob", "pw2222", 1);
        carolAcc = server.world.create("carol", "pw3333", 0);
        // dave never logs in, which gives the offline refusal in b_addFriendAndAnswer.
        dave = server.world.create("dave", "pw4444", 1); // never online
        OnlinePhone.login(server, "alice", "pw1111");
        bob = new SecondPlayer(server, "bob", "pw2222");
        carol = new SecondPlayer(server, "carol", "pw3333");
        Phone.backToMainMenu();
        Phone.digit(7);
        // The tests run in name order and share this one session. Each test starts on the screen
        // the previous one left.
        Phone.waitFor("the cafe", () -> GameCanvas.currentScreen instanceof FriendScreen);
    }

    @AfterClass
    public static void down() throws Exception {
        bob.close();
        carol.close();
        server.stop();
    }

    static FriendScreen cafeScreen() {
        return (FriendScreen) GameCanvas.currentScreen;
    }

    /** The forum home, a list and a category, each paged forward and back; an empty category opens, a post is kept and shown; a full page keeps its link to the next. */
    @Test
    public void a_forum() {
        ForumPage forum = (ForumPage) Phone.field(cafeScreen(), "forumPage");
        PagedList home = forum.homeMenu, lines = forum.replyMenu;
        waitShown(home, "\u6b22\u8fce\u6765\u5230\u52b2\u821e\u8bba\u575b"); // 欢迎来到劲舞论坛
        pick(home, "\u4e0b\u4e00\u9875"); // 下一页
        waitShown(home, "\u4ea4\u53cb\u533a");
        pick(home, "\u4e0a\u4e00\u9875"); // 上一页
        pick(home, "\u516c\u544a"); // 公告: a list (dpjavatop)
        pick(lines, "\u4e0b\u4e00\u9875");
        waitShown(lines, "\u516c\u544a6");
        pick(lines, "\u4e0a\u4e00\u9875");
        waitShown(lines, "\u516c\u544a1");
        Phone.press(Phone.SOFT_RIGHT);
        pick(home, "\u704c\u6c34\u533a"); // 灌水区: a category's posts (topiclist)
        pick(lines, "\u4e0b\u4e00\u9875");
        waitShown(lines, "dj1\u8bf4\uff1a\u5927\u5bb6\u597d1");
        pick(lines, "\u4e0a\u4e00\u9875");
        waitShown(lines, "dj5\u8bf4");
        Phone.press(Phone.SOFT_RIGHT);
        pick(home, "\u653b\u7565\u533a"); // 攻略区: no posts yet, an empty page
        // An empty category still switches the forum to its reply list.
        Phone.waitFor("the empty page", () -> Phone.field(forum, "currentMenu") == lines);
        Phone.press(Phone.SOFT_LEFT); // 发言 (newtopic)
        Phone.submit("\u65b0\u4eba\u62a5\u5230 1+1"); // sent form-encoded: the '+' stays a plus
        // Slot 2 of forumPosts is the category just posted to.
        Phone.waitFor("the post kept", () -> cafe.forumPosts.get(2).size() == 1);
        Phone.press(Phone.SOFT_RIGHT);
        pick(home, "\u653b\u7565\u533a");
        waitShown(lines, "alice\u8bf4\uff1a\u65b0\u4eba\u62a5\u5230 1+1");
        for (int i = 1; i <= 8; i++) { // 交友区: two pages of four long posts; the first page's lines fill the list
            cafe.forumPosts.get(3).add(0, new String[] {"dj" + i, "\u5927\u5bb6\u597d" + i + "\u554a".repeat(200)});
        }
        Phone.press(Phone.SOFT_RIGHT);
        // 交友区 sits on the forum home's second page.
        pick(home, "\u4e0b\u4e00\u9875");
        pick(home, "\u4ea4\u53cb\u533a");
        waitShown(lines, "dj7\u8bf4\uff1a\u5927\u5bb6\u597d7");
        waitShown(lines, "\u4e0b\u4e00\u9875"); // the link to page 2 still shows
    }

    /** Add bob (546 -> 548 on bob's side, his yes -> 547); refusals: no such user, offline; carol's requests refused, then accepted. */
    @Test
    public void b_addFriendAndAnswer() throws Exception {
        Phone.press(Phone.RIGHT); // 好友 tab
        Phone.press(Phone.SOFT_LEFT); // 添加
        Phone.submit("bob", "\u4e00\u8d77\u8df3\u821e\u5427");
        FriendRequestNotice asked = bob.read(new FriendRequestNotice());
        assertEquals("alice", asked.friendName);
        assertEquals("\u4e00\u8d77\u8df3\u821e\u5427", asked.message);
        FriendAnswer yes = new FriendAnswer();
        yes.setValues("alice", 0);
        bob.send(yes);
        waitShown(null, "\u6dfb\u52a0\u597d\u53cb\u6210\u529f"); // 添加好友成功
        Phone.press(Phone.FIRE);
        waitShown(cafeScreen().friendList.menu, "bob \u7a7a\u95f2"); // 空闲
        String[][] refusals = {{"nobody", "\u8be5\u7528\u6237\u4e0d\u5b58\u5728"}, {"dave", "\u8be5\u7528\u6237\u4e0d\u5728\u7ebf"}};
        for (String[] r : refusals) {
            Phone.press(Phone.SOFT_LEFT);
            Phone.submit(r[0], "");
            waitShown(null, r[1]);
            Phone.press(Phone.FIRE);
        }
        // carol's ScoreResponse result is answer - 126, so the refusal (127) gives 1 and the
        // acceptance (126) gives 0.
        for (int answer = 127; answer >= 126; answer--) { // 拒绝, then 接受
            ServerLoginRequest ask = new ServerLoginRequest();
            ask.setCredentials("\u4ea4\u4e2a\u670b\u53cb", "alice");
            carol.send(ask);
            Phone.waitText("carol's request", "carol\u8981\u52a0\u60a8\u4e3a\u597d\u53cb\u3002\u4ea4\u4e2a\u670b\u53cb");
            Phone.choose(answer);
            assertEquals(answer - 126, carol.read(new ScoreResponse()).result);
        }
        // Only the accepted request makes carol a friend.
        assertTrue(cafe.friendsOf(alice).contains("carol") && cafe.friendsOf(alice).contains("bob"));
    }

    /** The list (online and offline friends) and deleting one (551/552, the list reloads); deleting a gone friend fails. */
    @Test
    public void c_friendListAndDelete() {
        cafe.befriend(alice, dave);
        PagedList list = cafeScreen().friendList.menu;
        Phone.press(Phone.LEFT);
        Phone.press(Phone.RIGHT); // the tab reloads its list (554/555)
        waitShown(list, "dave \u79bb\u7ebf"); // 离线
        assertTrue(CafePhone.shown(list).contains("carol \u7a7a\u95f2 Lv1"));
        pick(list, "bob");
        pick(overlay(), "\u5220\u9664\u597d\u53cb"); // 删除好友
        Phone.waitFor("bob gone", () -> !CafePhone.shown(list).contains("bob"));
        assertFalse(cafe.friendsOf(alice).contains("bob"));
        cafe.friendsOf(alice).remove("dave"); // deleted elsewhere meanwhile
        pick(list, "dave");
        pick(overlay(), "\u5220\u9664\u597d\u53cb");
        waitShown(null, "\u5220\u9664\u597d\u53cb\u5931\u8d25"); // 删除好友失败
        Phone.press(Phone.FIRE);
    }

    /** A message to carol (558/559, 560 on her side); to nobody refused; carol's message blinks and key 0 opens the mailbox. */
    @Test
    public void d_leaveMessage() throws Exception {
        PagedList list = cafeScreen().friendList.menu;
        pick(list, "carol");
        pick(overlay(), "\u53d1\u9001\u7559\u8a00"); // 发送留言
        Phone.submit("\u4eca\u665a\u8df3\u821e");
        assertEquals("alice", carol.read(new VersionResponse()).sender);
        assertEquals("\u4eca\u665a\u8df3\u821e", cafe.mailbox(carolAcc).get(0).text);
        pick(list, "carol");
        pick(overlay(), "\u53d1\u9001\u7559\u8a00");
        // The second form field names a recipient that has no account.
        Phone.submit("hi", "nobody");
        waitShown(null, "\u6b64\u7528\u6237\u4e0d\u5b58\u5728"); // 此用户不存在
        Phone.press(Phone.FIRE);
        CredentialsRequest message = new CredentialsRequest();
        message.setCredentials("\u665a\u4e0a\u597d", "alice", "carol");
        carol.send(message);
        // The test waits for the notice line before pressing key 0.
        waitForMessageNotice();
        Phone.digit(0);
        MailboxScreen mail = (MailboxScreen) Phone.field(cafeScreen(), "mailPanel");
        waitShown(mail.listMenu, "1. carol(\u672a\u9605)"); // 未阅
    }

    /** Open a mail (556/557), reply (558), read mark, delete one and clear all (561/562, the list reloads). */
    @Test
    public void e_mailbox() throws Exception {
        MailboxScreen mail = (MailboxScreen) Phone.field(cafeScreen(), "mailPanel");
        pick(mail.listMenu, "1. carol(\u672a\u9605)");
        String opened = waitShown(mail.replyMenu, "\u665a\u4e0a\u597d");
        assertTrue(opened, opened.contains("\u53d1\u4fe1\u4eba\uff1acarol")); // 发信人
        Phone.press(Phone.SOFT_LEFT); // 回复
        Phone.submit("\u6536\u5230");
        assertEquals("alice", carol.read(new VersionResponse()).sender);
        assertEquals("\u6536\u5230", cafe.mailbox(carolAcc).get(0).text);
        Phone.press(Phone.SOFT_RIGHT); // back to the list
        // Opening the mail changed its mark from 未阅 to 已阅.
        waitShown(mail.listMenu, "1. carol(\u5df2\u9605)"); // 已阅
        CredentialsRequest message = new CredentialsRequest();
        message.setCredentials("\u7b2c\u4e8c\u5c01", "alice", "bob");
        bob.send(message);
        Phone.waitFor("two mails", () -> cafe.mailbox(alice).size() == 2);
        Phone.press(Phone.SOFT_LEFT); // 选项
        pick(overlay(), "\u5237\u65b0"); // 刷新
        // The newer mail is listed first, so carol's moves to row 2.
        waitShown(mail.listMenu, "2. carol");
        pick(mail.listMenu, "1. bob(\u672a\u9605)");
        // SOFT_RIGHT leaves the opened mail and returns to the list with bob's row still selected.
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.SOFT_LEFT);
        pick(overlay(), "\u5220\u9664"); // 删除 the selected one (bob's)
        Phone.waitFor("bob's mail deleted", () -> !CafePhone.shown(mail.listMenu).contains("bob"));
        assertEquals("carol", cafe.mailbox(alice).get(0).from);
        Phone.press(Phone.SOFT_LEFT);
        pick(overlay(), "\u6e05\u7a7a"); // 清空
        Phone.waitFor("the mailbox empty", () -> cafe.mailbox(alice).isEmpty() && mail.listMenu.itemCount == 0);
    }
}
