package app.shop;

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
import app.ui.HomeScreen;
import app.ui.Phone;
import midlet.Dance;
import stubs.StandIn;
import ui.MenuItem;
import ui.PagedList;
import ui.Widget;

/** Test helper for My Show and the music hall: the real MIDlet (app.ui.Phone) against the stand-in (stubs.StandIn). */
final class ShopPhone {
    private ShopPhone() {
    }

    /** A stand-in on free ports, the MIDlet on a JAD naming it, an empty record store; waits for the campaign dialog. */
    static StandIn start() throws Exception {
        StandIn server = StandIn.startOnFreePorts();
        File jad = File.createTempFile("dance", ".jad");
        jad.deleteOnExit();
        server.writeJad(new File("dance.jad"), jad);
        System.setProperty("user.home", Files.createTempDirectory("phone-home").toString());
        Phone.start(jad);
        waitFor("the campaign dialog", 15000, () -> index(144) >= 0);
        return server;
    }

    /** From the campaign dialog: 以后再说, 老用户登录, the form, the first server; ends on the main menu. */
    static void login(StandIn server, String nick, String pwd) {
        server.world.account(nick).phone = "13900000000"; // no phone prompt
        choose(145);
        choose(146);
        submit(nick, pwd);
        choose(163);
        waitFor("logged in", 20000, () -> server.world.sessionOf(nick) != null && GameCanvas.loginStage == 1);
        while (!(Phone.top() instanceof HomeScreen)) {
            Phone.press(Phone.SOFT_RIGHT);
        }
    }

    /** The top screen's text: a MenuList's text and option labels, or "[input] title" for a text box. */
    static String text() {
        Displayable d = Phone.current();
        if (d instanceof TextBox || d instanceof Form) {
            return "[input] " + d.getTitle();
        }
        Widget w = top();
        if (!(w instanceof ui.MenuList)) {
            return String.valueOf(w);
        }
        StringBuilder sb = new StringBuilder(Phone.text(w));
        Object[] items = (Object[]) get(w, "items");
        for (Object item : items) {
            if (item != null) {
                sb.append(" | ").append(((MenuItem) item).label);
            }
        }
        return sb.toString();
    }

    /** The innermost widget shown: inside tabbed screens (ShopMenu, MusicMenu, their pages) the widget stacked last. */
    static Widget top() {
        Widget w = Phone.top();
        while (w != null && !(w instanceof ui.MenuList)) {
            Widget inner = null;
            if (w instanceof ui.MenuStack) {
                inner = ((Widget[]) get(w, "pages"))[(Integer) get(w, "current")];
            }
            for (String f : new String[] {"children", "screens", "items"}) {
                Object v = find(w, f);
                if (inner == null && v instanceof Vector && !((Vector<?>) v).isEmpty()) {
                    inner = (Widget) ((Vector<?>) v).lastElement();
                }
            }
            if (inner == null) {
                break;
            }
            w = inner;
        }
        return w;
    }

    static String waitText(String what, String fragment) {
        String[] seen = new String[1];
        waitFor(what + " (\"" + fragment + "\")", 15000, () -> {
            seen[0] = text();
            return seen[0] != null && seen[0].contains(fragment);
        });
        return seen[0];
    }

    /** Picks the option with that command in the top MenuList with the arrow keys and the fire key. */
    static void choose(int command) {
        waitFor("option " + command, 15000, () -> index(command) >= 0);
        Widget w = top();
        int want = index(command);
        while ((Integer) get(w, "selected") != want) {
            Phone.press((Integer) get(w, "selected") < want ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
    }

    static int index(int command) {
        Widget w = top();
        if (!(w instanceof ui.MenuList) || Phone.current() != Dance.getCanvas()) {
            return -1;
        }
        Object[] items = (Object[]) get(w, "items");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && ((MenuItem) items[i]).command == command) {
                return i;
            }
        }
        return -1;
    }

    /** Moves a list's cursor to the row whose value is the id and presses fire. */
    static void pick(PagedList list, int id) {
        waitFor("row " + id, 15000, () -> list.itemCount > 0);
        int want = -1;
        for (int i = 0; i < list.itemCount; i++) {
            want = list.items[i].value == id ? i : want;
        }
        if (want < 0) {
            throw new AssertionError("no row " + id);
        }
        while (list.topIndex + list.cursorOffset != want) {
            Phone.press(list.topIndex + list.cursorOffset < want ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
    }

    /** Fills the text fields of the shown text box or form in order and chooses its OK command. */
    static void submit(String... values) {
        waitFor("an input", 15000, () -> Phone.current() instanceof Form || Phone.current() instanceof TextBox);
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

    static void waitFor(String what, long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top: " + text());
            }
            Phone.settle();
        }
    }

    static Object get(Object o, String field) {
        Object[] out = new Object[1];
        if (!lookup(o, field, out)) {
            throw new AssertionError("no field " + field + " in " + o);
        }
        return out[0];
    }

    static Object find(Object o, String field) {
        Object[] out = new Object[1];
        return lookup(o, field, out) ? out[0] : null;
    }

    private static boolean lookup(Object o, String field, Object[] out) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                out[0] = f.get(o);
                return true;
            } catch (NoSuchFieldException e) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
