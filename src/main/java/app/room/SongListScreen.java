/*
 * Shows the song catalogue from static GameCanvas arrays as a two-column table of name and
 * difficulty, ten songs per page, and sends the selected song to the server. showPage computes the
 * page count, clamps the requested page and fills the rows; onActivate shows page 1 only on first
 * activation, and refresh redraws the table's current page. Prev and next step one page, and
 * command 4503 sends an ItemSelectRequest with the selected row's value and starts the loading
 * bar.
 */
package app.room;

import app.query.ItemSelectRequest;
import app.ui.GameCanvas;
import ui.ItemList;
import ui.LoadingBar;
import ui.MenuItem;
import ui.TextUtil;
import ui.Widget;
import ui.Event;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * 歌曲选择界面.<br>
 * 显示歌曲列表（曲名+难度），支持翻页，选中歌曲后向服务器发送请求.
 */
public final class SongListScreen extends Widget {
    /** 歌曲列表菜单 - 支持两列（曲名+难度）和翻页 */
    public ui.ItemList songMenu;
    /** 当前页码 */
    int currentPage;
    /** 总页数 */
    int pageCount;
    /** 是否已初始化显示 */
    boolean started;

    public SongListScreen(Dance dance) {
        this.currentPage = 1;
        this.songMenu = new ItemList();
        this.songMenu.setBackgroundColor(backgroundColor);
        this.songMenu.setCapacity(13);
        int[] columns = new int[]{6, 86};
        this.songMenu.setColumns(2, columns);
        this.songMenu.markerSide = 2;
        String[] headers = new String[]{"曲名", "难度"};
        this.songMenu.setHeaders(headers, 16759616);
        // Commands 4500 and 4501 are the ones handleCommand turns into page steps.
        this.songMenu.setPrevNextCommands(4500, 4501);
        // The left soft key starts with command 0 and no label; callers replace it through
        // setLeftSoftKey.
        this.songMenu.setLeftSoftKey(0, "");
        this.songMenu.setRightSoftKey(125, "返回");
    }

    public final void setLeftSoftKey(int command, String label) {
        this.songMenu.setLeftSoftKey(command, label);
    }

    public final void setRightSoftKey(int command, String label) {
        this.songMenu.setRightSoftKey(command, label);
    }

    /**
     * 首次调用时显示第1页歌曲.
     */
    public final void onActivate() {
        // The flag keeps later activations from jumping back to page 1.
        if (!this.started) {
            this.started = true;
            this.showPage(1);
        }
    }

    /**
     * 刷新当前页歌曲列表.
     */
    public final void refresh() {
        // Uses the table's own page when the table exists, otherwise the last page showPage
        // recorded.
        this.showPage(this.songMenu == null ? this.currentPage : this.songMenu.currentPage);
    }

    public final boolean handleEvent(Event event) {
        if (this.songMenu != null && this.songMenu.handleEvent(event)) {
            return true;
        } else if (event.type == 4) {
            // 左右软键转为对应的菜单命令
            if (event.param == 18) {
                if (this.leftKey != -1) {
                    addEvent(5, this.leftKey);
                }
            } else if (event.param == 19 && this.rightKey != -1) {
                addEvent(5, this.rightKey);
            }

            return true;
        } else if (event.type == 5) {
            return this.handleCommand(event);
        } else {
            return false;
        }
    }

    final boolean handleCommand(Event event) {
        switch(event.param) {
        case 4500:
            if (this.songMenu.currentPage > 1) {
                this.showPage(this.songMenu.currentPage - 1);
            }
            return true;
        case 4501:
            // Next is sent even from the last page; showPage clamps the page, so the last page is
            // simply shown again.
            if (this.songMenu.currentPage >= 0) {
                this.showPage(this.songMenu.currentPage + 1);
            }
            return true;
        case 4503:
            MenuItem selected;
            // With no selection nothing is sent, but the command is still reported as handled.
            if ((selected = this.songMenu.getSelectedItem()) != null) {
                ItemSelectRequest request;
                (request = new ItemSelectRequest()).setItemId(selected.value);
                Dance.getCanvas().sendMessage(request);
                LoadingBar.getInstance().start(30000, 130);
            }
            return true;
        }

        return false;
    }

    public final void paint(Graphics graphics) {
        this.songMenu.paint(graphics);
    }

    /** 显示指定页的歌曲列表 */
    final void showPage(int page) {
        // If any song array is null, the table and page count are left as they were.
        if (GameCanvas.songIds != null && GameCanvas.songLevels != null && GameCanvas.songNames != null) {
            // Ceiling division by ten: 23 songs give 3 pages and 20 songs give 2.
            this.pageCount = GameCanvas.songCount % 10 == 0 ? GameCanvas.songCount / 10 : GameCanvas.songCount / 10 + 1;
            String[] cells = new String[2];
            int color = 16777215;
            this.songMenu.clearItems();
            // Zero or negative pages become page 1.
            if (page <= 0) {
                page = 1;
            }

            int rows = 1;
            // Ten songs or fewer fit on one page, so all are listed; with no songs the page count
            // is 0 and no rows are added.
            if (GameCanvas.songCount <= 10) {
                rows = GameCanvas.songCount;
                page = 1;

                for(int i = 0; i < rows; ++i) {
                    // 曲名过宽时截断并加 "~"
                    if (TextUtil.textWidth(GameCanvas.songNames[i]) > 125) {
                        cells[0] = GameCanvas.songNames[i].substring(0, TextUtil.fitLength(120, GameCanvas.songNames[i])) + "~";
                    } else {
                        cells[0] = GameCanvas.songNames[i];
                    }

                    cells[1] = "" + GameCanvas.songLevels[i];
                    // The second argument is an empty string for the first two catalogue songs and
                    // null for the rest.
                    this.songMenu.addRow(GameCanvas.songIds[i], i < 2 ? "" : null, cells, 4502, color);
                }
            } else {
                // Pages before the last get ten rows; a page at or past the last is clamped to it
                // and gets the remainder, so with 23 songs page 5 becomes page 3 with 3 rows.
                if (page < this.pageCount) {
                    rows = 10;
                } else {
                    page = this.pageCount;
                    rows = GameCanvas.songCount - 10 * (page - 1);
                }

                for(int i = 0; i < rows; ++i) {
                    // Row i of page p shows catalogue entry 10 * (p - 1) + i.
                    cells[0] = GameCanvas.songNames[10 * (page - 1) + i];
                    cells[1] = "" + GameCanvas.songLevels[10 * (page - 1) + i];
                    this.songMenu.addRow(GameCanvas.songIds[10 * (page - 1) + i], 10 * (page - 1) + i < 2 ? "" : null, cells, 4502, color);
                }
            }

            // Both the table and currentPage record the clamped page, not the one requested.
            this.songMenu.setPageInfo(page, this.pageCount);
            this.currentPage = page;
        }
    }

    public final void releaseMemory() {
        // Only hints the VM to collect; the table itself is not released.
        System.gc();
    }
}
