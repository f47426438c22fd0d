/*
 * Unit tests for the list widgets without a running MIDlet. `install` sets up the emulator device
 * and clears the shared event queue before each test. `send` and `keys` feed key and soft-key
 * events, and `posted` drains what the widget queued. Rows come from a helper whose row i carries
 * value 100+i and command 300+i, so a posted command shows which row fired. The tests cover cursor
 * moves and scrolling, page rows, soft keys, text wrapping, the capacity limit and the
 * multi-column `ItemList`.
 */
package ui;

import static org.junit.Assert.*;
import static ui.Handset.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** PagedList / ItemList and TextUtil.wrapText: the list rules the room, rank, song and chat screens rest on. */
public class ListTest {

    @Before
    public void setUp() throws Exception {
        install();
    }

    /**
     * Requires exactly one COMMAND event whose data is the very row object (`assertSame`). Since
     * `posted` empties the queue, each check starts from nothing.
     */
    private static void assertPosted(int command, Object data) {
        List<Event> events = posted();
        assertEquals("one event posted", 1, events.size());
        assertEquals(COMMAND, events.get(0).type);
        assertEquals(command, events.get(0).param);
        assertSame(data, events.get(0).data);
    }

    /**
     * Row i has name "user"+i, value 100+i, label "row"+i, command 300+i and a white colour; row
     * 1, for example, posts 301. A capacity of 12 leaves room for the page rows.
     */
    private static PagedList list(int rows) {
        PagedList list = new PagedList();
        list.setCapacity(12);
        for (int i = 0; i < rows; i++) {
            list.addItem("user" + i, 100 + i, "row" + i, 300 + i, 0xFFFFFF);
        }
        return list;
    }

    @Test
    public void selectingARowPostsItsCommandWithTheRow() {
        PagedList list = list(3);
        send(list, KEY, DOWN);
        // Per the comments, 9, 3 and 6 are the raw codes of digits 8, 2 and 5. The cursor goes
        // 0→1→2→1, so FIRE posts row 1's command 301.
        send(list, KEY, 9); // digit 8 = down
        send(list, KEY, 3); // digit 2 = up
        send(list, KEY, FIRE);
        MenuItem row = list.items[1];
        assertPosted(301, row);
        assertEquals(101, row.value);
        assertEquals("user1", row.name);
        send(list, KEY, 6); // digit 5 = fire
        assertPosted(301, row);
    }

    @Test
    public void pageRowsFollowThePageNumbersAndTheCursorScrollsOntoThem() {
        PagedList list = list(7);
        list.setPrevNextCommands(900, 901);
        list.setPageInfo(1, 2);
        // On page 1 of 2 only the next-page row is added after the 7 rows, which gives an
        // `itemCount` of 8.
        assertEquals("page 1 of 2: only 下一页", "下一页", list.items[7].label);
        assertEquals(8, list.itemCount);
        list = list(7);
        list.setPrevNextCommands(900, 901);
        list.setPageInfo(2, 3);
        assertEquals("上一页", list.items[7].label);
        assertEquals("下一页", list.items[8].label);

        // With rows 0-8 and 7 visible, the cursor stops at 8 and the window top becomes 8 - 7 + 1
        // = 2.
        keys(list, DOWN, 10); // 9 rows, 7 visible: the window scrolls, the cursor stops on the last row
        assertEquals(2, list.topIndex);
        assertSame(list.items[8], list.getSelectedItem());
        send(list, KEY, FIRE);
        assertPosted(901, list.items[8]);

        // Six UPs bring the cursor from 8 to the window top at 2. The seventh scrolls the window
        // to 1 with the cursor on row 1.
        keys(list, UP, 7); // back up: the cursor reaches the top of the window, then the window scrolls
        assertEquals(1, list.topIndex);
        assertSame(list.items[1], list.getSelectedItem());
    }

