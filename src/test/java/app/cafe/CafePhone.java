package app.cafe;

import java.util.Vector;

import app.online.OnlinePhone;
import app.ui.GameCanvas;
import app.ui.Phone;
import stubs.StandIn;
import ui.MenuItem;
import ui.MenuList;
import ui.PagedList;
import ui.Widget;

/** The cafe tests' steps: log in with an account, read and pick in the cafe's lists, popups and dialogs. */
final class CafePhone {
    private CafePhone() {
    }

    /** 老用户登录 from the login menu up to the game server (the account has a phone: no phone prompt). */
    static void login(StandIn server, String nick, String pwd) {
        server.world.account(nick).phone = "13900000000";
        OnlinePhone.choose(145);
        OnlinePhone.choose(146);
        OnlinePhone.submit(nick, pwd);
        OnlinePhone.waitText("the server list", "\u81ea\u52a8\u5206\u914d");
        OnlinePhone.choose(163);
        Phone.waitFor("on the game server", () -> server.world.sessionOf(nick) != null && GameCanvas.loginStage == 1);
    }

    static Object field(Object o, String name) {
        return OnlinePhone.get(o, name);
    }

    /** The top overlay of a screen with its own stack (FriendScreen, SocialScreen): a popup, a dialog, or the tabs. */
    static Widget overlay() {
        Vector<?> v = (Vector<?>) field(Phone.top(), "screens");
        return (Widget) v.lastElement();
    }

    /** The dialog text or the option labels of the overlay, or of a list. */
    static String shown(Object w) {
        if (w instanceof MenuList) {
            return Phone.text((Widget) w);
        }
        StringBuilder sb = new StringBuilder();
        if (w instanceof ui.MenuStack) {
            return "";
        }
        MenuItem[] items = (MenuItem[]) field(w, "items");
        for (int i = 0; i < ((Number) field(w, "itemCount")).intValue(); i++) {
            MenuItem it = items[i];
            sb.append(it.cells != null ? String.join(" ", it.cells) : it.label).append(" | ");
        }
        return sb.toString();
    }

    /** Waits until the list (or the overlay when null) shows that text. */
    static String waitShown(Object list, String fragment) {
        String[] seen = {""};
        Phone.waitFor("\"" + fragment + "\"", () -> (seen[0] = shown(list != null ? list : overlay())).contains(fragment));
        return seen[0];
    }

    private static int at(Object w) {
        if (w instanceof PagedList) {
            return ((PagedList) w).topIndex + ((PagedList) w).cursorOffset;
        }
        return (Integer) field(w, "selected");
    }

    /** Moves to the option or row whose label or name is that text and fires it. */
    static void pick(Object w, String label) {
        waitShown(w, label);
        MenuItem[] items = (MenuItem[]) field(w, "items");
        int target = 0;
        while (!label.equals(items[target].label) && !label.equals(items[target].name)) {
            target++;
        }
        while (at(w) != target) {
            Phone.press(at(w) < target ? Phone.DOWN : Phone.UP);
        }
        Phone.press(Phone.FIRE);
    }
}
