package app.hall;

import app.online.OnlinePhone;
import app.ui.Phone;
import stubs.HallArea;
import stubs.StandIn;
import ui.MenuItem;
import ui.Widget;

/** Test helper for the hall tests: the real MIDlet (app.ui.Phone) logged in on the stand-in, and what its screens show. */
final class HallPhone {
    static StandIn server;

    private HallPhone() {
    }

    /** Stand-in, MIDlet with an empty record store, logged in as nick (account made here, phone bound: no prompt), a GM (level 1). */
    static StandIn start(String nick) throws Exception {
        server = OnlinePhone.start();
        // gm is set before login, so the session starts with GM rights.
        account(nick).gm = 1;
        OnlinePhone.login(server, nick, "pw1111");
        return server;
    }

    static stubs.Account account(String nick) {
        // Every account shares the password pw1111, and start logs in with it.
        stubs.Account a = server.world.create(nick, "pw1111", 1);
        a.phone = "13900000000";
        return a;
    }

    static HallArea hall() {
        return server.hall;
    }

    /** From the main menu (after closing what is open): key 1, the hall's room list loaded. */
    static void enterHall() {
        Phone.home(1);
        // Waits for both the header and an idle room, so the list has loaded and not merely the
        // screen.
        Phone.waitFor("the room list", () -> seen().contains("\u623f\u95f4\u540d\u79f0") && seen().contains("\u7a7a\u95f2"));
    }

    /** What the shown widget (Phone.shownWidget) shows, or "" while the screens change under it. */
    static String seen() {
        try {
            return Phone.describe(Phone.shownWidget());
        } catch (RuntimeException e) {
            return "";
        }
    }

    static void waitFor(String what, long ms, java.util.function.BooleanSupplier c) {
        // seen() is read once, when the wait starts, and goes into the failure message.
        Phone.waitFor(what + "; seen: " + seen(), ms, c);
    }

    static String waitSeen(String what, String fragment) {
        return Phone.waitText(what, fragment, HallPhone::seen);
    }

    /** As Phone.choose, on the row of that command whose name (MenuItem.name) is given. */
    static void chooseRow(int command, String name) {
        Phone.waitFor("row " + name + " in " + seen(), () -> Phone.optionIndex(command) >= 0);
        Widget w = Phone.shownWidget();
        MenuItem[] it = Phone.items(w);
        int target = -1;
        // The last matching row wins. If none matches, target stays -1.
        for (int i = 0; i < it.length; i++) {
            if (it[i].command == command && name.equals(it[i].name)) {
                target = i;
            }
        }
        Phone.moveCursorAndFire(w, target);
    }

    /** Requests the client sent since index {@code from} with that opcode. */
    static long sent(int from, int opcode) {
        // Counts only from index from onward. Callers record server.received.size() before acting,
        // to leave out earlier requests.
        return server.received.subList(from, server.received.size()).stream().filter(r -> r.opcode == opcode).count();
    }
}
