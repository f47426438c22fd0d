package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.Phone;
import midlet.Dance;
import stubs.StandIn;

/** Login (with its error codes), auto-login with the saved account, logout with a resend, and register (with 'user exists'). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /**
     * This is shared by the methods, which run in name order. Each one starts from the state the
     * previous one left.
     */
    static StandIn server;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        server.world.create("alice", "pw1111", 0);
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** 老用户登录 (71/72): wrong password, no such nickname, then in; the server picked in the list (37/38, 513/514). */
    @Test
    public void a_existingUserLogin() {
        Phone.choose(145);
        Phone.choose(146);
        Phone.submit("alice", "bad");
        // The first argument labels the wait. The second is the text that must appear.
        Phone.waitText("wrong password", "\u5bc6\u7801\u9519\u8bef");
        Phone.choose(102); // 继续登录
        Phone.submit("nobody", "x");
        Phone.waitText("no such nickname", "\u6635\u79f0\u4e0d\u5b58\u5728");
        Phone.choose(102);
        Phone.submit("alice", "pw1111");
        Phone.waitText("the server list", "\u81ea\u52a8\u5206\u914d");
        Phone.choose(163);
        Phone.waitText("the phone prompt", "\u624b\u673a\u53f7");
        assertEquals(1, server.world.sessionOf("alice").serverId);
        Phone.choose(157); // 以后再说
    }

    /** The server drops the connection, the phone sees it; entering the hall logs in again with the saved account (automatic server 69/70). */
    @Test
    public void b_autoLoginWithSavedAccount() {
        // The session is closed from the server side, so the client has to notice the drop by
        // itself.
        server.world.sessionOf("alice").close();
        // This is set before the client logs in again, so the server sends no phone prompt.
        server.world.account("alice").phone = "13900000000"; // bound meanwhile: no phone prompt this time
        Phone.waitFor("the drop seen", () -> GameCanvas.loginStage == 0);
        // The count is taken now, so only requests sent after this point are searched below.
        int before = server.received.size();
        Phone.home(1);
        Phone.waitFor("the game server login", 20000, () -> server.world.sessionOf("alice") != null);
        // Only the automatic server choice (group 1, opcode 69) proves that the saved account was
        // used.
        assertTrue("auto server choice", server.received.subList(before, server.received.size()).stream().anyMatch(r -> r.group == 1 && r.opcode == 69));
    }

    /**
     * Log out (595/596): the first 595 is lost, the 30 s timeout offers 重新发送 (123); then register (73/74):
     * 'user exists' for alice, then a new user, straight on to the game server.
     */
    @Test
    public void c_logoutThenRegister() {
        // This relies on b_ having logged in again.
        Phone.waitFor("logged in", () -> GameCanvas.loginStage == 1);
        server.drop(3, 595, 1);
        Phone.backToMainMenu();
        Phone.home(6);
        Phone.choose(173);
        // 40 s covers the 30 s request timeout plus a margin.
        Phone.waitFor("the resend dialog", 40000, () -> {
            Phone.paint(); // the request timer runs in paint
            return Phone.optionIndex(123) >= 0;
        });
        Phone.choose(123);
        Phone.waitText("logged out", "\u6ce8\u9500\u6210\u529f");
        assertEquals(0, GameCanvas.loginMode);
        // The logout has to have removed the session on the server as well.
        assertNull(server.world.sessionOf("alice"));
        Phone.press(Phone.FIRE);
        Phone.home(1); // not logged in: the login menu
        Phone.choose(146);
        Phone.submit("nobody", "x");
        Phone.choose(105); // 注册
        Phone.press(Phone.FIRE); // nickname
        Phone.submit("alice");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // password
        Phone.submit("pw2222");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitText("user exists", "\u7528\u6237\u5df2\u5b58\u5728");
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.submit("bob");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitText("registered", "\u6ce8\u518c\u6210\u529f");
        assertEquals("pw2222", server.world.account("bob").password);
        Phone.waitFor("bob on the game server", 25000, () -> server.world.sessionOf("bob") != null);
        assertEquals("bob", Dance.nickname);
        // The refused register must leave the existing account in place.
        assertNotNull(server.world.account("alice"));
    }
}
