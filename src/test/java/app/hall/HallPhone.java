package app.hall;

import static app.ui.Phone.fieldIfPresent;

import java.util.Vector;

import app.online.OnlinePhone;
import app.ui.Phone;
import stubs.HallArea;
import stubs.StandIn;
import ui.MenuItem;
import ui.MenuStack;
import ui.Widget;

/** Test helper for the hall jobs: the real MIDlet (app.ui.Phone) logged in on the stand-in, and what its screens show. */
final class HallPhone {
    static StandIn server;

    private HallPhone() {
    }

    /** Stand-in, MIDlet with an empty record store, logged in as nick (account made here, phone bound: no prompt). */
    static StandIn start(String nick) throws Exception {
        server = OnlinePhone.start();
        account(nick);
        OnlinePhone.login(server, nick, "pw1111");
        return server;
    }

    static stubs.Account account(String nick) {
        stubs.Account a = server.world.create(nick, "pw1111", 1);
        a.phone = "13900000000";
        return a;
    }

    static HallArea hall() {
        return (HallArea) server.world.extra.get("hall");
    }

    /** From the main menu (after closing what is open): key 1, the hall's room list loaded. */
    static void enterHall() {
        Phone.home(1);
        Phone.waitFor("the room list", () -> seen().contains("\u623f\u95f4\u540d\u79f0") && seen().contains("\u7a7a\u95f2"));
    }

    /** The widget on top as the user sees it: down the screens' overlay stacks and the current tab. */
    static Widget shown() {
        Widget w = Phone.top();
        while (w != null) {
            Object s = fieldIfPresent(w, "screens");
            if (s instanceof Vector && !((Vector<?>) s).isEmpty()) {
                w = (Widget) ((Vector<?>) s).lastElement();
            } else if (w instanceof MenuStack) {
                w = ((Widget[]) fieldIfPresent(w, "pages"))[(Integer) fieldIfPresent(w, "current")];
            } else if (fieldIfPresent(w, "activeScreen") instanceof Widget) {
                w = (Widget) fieldIfPresent(w, "activeScreen");
            } else if (fieldIfPresent(w, "current") instanceof Widget) {
                w = (Widget) fieldIfPresent(w, "current");
            } else if (w instanceof app.room.PlayerScreen || w instanceof app.room.ChatPage) {
                w = (Widget) fieldIfPresent(w, "menu");
            } else {
                return w;
            }
        }
        return null;
    }

    /** The text of the shown widget: message lines and option/row labels and cells. */
    static String seen() {
        Widget w;
        try {
            w = shown();
        } catch (RuntimeException e) {
            return "";
        }
        StringBuilder sb = new StringBuilder(w == null ? "" : w.getClass().getSimpleName() + ": ");
        Object pages = w == null ? null : fieldIfPresent(w, "pageLines");
        if (pages instanceof String[][]) {
            for (String[] page : (String[][]) pages) {
                for (String line : page) {
                    sb.append(line);
                }
            }
        }
        Object columns = w == null ? null : fieldIfPresent(w, "columnLines");
        if (columns instanceof String[][]) {
            for (String[] c : (String[][]) columns) {
                sb.append(c == null ? "" : String.join(" ", c) + " ");
            }
        }
        for (String f : new String[] {"headers", "text", "titleText", "inputText"}) {
            Object o = w == null ? null : fieldIfPresent(w, f);
            sb.append(o instanceof String[] ? String.join(" ", (String[]) o) : o instanceof String ? o : "").append(' ');
        }
        for (MenuItem it : items(w)) {
            sb.append(" | ").append(it.label);
            if (it.cells != null) {
                sb.append(' ').append(String.join(" ", it.cells));
            }
        }
        return sb.toString();
    }

    static MenuItem[] items(Widget w) {
        Object o = w == null ? null : fieldIfPresent(w, "items");
        if (o == null) {
            o = fieldIfPresent(w, "options");
        }
        if (!(o instanceof MenuItem[])) {
            return new MenuItem[0];
        }
        return java.util.Arrays.stream((MenuItem[]) o).filter(x -> x != null).toArray(MenuItem[]::new);
    }

    static void waitFor(String what, long ms, java.util.function.BooleanSupplier c) {
        Phone.waitFor(what + "; seen: " + seen(), ms, c);
    }

    static String waitSeen(String what, String fragment) {
        return Phone.waitText(what, fragment, HallPhone::seen);
    }

    /** Moves the cursor of the shown list/menu onto the option with that command and presses fire. */
    static void choose(int command) {
        Phone.waitFor("option " + command + " in " + seen(), () -> index(command) >= 0);
        Phone.moveCursorAndFire(shown(), index(command));
    }

    /** As choose, on the row of that command whose name (MenuItem.name) is given. */
    static void chooseRow(int command, String name) {
        Phone.waitFor("row " + name + " in " + seen(), () -> index(command) >= 0);
        Widget w = shown();
        MenuItem[] it = items(w);
        int target = -1;
        for (int i = 0; i < it.length; i++) {
            if (it[i].command == command && name.equals(it[i].name)) {
                target = i;
            }
        }
        Phone.moveCursorAndFire(w, target);
    }

    static int index(int command) {
        if (Phone.current() != midlet.Dance.getCanvas()) {
            return -1;
        }
        MenuItem[] it = items(shown());
        for (int i = 0; i < it.length; i++) {
            if (it[i].command == command && it[i].enabled) {
                return i;
            }
        }
        return -1;
    }

    /** Requests the client sent since index {@code from} with that opcode. */
    static long sent(int from, int opcode) {
        return server.received.subList(from, server.received.size()).stream().filter(r -> r.opcode == opcode).count();
    }
}
