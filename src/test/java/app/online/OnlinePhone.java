package app.online;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.StandIn;
import ui.MenuList;
import ui.Widget;

/** Test helper for the online jobs: the real MIDlet (app.ui.Phone) against the stand-in server (stubs.StandIn). */
public final class OnlinePhone {
    private OnlinePhone() {
    }

    /** Starts a stand-in on free ports and the MIDlet on a JAD pointing at it, with an empty record store. */
    public static StandIn start() throws Exception {
        StandIn server = StandIn.startOnFreePorts();
        File jad = File.createTempFile("dance", ".jad");
        jad.deleteOnExit();
        server.writeJad(new File("dance.jad"), jad);
        freshHome();
        Phone.start(jad);
        // the campaign dialog shown over the main menu at start (144 现在就参加 / 以后再说)
        Phone.waitFor("the campaign dialog", () -> command(144) >= 0);
        return server;
    }

    /** Points user.home at a new temp dir: MicroEmulator keeps the record store DP13 under ~/.microemulator. */
    public static void freshHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("phone-home").toString());
    }

    /** What the top screen says: a MenuList's text and option labels, a form's title and items, an alert's text. */
    public static String text() {
        Displayable d = Phone.current();
        if (d instanceof Alert) {
            return ((Alert) d).getString();
        }
        if (d instanceof Form) {
            StringBuilder sb = new StringBuilder("[form] ");
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                Item it = f.get(i);
                sb.append(it.getLabel()).append(' ');
                if (it instanceof javax.microedition.lcdui.StringItem) {
                    sb.append(((javax.microedition.lcdui.StringItem) it).getText()).append(' ');
                }
            }
            return sb.toString();
        }
        if (d instanceof TextBox) {
            return "[input] " + d.getTitle();
        }
        return text(list());
    }

    public static String text(Widget w) {
        if (!(w instanceof MenuList)) {
            return String.valueOf(w);
        }
        StringBuilder sb = new StringBuilder();
        String[][] pages = (String[][]) get(w, "pageLines");
        if (pages != null) {
            for (String[] page : pages) {
                for (String line : page) {
                    sb.append(line);
                }
            }
        }
        Object[] items = (Object[]) get(w, "items");
        for (Object item : items) {
            if (item != null) {
                sb.append(" | ").append(((ui.MenuItem) item).label);
            }
        }
        return sb.toString();
    }

    /** Waits until the top screen's text contains the fragment; returns that text. */
    public static String waitText(String what, String fragment) {
        String[] seen = new String[1];
        Phone.waitFor(what + " (\"" + fragment + "\")", () -> {
            try {
                seen[0] = text();
            } catch (RuntimeException e) {
                return false;
            }
            return seen[0] != null && seen[0].contains(fragment);
        });
        return seen[0];
    }

    /** Picks the option with that command in the top MenuList with the arrow keys and the fire key. */
    public static void choose(int command) {
        Phone.waitFor("option " + command, () -> command(command) >= 0);
        Widget w = list();
        int index = command(command);
        int selected = (Integer) get(w, "selected");
        while (selected != index) {
            Phone.press(selected < index ? Phone.DOWN : Phone.UP);
            selected = (Integer) get(w, "selected");
        }
        Phone.press(Phone.FIRE);
    }

    /** The top MenuList: the top screen, or the main menu's settings list when it is open. */
    public static Widget list() {
        Widget w = Phone.top();
        if (w instanceof app.ui.HomeScreen && get(w, "settings") != null) {
            return (Widget) get(w, "settings");
        }
        return w;
    }

    /** Index of the option with that command in the top MenuList, or -1. */
    public static int command(int command) {
        Widget w = list();
        if (!(w instanceof MenuList) || Phone.current() != app.ui.GameCanvas.class.cast(midlet.Dance.getCanvas())) {
            return -1;
        }
        Object[] items = (Object[]) get(w, "items");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && ((ui.MenuItem) items[i]).command == command) {
                return i;
            }
        }
        return -1;
    }

    /** Fills the text fields of the shown form or text box in order and presses its OK command. */
    public static void submit(String... values) {
        Phone.waitFor("a form", () -> Phone.current() instanceof Form || Phone.current() instanceof TextBox);
        Displayable d = Phone.current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(values[0]);
        } else {
            Form f = (Form) d;
            int k = 0;
            for (int i = 0; i < f.size() && k < values.length; i++) {
                if (f.get(i) instanceof TextField) {
                    ((TextField) f.get(i)).setString(values[k++]);
                }
            }
        }
        command(d, Command.OK);
    }

    public static void command(Displayable d, int type) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(d)) {
                if (((Command) c).getCommandType() == type) {
                    ((CommandListener) listener.invoke(d)).commandAction((Command) c, d);
                    Phone.settle();
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command of type " + type + " on " + d);
    }

    /**
     * From the campaign dialog shown by start(): quick start (75/76), first server (79/80, 37/38), game server
     * login (513/514, 679/680), phone prompt answered "以后再说". Returns the made-up account, logged in.
     */
    public static stubs.Account quickStart(StandIn server) {
        choose(145);
        choose(115);
        waitText("the made-up account", "\u7cfb\u7edf\u81ea\u52a8\u5206\u914d");
        Phone.press(Phone.FIRE);
        choose(163);
        choose(157);
        stubs.Account a = server.world.accounts().get(server.world.accounts().size() - 1);
        Phone.waitFor("on the game server", () -> server.world.sessionOf(a.nickname) != null && GameCanvas.loginStage == 1);
        return a;
    }

    /** As Phone.waitFor, with a longer time limit (timeouts of the game itself). */
    public static void waitFor(String what, long ms, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; top: " + text());
            }
            Phone.settle();
        }
    }

    /**
     * Paints the game screen once into an off-screen image. The headless phone never paints, and some of the game's
     * timers run in paint (LoadingBar's 30 s request timeout -> 130).
     */
    public static void paint() {
        try {
            Method paint = GameCanvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
            paint.setAccessible(true);
            paint.invoke(midlet.Dance.getCanvas(), javax.microedition.lcdui.Image.createImage(128, 160).getGraphics());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Home key n (1..8) on the main menu. */
    public static void home(int n) {
        waitFor("the main menu", 15000, () -> Phone.top() instanceof app.ui.HomeScreen);
        Phone.digit(n);
    }

    public static Object get(Object o, String field) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + field + " in " + o);
    }
}
