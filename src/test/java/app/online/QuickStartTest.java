package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.Account;
import stubs.Session;
import stubs.StandIn;

/** On one phone: a quick-start account from login to a name and password of its own. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuickStartTest {
    /**
     * Set up once per class and shared by the ordered methods.
     */
    static StandIn server;
    static Account me;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Quick start (75/76), server list and pick (79/80, 37/38 hand-over), game login (513/514, 679/680), phone. */
    @Test
    public void a_quickStartPicksServerUploadsScoresBindsPhone() {
        Phone.choose(145); // 以后再说 -> login menu
        Phone.choose(115); // 新用户快速进入
        String shown = Phone.waitText("the made-up account", "\u7cfb\u7edf\u81ea\u52a8\u5206\u914d");
        me = server.world.accounts().get(0);
        assertTrue(me.temporary);
        // The dialog has to show the generated nickname and password both.
        assertTrue(shown, shown.contains(me.nickname) && shown.contains(me.password));
        Phone.press(Phone.FIRE);
        shown = Phone.waitText("the server list", "\u81ea\u52a8\u5206\u914d");
        assertTrue(shown, shown.contains("\u52b2\u821e\u4e8c\u533a\uff08\u6b63\u5e38\uff09"));
        Phone.choose(163); // the first server
        Phone.waitText("the phone prompt", "\u624b\u673a\u53f7");
        Session s = server.world.sessionOf(me.nickname);
        assertNotNull("logged in to the game server", s);
        // 163 chose the first server, which is id 1.
        assertEquals(1, s.serverId);
        // The upload happens without user action, so this waits for it instead of checking once.
        Phone.waitFor("the offline scores uploaded (679)", () -> server.received.stream().anyMatch(r -> r.group == 3 && r.opcode == 679));
        Phone.choose(156); // 现在输入手机号
        Phone.submit("13800138000");
        Phone.waitFor("the phone bound", () -> "13800138000".equals(me.phone));
    }

    /** The temporary account takes a nickname and a password of its own (settings -> 修改昵称, 657/658). */
    @Test
    public void b_renameTemporaryAccount() {
        Phone.home(6);
        Phone.choose(171);
        Phone.press(Phone.FIRE); // nickname field
        Phone.submit("dancer");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // password field
        Phone.submit("pw9999");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitText("the rename result", "\u4fee\u6539\u6210\u529f");
        // The rename must change the existing account in place, not create another one.
        assertEquals("dancer", me.nickname);
        assertEquals("pw9999", me.password);
        // The client's cached credentials must follow the change as well.
        assertEquals("pw9999", midlet.Dance.password);
        assertFalse(me.temporary);
        assertEquals("dancer", midlet.Dance.nickname);
        Phone.press(Phone.FIRE);
    }

    /** Password change on the game server (597/598): a wrong old password brings the form back, the right one changes it. */
    @Test
    public void c_changePassword() {
        // Taken before the failed attempt, to show that attempt left the password unchanged.
        String old = me.password;
        Phone.home(6);
        Phone.choose(172);
        Phone.submit("bad0", "new123");
        // A wrong old password is shown by the form coming back, not by a message.
        Phone.waitFor("the form again (密码不正确)", () -> Phone.current() instanceof javax.microedition.lcdui.Form);
        assertEquals(old, me.password);
        Phone.submit(old, "new123");
        Phone.waitText("the password result", "\u5bc6\u7801\u4fee\u6539\u6210\u529f");
        assertEquals("new123", me.password);
        assertEquals("new123", midlet.Dance.password);
        Phone.press(Phone.FIRE);
    }
}
