package app.online;

import java.io.File;

import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.StandIn;

/** Test helper for the online tests: the real MIDlet (app.ui.Phone) against the stand-in server (stubs.StandIn). */
public final class OnlinePhone {
    /**
     * This is a static helper with no instances.
     */
    private OnlinePhone() {
    }

    /** Starts a stand-in on free ports and the MIDlet on a JAD pointing at it, with an empty record store (Phone.start: files in a new user.home). */
    public static StandIn start() throws Exception {
        StandIn server = StandIn.startOnFreePorts();
        // The temporary JAD is removed when the JVM exits.
        File jad = File.createTempFile("dance", ".jad");
        jad.deleteOnExit();
        server.writeJad(new File("dance.jad"), jad);
        Phone.start(jad);
        // the campaign dialog shown over the main menu at start (144 现在就参加 / 以后再说)
        Phone.waitFor("the campaign dialog", () -> Phone.optionIndex(144) >= 0);
        return server;
    }

    /**
     * From the campaign dialog shown by start(): 以后再说, 老用户登录 with the account's form, the first server in the list,
     * up to the game server login. The account gets a phone number first, so no phone prompt follows.
     */
    public static void login(StandIn server, String nick, String pwd) {
        // The number must be there before the game server login, or the phone prompt would appear.
        server.world.account(nick).phone = "13900000000";
        Phone.choose(145);
        Phone.choose(146);
        Phone.submit(nick, pwd);
        Phone.waitText("the server list", "\u81ea\u52a8\u5206\u914d");
        Phone.choose(163);
        // Both sides must agree: the server has a session and the client reached stage 1.
        Phone.waitFor("on the game server", 20000, () -> server.world.sessionOf(nick) != null && GameCanvas.loginStage == 1);
    }
}
