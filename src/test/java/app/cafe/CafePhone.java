package app.cafe;

import java.util.Vector;

import app.ui.Phone;
import ui.MenuItem;
import ui.MenuList;
import ui.Widget;

/** The cafe tests' steps: read and pick in the cafe's lists, popups and dialogs. */
final class CafePhone {
    private CafePhone() {
    }

    /** The top overlay of a screen with its own stack (FriendScreen, SocialScreen): a popup, a dialog, or the tabs. */
    static Widget overlay() {
        // Reads the screen's private "screens" field by reflection. The last element is the
        // topmost overlay.
        Vector<?> v = (Vector<?>) Phone.field(Phone.top(), "screens");
        return (Widget) v.lastElement();
    }

    /** The dialog text or the option labels of the overlay, or of a list. */
    static String shown(Object w) {
        if (w instanceof MenuList) {
            return Phone.text((Widget) w);
        }
        StringBuilder sb = new StringBuilder();
        // A tab stack has no option list of its own, so it shows as empty.
        if (w instanceof ui.MenuStack) {
            return "";
        }
        MenuItem[] items = (MenuItem[]) Phone.field(w, "items");
        for (int i = 0; i < ((Number) Phone.field(w, "itemCount")).intValue(); i++) {
            MenuItem it = items[i];
            // Rows with cells are joined by spaces. Each entry ends in " | ", for example "a | b |
            // ", and the tests compare against that form.
            sb.append(it.cells != null ? String.join(" ", it.cells) : it.label).append(" | ");
        }
        return sb.toString();
    }

    /** Waits until the list (or the overlay when null) shows that text. */
    static String waitShown(Object list, String fragment) {
        // The overlay is looked up again on each poll, because it changes while the test waits.
        return Phone.waitText(list != null ? "the list" : "the overlay", fragment, () -> shown(list != null ? list : overlay()));
    }

    /** Waits for the notice line of a message that arrived (the notice line runs in paint). */
    static void waitForMessageNotice() {
        Phone.waitFor("the message notice", () -> {
            Phone.paint();
            return Phone.field(midlet.Dance.getCanvas(), "currentBubble") != null;
        });
    }

    /** Moves to the option or row whose label or name is that text and fires it. */
    static void pick(Object w, String label) {
        waitShown(w, label);
        MenuItem[] items = (MenuItem[]) Phone.field(w, "items");
        int target = 0;
        // Assumes a matching label or name exists once the wait above has passed.
        while (!label.equals(items[target].label) && !label.equals(items[target].name)) {
            target++;
        }
        Phone.moveCursorAndFire((Widget) w, target);
    }
}