    @Test
    public void softKeysPostTheirCommandsAndOtherKeysPassThrough() {
        PagedList list = list(2);
        list.setLeftSoftKey(210, "确定");
        list.setRightSoftKey(211, "返回");
        send(list, KEY, DOWN);
        assertTrue(send(list, SOFT, SOFT_LEFT));
        assertPosted(210, list.items[1]);
        assertTrue(send(list, SOFT, SOFT_RIGHT));
        assertPosted(211, null);
        // A false return leaves the event to the handler beneath. Neither refused event may post
        // anything.
        assertFalse("left/right keys are for the screen below", send(list, KEY, 15));
        assertFalse("server packets are for the screen", send(list, 6, 0));
        assertTrue(posted().isEmpty());
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtLineBreaks() {
        // At three characters wide, "一二三四五六七" breaks into 3, 3 and 1 characters. Each line break
        // ends a line, so the double break yields one empty line.
        int three = 3 * Widget.charWidth;
        assertArrayEquals(new String[] {"一二三", "四五六", "七", "八", "", "九"},
                TextUtil.wrapText("一二三四五六七\n八\n\n九", three));
        assertArrayEquals("a closing line break adds no empty line", new String[] {"一二"}, TextUtil.wrapText("一二\n", three));
    }

    @Test
    public void longLabelsWrapIntoRowsOfOneEntryAndTheOldestRowsMakeRoom() {
        PagedList list = new PagedList();
        list.setCapacity(6);
        for (int i = 0; i < 4; i++) {
            list.addItem("old", i, "line" + i, 0, 0);
        }
        String text = "这是一条很长的聊天消息，一行放不下，必须折成几行显示";
        list.addItem("bob", 9, text, 77, 0xFF0000);
        int first = 0;
        // The new entry's first row is found by its command 77, since the wrapped rows and the
        // dropped old rows shift its index.
        while (list.items[first].command != 77) {
            first++;
        }
        StringBuilder joined = new StringBuilder();
        for (int i = first; i < list.itemCount; i++) { // the new entry's rows end the list
            MenuItem row = list.items[i];
            assertEquals(77, row.command);
            assertEquals("bob", row.name);
            assertEquals(9, row.value);
            assertTrue(TextUtil.textWidth(row.label) <= list.lineWidth);
            joined.append(row.label);
        }
        assertEquals(text, joined.toString());
        assertTrue("wrapped into several rows", list.itemCount - first > 1);
        // Four old rows plus several wrapped rows exceed the capacity of 6, so rows drop from the
        // front.
        assertNotEquals("the oldest row made room", "line0", list.items[0].label);
    }

    @Test
    public void itemListRowsKeepTheirOwnCellsAndPageWithAHeaderRow() {
        ItemList table = new ItemList();
        table.setColumns(3, new int[] {5, 37, 68});
        table.setHeaders(new String[] {"房间", "人数", "状态"}, 0xFFBB40);
        table.setPrevNextCommands(900, 901);
        // Rows 0 and 3 keep their own cell values below, although the array was overwritten for
        // each later row.
        String[] cells = new String[3]; // callers reuse one array for every row
        for (int i = 0; i < 10; i++) {
            cells[0] = "room" + i;
            cells[1] = i + "/6";
            cells[2] = "等待";
            table.addRow(i, "host" + i, cells, 2100, 0xFFFFFF);
        }
        // Ten rows plus 上一页 and 下一页 give 12 entries.
        table.setPageInfo(2, 3); // 10 rows + 上一页 + 下一页 fit
        assertEquals(12, table.itemCount);
        assertEquals("room0", table.items[0].cells[0]);
        assertEquals("3/6", table.items[3].cells[1]);

        send(table, KEY, DOWN);
        send(table, KEY, FIRE);
        assertPosted(2100, table.items[1]);
        assertEquals("host1", table.items[1].name);

        // From row 1, the cursor stops on the last entry, 11. With 6 rows a window, the top
        // becomes 11 - 6 + 1 = 6.
        keys(table, DOWN, 12); // the header takes a row: 6 rows a window
        assertEquals(6, table.topIndex);
        assertSame(table.items[11], table.getSelectedItem());
        send(table, KEY, FIRE);
        assertPosted(901, table.items[11]);

        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(128, 160);
        // Passes as long as painting header, table rows and page rows together throws nothing.
        table.paint(screen.getGraphics()); // table rows and page rows (no cells) paint together
    }
}
