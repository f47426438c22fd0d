/*
 * Shows a paged table of players and a one-row invite table, and keeps one of them as the current
 * widget that is painted and gets input first. Activation and the prev/next commands send a
 * QuestRequest carrying the page number through the canvas and start the loading bar. A response
 * event with param 668 refills the player table from the InventoryResponse arrays, adopts the
 * server's page index and resets the bar. addPlayer replaces the invite table's content with one
 * player and switches to it, and command 2416 switches back to the player table.
 */
package app.room;

import app.net.packet.InventoryResponse;
import app.net.packet.PlayerInfo;
import app.net.packet.QuestRequest;
import ui.Event;
import ui.ItemList;
import ui.LoadingBar;
import ui.Widget;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * 邀舞界面.<br>
 * 显示玩家列表和邀请选人列表，支持翻页浏览玩家.
 */
public final class InviteScreen extends Widget {
    /** 玩家列表菜单（浏览模式） */
    public ui.ItemList playerMenu;
    /** 邀请选择菜单（选人模式） */
    public ui.ItemList inviteMenu;
    /** 当前显示的菜单 */
    Widget current;
    /** 当前页码 */
    int page;

    public InviteScreen() {
        this.playerMenu = new ItemList();
        this.inviteMenu = new ItemList();
        this.playerMenu.setCapacity(14);
        this.inviteMenu.setCapacity(5);
        // Both tables get the same four column values, so their rows line up the same way under
        // the shared headers.
        int[] columns = new int[]{4, 53, 77, 101};
        this.playerMenu.setColumns(4, columns);
        this.inviteMenu.setColumns(4, columns);
        this.playerMenu.setLeftSoftKey(2411, "好友");
        this.playerMenu.setRightSoftKey(2409, "返回");
        this.playerMenu.markerSide = 2;
        this.inviteMenu.setLeftSoftKey(2415, "邀舞");
        this.inviteMenu.setRightSoftKey(2416, "返回");
        String[] headers;
        (headers = new String[4])[0] = "名字";
        headers[1] = "称号";
        headers[2] = "状态";
        headers[3] = "性别";
        this.playerMenu.setHeaders(headers, 16759616);
        this.inviteMenu.setHeaders(headers, 16759616);
        // Only the player table gets the prev/next commands that handleCommand turns into page
        // changes, so the invite table has no paging.
        this.playerMenu.setPrevNextCommands(2401, 2402);
        // Starts in browse mode on page 1, which onActivate then requests.
        this.current = this.playerMenu;
        this.page = 1;
    }

    public final void onActivate() {
        this.requestPage();
    }

    /** 请求当前页的玩家数据 */
    public final void requestPage() {
        QuestRequest request;
        (request = new QuestRequest()).setQuestId(this.page);
        Dance.getCanvas().sendMessage(request);
        // The bar started here is reset when handleResponse or addPlayer receives data.
        LoadingBar.getInstance().start(30000, 130);
    }

    /** 清空邀请列表，显示指定玩家并切换到邀请列表 */
    public final void addPlayer(PlayerInfo player) {
        // The invite table holds only the player passed last; any earlier row is dropped.
        this.inviteMenu.clearItems();
        String[] cells;
        (cells = new String[4])[0] = player.name;
        int color = 16777215;
        // 自己的名字以红色显示
        if (cells[0].equals(Dance.nickname)) {
            color = 16711680;
        }

        cells[1] = player.title;
        // A state other than 0, 1 or 2 leaves cells[2] null, and that null is also passed as the
        // row's last argument.
        switch(player.state) {
        case 0:
            cells[2] = "空闲";
            break;
        case 1:
            cells[2] = "等待";
            break;
        case 2:
            cells[2] = "忙碌";
        }

        // Gender 0 is shown as female and any other value as male.
        cells[3] = player.gender == 0 ? "女" : "男";
        // The row is tagged with the player id and command 2403, the same format the player table
        // uses.
        this.inviteMenu.addRowWithTag(player.id, player.name, cells, 2403, color, cells[2]);
        this.current = this.inviteMenu;
        LoadingBar.getInstance().reset();
    }

    public final boolean handleEvent(Event event) {
        boolean handled = false;
        // The current table gets first chance; only events it does not handle reach the command
        // and response handlers.
        if (this.current != null && this.current.handleEvent(event)) {
            return true;
        } else {
            // Type 5 events are commands and type 6 are server responses; any other type is
            // reported as unhandled.
            switch(event.type) {
            case 5:
                handled = this.handleCommand(event);
                break;
            case 6:
                handled = this.handleResponse(event);
            }

            return handled;
        }
    }

    public final boolean handleCommand(Event event) {
        switch(event.param) {
        case 2401:
            // The page never drops below 1, but the request is still sent, so pressing previous on
            // page 1 reloads page 1.
            if (this.page > 1) {
                --this.page;
            }

            this.requestPage();
            return true;
        case 2402:
            // No upper bound here; handleResponse replaces page with the server's pageIndex, so
            // asking for page 4 and getting pageIndex 3 back leaves page at 3.
            ++this.page;
            this.requestPage();
            return true;
        case 2416:
            // The invite row is kept until the next addPlayer call clears it.
            this.current = this.playerMenu;
            return true;
        default:
            return false;
        }
    }

    public final boolean handleResponse(Event event) {
        int i;
        String[] cells;
        int color;
        switch(event.param) {
        case 668:
            InventoryResponse response = (InventoryResponse)event.data;
            this.playerMenu.clearItems();

            // The response's name, title, status, gender and id arrays are read in parallel for
            // the first count entries.
            for(i = 0; i < response.count; ++i) {
                (cells = new String[4])[0] = response.names[i];
                color = 16777215;
                // 自己的名字以红色显示
                if (cells[0].equals(Dance.nickname)) {
                    color = 16711680;
                }

                cells[1] = response.titles[i];
                switch(response.statuses[i]) {
                case 0:
                    cells[2] = "空闲";
                    break;
                case 1:
                    cells[2] = "等待";
                    break;
                case 2:
                    cells[2] = "忙碌";
                }

                cells[3] = response.genders[i] == 0 ? "女" : "男";
                this.playerMenu.addRowWithTag(response.ids[i], response.names[i], cells, 2403, color, cells[2]);
            }

            this.playerMenu.setPageInfo(response.pageIndex, response.pageCount);
            // Syncing the local page to the server's value keeps the next prev/next step relative
            // to what is actually shown.
            this.page = response.pageIndex;
            LoadingBar.getInstance().reset();
            return true;
        default:
            return false;
        }
    }

    public final void paint(Graphics graphics) {
        // Only the current table is drawn; the other keeps its rows but stays hidden.
        if (this.current != null) {
            current.paint(graphics);
        }
    }

    public final void releaseMemory() {
        // Each table is released once and its field nulled, so a repeat call does nothing.
        if (this.playerMenu != null) {
            this.playerMenu.releaseMemory();
            this.playerMenu = null;
        }
        if (this.inviteMenu != null) {
            this.inviteMenu.releaseMemory();
            this.inviteMenu = null;
        }
    }
}
