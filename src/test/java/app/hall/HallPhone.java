package app.hall;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import app.ui.GameCanvas;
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
        server = StandIn.startOnFreePorts();
        File jad = File.createTempFile("dance", ".jad");
        jad.deleteOnExit();
        server.writeJad(new File("dance.jad"), jad);
        System.setProperty("user.home", Files.createTempDirectory("phone-home").toString());
        account(nick);
        Phone.start(jad);
        choose(145); // campaign: 以后再说
        choose(146); // 老用户登录
        submit(nick, "pw1111");
        choose(163); // the first server in the list
        Phone.waitFor("the game server login", 20000, () -> server.world.sessionOf(nick) != null && GameCanvas.loginStage == 1);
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
        Phone.waitFor("the main menu", () -> Phone.top() instanceof app.ui.HomeScreen);
        Phone.digit(1);
        Phone.waitFor("the room list", () -> seen().contains("\u623f\u95f4\u540d\u79f0") && seen().contains("\u7a7a\u95f2"));
    }

    /** The widget on top as the user sees it: down the screens' overlay stacks and the current tab. */
    static Widget shown() {
        Widget w = Phone.top();
        while (w != null) {
            Object s = field(w, "screens");
            if (s instanceof Vector && !((Vector<?>) s).isEmpty()) {
                w = (Widget) ((Vector<?>) s).lastElement();
            } else if (w instanceof MenuStack) {
                w = ((Widget[]) field(w, "pages"))[(Integer) field(w, "current")];
            } else if (field(w, "activeScreen") instanceof Widget) {
                w = (Widget) field(w, "activeScreen");
            } else if (field(w, "current") instanceof Widget) {
                w = (Widget) field(w, "current");
            } else if (w instanceof app.room.PlayerScreen || w instanceof app.room.ChatPage) {
                w = (Widget) field(w, "menu");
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
        Object pages = w == null ? null : field(w, "pageLines");
        if (pages instanceof String[][]) {
            for (String[] page : (String[][]) pages) {
                for (String line : page) {
                    sb.append(line);
                }
            }
        }
        Object columns = w == null ? null : field(w, "columnLines");
        if (columns instanceof String[][]) {
            for (String[] c : (String[][]) columns) {
                sb.append(c == null ? "" : String.join(" ", c) + " ");
            }
        }
        for (String f : new String[] {"headers", "text", "titleText", "inputText"}) {
            Object o = w == null ? null : field(w, f);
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
        Object o = w == null ? null : field(w, "items");
        if (o == null) {
            o = field(w, "options");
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
        String[] s = new String[1];
        Phone.waitFor(what + " (\"" + fragment + "\")", () -> (s[0] = seen()).contains(fragment));
        return s[0];
    }

    /** Moves the cursor of the shown list/menu onto the option with that command and presses fire. */
    static void choose(int command) {
        Phone.waitFor("option " + command + " in " + seen(), () -> index(command) >= 0);
        Widget w = shown();
        int target = index(command);
        for (int i = 0; i < 40 && selected(w) != target; i++) {
            Phone.press(selected(w) < target ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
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
        for (int i = 0; i < 40 && selected(w) != target; i++) {
            Phone.press(selected(w) < target ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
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

    static int selected(Widget w) {
        for (String f : new String[] {"selected", "selectedOption"}) {
            if (field(w, f) instanceof Integer) {
                return (Integer) field(w, f);
            }
        }
        return (Integer) field(w, "topIndex") + (Integer) field(w, "cursorOffset");
    }

    /** Fills the shown form's or text box's fields in order and presses its OK command. */
    static void submit(String... values) {
        Phone.waitFor("a form", () -> Phone.current() instanceof Form || Phone.current() instanceof TextBox);
        Displayable d = Phone.current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(values[0]);
        } else {
            Form f = (Form) d;
            for (int i = 0, k = 0; i < f.size() && k < values.length; i++) {
                if (f.get(i) instanceof TextField) {
                    ((TextField) f.get(i)).setString(values[k++]);
                }
            }
        }
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getCommandType() == Command.OK) {
                    ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                    Phone.settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no OK command on " + d);
    }

    /** Requests the client sent since index {@code from} with that opcode. */
    static long sent(int from, int opcode) {
        return server.received.subList(from, server.received.size()).stream().filter(r -> r.opcode == opcode).count();
    }

    static Object field(Object o, String name) {
        if (o instanceof Class) {
            try {
                Field f = ((Class<?>) o).getDeclaredField(name);
                f.setAccessible(true);
                return f.get(null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }
}
