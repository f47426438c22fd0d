package ui;

import static org.junit.Assert.*;
import static ui.Handset.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** MenuList (dialogs with options) and PopupMenu (option menus): selection, disabled options, soft keys. */
public class MenuTest {

    @Before
    public void setUp() throws Exception {
        install();
    }

    /**
     * Fails unless exactly one COMMAND event was posted, and empties the queue either way.
     */
    private static Event only() {
        List<Event> events = posted();
        assertEquals("one event posted", 1, events.size());
        assertEquals(COMMAND, events.get(0).type);
        return events.get(0);
    }

    @Test
    public void menuListSkipsDisabledOptionsAndPostsTheChosenOne() {
        MenuList menu = new MenuList(120);
        menu.addItem(10, "登录");
        menu.addItemWithValue(11, "注册", 5);
        menu.addItem(12, "退出");
        // Disables by index, here 注册.
        menu.disableItem(1);
        // DOWN from option 0 skips the disabled option 1 and lands on 2.
        send(menu, KEY, DOWN);
        send(menu, KEY, FIRE);
        Event e = only();
        assertEquals("the disabled option is skipped", 12, e.param);
        assertEquals("退出", ((MenuItem) e.data).label);
        send(menu, KEY, 3); // digit 2 = up, skipping the disabled option again
        send(menu, KEY, 6); // digit 5 = fire
        assertEquals(10, only().param);
    }

    @Test
    public void menuListSoftKeys() {
        MenuList menu = new MenuList(120);
        menu.addItem(10, "确定");
        menu.addItem(11, "取消");
        send(menu, KEY, DOWN);
        assertTrue(send(menu, SOFT, SOFT_LEFT));
        Event e = only();
        // Without setLeftSoftKey the left soft key acts as the select key.
        assertEquals("without a left key the left soft key picks the option", 11, e.param);
        assertEquals("取消", ((MenuItem) e.data).label);
        menu.setLeftSoftKey(9994, "确定");
        menu.setRightSoftKey(9995, "返回");
        send(menu, SOFT, SOFT_LEFT);
        assertEquals(9994, only().param);
        send(menu, SOFT, SOFT_RIGHT);
        assertEquals(9995, only().param);
        // Type 6 events are left for the screen.
        assertFalse("packets go to the screen", send(menu, 6, 0));
    }

    @Test
    public void popupMenuSkipsDisabledItemsAndFiresTheItemWithItsPayload() {
        PopupMenu popup = new PopupMenu();
        popup.addItem(2001, "查看资料");
        popup.addItem(2002, "加为好友", 42, "bob");
        popup.addItem(2003, "踢出房间");
        // Index 2, 踢出房间, is disabled.
        popup.disableItem(2);
        send(popup, KEY, DOWN);
        send(popup, KEY, FIRE);
        Event e = only();
        assertEquals(2002, e.param);
        MenuItem item = (MenuItem) e.data;
        assertEquals(42, item.value);
        assertEquals("bob", item.name);

        // DOWN from item 1 passes the disabled item 2 and wraps to 0.
        send(popup, KEY, DOWN); // over the disabled last item, wrapping to the first
        send(popup, KEY, FIRE);
        assertEquals(2001, only().param);
        // UP from 0 wraps to the disabled item 2 and skips it to land on 1.
        send(popup, KEY, UP); // wrapping back, over the disabled item
        send(popup, SOFT, SOFT_LEFT); // no left key: the left soft key fires too
        assertEquals(2002, only().param);

        // setSelected can place the cursor on a disabled item, and FIRE there posts nothing.
        popup.setSelected(2);
        send(popup, KEY, FIRE);
        assertTrue("a disabled item posts nothing", posted().isEmpty());
        popup.setRightSoftKey(9995, "返回");
        send(popup, SOFT, SOFT_RIGHT);
        assertEquals(9995, only().param);
    }
}
