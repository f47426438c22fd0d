package app.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.Phone;
import stubs.Account;
import stubs.StandIn;

/** Partner account login (HTTP login.do through the gateway, then 77/78): a taken nickname is refused; a nickname wider than 8 units is changed in the nickname form; the partner id keeps its 12 characters. */
public class PartnerLoginTest {
    static StandIn server;

    @BeforeClass
    public static void up() throws Exception {
        server = OnlinePhone.start();
        // An existing "carol" makes the partner login with that nickname collide.
        server.world.create("carol", "pw0000", 0); // the partner id's nickname belongs to somebody else
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void partnerLoginTakenThenTooWideNickname() {
        Phone.choose(145);
        Phone.choose(133); // 久游用户登录
        Phone.submit("carol", "secret");
        String shown = Phone.waitText("nickname taken", "\u5df2\u7ecf\u88ab\u5360\u7528");
        assertTrue(shown, shown.contains("carol"));
        // The 16-byte field @56 holds 8 UTF-16 units, so the generated password fills it exactly.
        assertEquals(8, server.received.stream().filter(r -> r.group == 1 && r.opcode == 77).findFirst().get().str(56, 16).length()); // the generated password
        Phone.press(Phone.FIRE); // back
        Phone.choose(133);
        Phone.submit("carol_dancer", "secret"); // 12 characters (77 carries them all), 13 units: the nickname form
        Phone.waitText("the nickname form", "\u8bf7\u4fee\u6539\u6635\u79f0");
        Phone.submit("carol2", "4321");
        Phone.waitText("logged in", "\u767b\u5f55\u6210\u529f");
        Account a = server.world.account("carol2");
        // The partner id is kept in full, while the nickname is the one typed into the form.
        assertEquals("carol_dancer", a.partner);
        assertEquals("4321", a.password);
        Phone.press(Phone.FIRE);
        // server list -> automatic choice after 5 s -> 514 result 2: the profile form (616/617) first
        Phone.waitFor("the profile form", 25000, () -> Phone.top() instanceof app.ui.RegisterPage);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the profile stored", () -> a.profileDone);
        // The session must point at the same account object that was created at login.
        assertEquals(a, server.world.sessionOf("carol2").account);
    }
}
