/*
 * Hosts the in-room screen as a stack of widgets: a tab container holding the room view and the
 * chat page sits at the bottom, and popups and dialogs are pushed above it. Input goes to the
 * stack from the top down; only events that no screen consumes reach this class's own handling.
 * That handling either turns menu commands into outgoing packets and new overlays, or turns server
 * replies into result dialogs and room updates. Most requests start the shared loading bar, and
 * the matching reply case resets it. Overlays leave the stack through popScreen, which frees the
 * top screen.
 */
package app;

import app.net.packet.AccountInfo;
import app.net.packet.AckReply;
import app.net.packet.BalanceResponse;
import app.net.packet.CountRequest;
import app.net.packet.CredentialsRequest;
import app.net.packet.CharacterCreateRequest;
import net.packet.GiftRequest;
import app.net.packet.HeartbeatRequest;
import app.net.packet.MoveRequest2;
import app.net.packet.PingRequest3;
import app.net.packet.PlayerProfile;
import app.net.packet.PlayerStatsReply;
import app.net.packet.PointsResponse;
import app.net.packet.ProfileResponse;
import app.net.packet.RankResponse;
import app.net.packet.RegisterRequest;
import app.net.packet.RenameRequest2;
import app.net.packet.ScoreResponse;
import app.net.packet.ScoreResponse2;
import app.net.packet.ServerLoginRequest;
import app.net.packet.ShopBuyRequest;
import app.net.packet.SlotSelectRequest;
import app.net.packet.StatusResponse;
import app.net.packet.TimeResponse;

import app.room.ChatPage;
import app.room.PlayerScreen;
import app.ui.FriendScreen;
import app.ui.GameCanvas;
import app.ui.MusicMenu;
import app.ui.ShopMenu;

import ui.Event;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuStack;
import ui.PopupMenu;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import midlet.Dance;

/**
 * Root room widget that owns the overlay stack and routes unconsumed events to its command and
 * server-message switches; it holds the room view and chat page so commands can read room state
 * such as ownership, key count and mode.
 */
public final class RoomScreen extends Widget {
    // Overlay stack; the last element is the topmost screen
    Vector screens;
    /**
     * Tab container built in the constructor; it is the first screen pushed, so it sits at index 0
     * under every overlay.
     */
    MenuStack tabs;
    Dance dance;
    /**
     * Room view whose isOwner, keyCount, syncMode, mode, infoMenu and ticker drive the owner-only
     * menus, invites and chat ticker below.
     */
    public app.room.RoomScreen room;
    /**
     * Chat tab; server chat lines are appended to its menu, and its selected item supplies the
     * name for the chat popup.
     */
    ChatPage chatPanel;

    /**
     * Builds the two tabs, registering the room view under 14 and the chat page under 6, lays them
     * out, then pushes the container as the base screen.
     */
    public RoomScreen(Dance dance) {
        this.dance = dance;
        this.screens = new Vector();
        this.tabs = new MenuStack(dance);
        this.room = new app.room.RoomScreen();
        this.chatPanel = new ChatPage(dance);
        this.tabs.add(this.room, 14);
        this.tabs.add(this.chatPanel, 6);
        this.tabs.layout();
        this.pushScreen(this.tabs);
    }

    /**
     * Walks the stack from the last element down, so the topmost overlay sees each event first;
     * the first widget that returns true stops the search. Only when every screen declines does
     * this method's own switch run, routing type 5 to commands and type 6 to server messages. For
     * type 2, only param 12 is handled: it posts command 2201, the broadcast message form.
     */
    public final boolean handleEvent(Event event) {
        for(int index = this.screens.size() - 1; index >= 0; --index) {
            if (((Widget)this.screens.elementAt(index)).handleEvent(event)) {
                return true;
            }
        }

        switch(event.type) {
        case 2:
            switch(event.param) {
            case 12:
                Widget.addEvent(5, 2201);
                return true;
            default:
                return false;
            }
        case 5:
            return this.handleCommand(event);
        case 6:
            return this.handleServerMessage(event);
        default:
            return false;
        }
    }

    /**
     * Returns true for every listed command, including ones whose data turns out to be null, and
     * false only for unknown params. Many cases close the popup that raised them with popScreen,
     * which removes whatever is topmost. With only the tabs on the stack, that would be the tabs
     * themselves.
     */
    public final boolean handleCommand(Event event) {
        switch(event.param) {
        // Both 168 and 2103 just close the top overlay; 2103 is the generic cancel and return
        // command used by the dialogs and soft keys below.
        case 168:
            this.popScreen();
            break;
        case 2103:
            this.popScreen();
            break;
        case 2105: {
            MenuItem item;
            // The amount comes from the item's value, which the 2152 dialog sets. Choosing its 50G
            // entry, for example, sends a gift request with amount 50.
            if ((item = (MenuItem)event.data) != null) {
                GiftRequest gift;
                (gift = new GiftRequest()).setAmount(item.value);
                Dance.getCanvas().sendMessage(gift);
                LoadingBar.getInstance().start(30000, 130);
                this.popScreen();
            }
            break;
        }
        case 2106: {
            SlotSelectRequest kick;
            (kick = new SlotSelectRequest()).setSlot(1);
            Dance.getCanvas().sendMessage(kick);
            this.popScreen();
            LoadingBar.getInstance().start(30000, 130);
            break;
        }
        case 2107: {
            String songName;
            // Posted by server case 631 with the room song's name when no local copy is found. The
            // dialog offers 2117 to fetch the song and 2103 to dismiss.
            if ((songName = (String)event.data) != null) {
                MenuList dialog;
                (dialog = new MenuList(103)).setText((new StringBuffer()).append("\u60a8\u672a\u4e0b\u8f7d\u623f\u95f4\u8bbe\u5b9a\u7684\u97f3\u4e50\u201c").append(songName).append("\u201d\uff0c\u56e0\u6b64\uff0c\u6e38\u620f\u5c06\u65e0\u58f0\u8fd0\u884c\u3002").toString());
                dialog.addItemWithHint(2117, "\u7acb\u5373\u4e0b\u8f7d\u97f3\u4e50", songName);
                dialog.addItem(2103, "\u65e0\u58f0\u5c31\u65e0\u58f0");
                this.pushScreen(dialog);
            }
            break;
        }
        case 2108:
            // Opens a free-text form tagged 100002; the matching 100002 case below sends its first
            // field as an invite.
            GameCanvas.markQuit();
            this.dance.showMessageForm("", 100002);
            this.popScreen();
            break;
        case 2109: {
            // The invite popup is popped before the friend screen is pushed, so the friend
            // screen's 2103 return key lands back on the room tabs. It opens on tab 1, switches
            // its list to invite commands and clears the left soft key.
            this.popScreen();
            FriendScreen friendScreen;
            (friendScreen = new FriendScreen(this.dance)).onShow();
            friendScreen.tabs.select(1);
            friendScreen.tabs.layout();
            friendScreen.friendList.useInviteCommand();
            friendScreen.friendList.menu.setLeftSoftKey(0, "");
            friendScreen.friendList.menu.setRightSoftKey(2103, "\u8fd4\u56de");
            this.pushScreen(friendScreen);
            break;
        }
        case 2110: {
            Integer bonus;
            // Shows the bonus amount with the G suffix appended to the Integer. Accepting only
            // closes the dialog; refusing sends 2104.
            if ((bonus = (Integer)event.data) != null) {
                MenuList dialog;
                (dialog = new MenuList(103)).setText((new StringBuffer()).append("\u623f\u4e3b\u5c06\u6b64\u623f\u95f4\u5956\u91d1\u8bbe\u7f6e\u4e3a\u201c").append(bonus).append("G\u3002").toString());
                dialog.addItem(2103, "\u63a5\u53d7");
                dialog.addItem(2104, "\u62d2\u7edd\uff0c\u9000\u51fa\u623f\u95f4");
                this.pushScreen(dialog);
            }
            break;
        }
        case 2111: {
            MenuItem item;
            // Opens a form tagged 100000 with the chosen player's name. The popup is popped even
            // when no item came with the event.
            if ((item = (MenuItem)event.data) != null) {
                GameCanvas.markQuit();
                this.dance.showMessageForm(item.name, 100000);
            }

            this.popScreen();
            break;
        }
        case 2112: {
            MenuItem item;
            // Same as 2111, but the form is tagged 100001, whose case sends a friend request.
            if ((item = (MenuItem)event.data) != null) {
                GameCanvas.markQuit();
                this.dance.showMessageForm(item.name, 100001);
            }

            this.popScreen();
            break;
        }
        case 2113: {
            MenuItem item;
            if ((item = (MenuItem)event.data) != null) {
                // The popup is popped before the player screen is pushed, so the new screen is on
                // top and its 2103 return key pops it back to the tabs.
                PlayerScreen playerScreen = new PlayerScreen(this.dance);
                this.popScreen();
                this.pushScreen(playerScreen);
                playerScreen.setUser(item.name);
                playerScreen.menu.setRightSoftKey(2103, "\u8fd4\u56de");
            }
            break;
        }
        case 2114: {
            MenuItem selected;
            // Raised by chat lines, which case 545 adds with the sender as their first argument
            // and 2114 as their command. The popup's entries carry the selected item's name onward
            // to 2112, 2111 and 2113.
            if ((selected = this.chatPanel.menu.getSelectedItem()) != null) {
                PopupMenu popup;
                (popup = new PopupMenu()).addItem(2112, "\u52a0\u4e3a\u597d\u53cb", 0, selected.name);
                popup.addItem(2111, "\u53d1\u9001\u7559\u8a00", 0, selected.name);
                popup.addItem(2113, "\u67e5\u770b\u73a9\u5bb6", 0, selected.name);
                popup.addItem(2103, "\u53d6\u6d88");
                this.pushScreen(popup);
            }
            break;
        }
        case 2115: {
            // 2115 sends one ping, 2116 a ping followed by a heartbeat; both then post command
            // 113.
            PingRequest3 ping = new PingRequest3();
            Dance.getCanvas().sendMessage(ping);
            Widget.addEvent(5, 113);
            break;
        }
        case 2116: {
            PingRequest3 ping = new PingRequest3();
            Dance.getCanvas().sendMessage(ping);
            HeartbeatRequest heartbeat = new HeartbeatRequest();
            Dance.getCanvas().sendMessage(heartbeat);
            Widget.addEvent(5, 113);
            break;
        }
        case 2117: {
            MenuItem item;
            // Opens the song list in detail view, requests the song named by the item, and pushes
            // the menu with the loading bar running. Construction, onShow and layout come before
            // the push so the menu is ready when first painted.
            if ((item = (MenuItem)event.data) != null) {
                MusicMenu musicMenu;
                (musicMenu = new MusicMenu(this.dance)).onShow();
                musicMenu.songList.inDetail = true;
                musicMenu.menu.layout();
                musicMenu.songList.songMenu.setRightSoftKey(2103, "\u8fd4\u56de");
                CharacterCreateRequest download;
                (download = new CharacterCreateRequest()).configure(3, 1, item.name);
                Dance.getCanvas().sendMessage(download);
                this.pushScreen(musicMenu);
                LoadingBar.getInstance().start(30000, 130);
            }
            break;
        }
        case 2151:
            // Owner only. Each entry offers the opposite of the current setting: with keyCount 4
            // the popup shows 2155, which requests 8 keys; otherwise it shows 2154, which requests
            // 4. In the same way, syncMode 0 offers 2161, which sends count 1, and any other value
            // offers 2160, which sends count 0.
            if (this.room.isOwner == 1) {
                PopupMenu popup;
                // Offer the setting the owner can switch to
                (popup = new PopupMenu()).addItem(this.room.keyCount == 4 ? 2155 : 2154, this.room.keyCount == 4 ? "\u952e\u6570\uff1a\u516b\u952e" : "\u952e\u6570\uff1a\u56db\u952e");
                popup.addItem(this.room.syncMode == 0 ? 2161 : 2160, this.room.syncMode == 0 ? "\u6a21\u5f0f\uff1a\u540c\u6b65" : "\u6a21\u5f0f\uff1a\u81ea\u7531");
                popup.addItem(2103, "\u53d6\u6d88");
                this.pushScreen(popup);
            }
            break;
        case 2152:
            // Owner only. The four amounts travel as item values to case 2105.
            if (this.room.isOwner == 1) {
                MenuList dialog;
                (dialog = new MenuList(103)).setText("\u8d25\u65b9\u5c06\u53d1\u5956\u91d1\u7ed9\u80dc\u65b9\uff0c\u91d1\u989d\u4efb\u9009\u5982\u4e0b\uff1a");
                dialog.addItemWithValue(2105, "10G", 10);
                dialog.addItemWithValue(2105, "50G", 50);
                dialog.addItemWithValue(2105, "100G", 100);
                dialog.addItemWithValue(2105, "200G", 200);
                dialog.addItem(2103, "\u53d6\u6d88");
                this.pushScreen(dialog);
            }
            break;
        case 2153: {
            MusicMenu musicMenu;
            (musicMenu = new MusicMenu(this.dance)).switchTab(8);
            this.pushScreen(musicMenu);
            musicMenu.currentSongSet = true;
            musicMenu.songListPanel.setRightSoftKey(2103, "\u8fd4\u56de");
            break;
        }
        case 2154: {
            ShopBuyRequest keyRequest;
            (keyRequest = new ShopBuyRequest()).setSlotIndex(4);
            Dance.getCanvas().sendMessage(keyRequest);
            this.popScreen();
            break;
        }
        case 2155: {
            ShopBuyRequest keyRequest;
            (keyRequest = new ShopBuyRequest()).setSlotIndex(8);
            Dance.getCanvas().sendMessage(keyRequest);
            this.popScreen();
            break;
        }
        case 2157: {
            MoveRequest2 move;
            (move = new MoveRequest2()).setSlot(0);
            Dance.getCanvas().sendMessage(move);
            break;
        }
        case 2158: {
            MoveRequest2 move;
            (move = new MoveRequest2()).setSlot(1);
            Dance.getCanvas().sendMessage(move);
            break;
        }
        case 2160: {
            CountRequest modeRequest;
            (modeRequest = new CountRequest()).setCount(0);
            Dance.getCanvas().sendMessage(modeRequest);
            LoadingBar.getInstance().start(30000, 130);
            this.popScreen();
            break;
        }
        case 2161: {
            CountRequest modeRequest;
            (modeRequest = new CountRequest()).setCount(1);
            Dance.getCanvas().sendMessage(modeRequest);
            LoadingBar.getInstance().start(30000, 130);
            this.popScreen();
            break;
        }
        case 2162: {
            MenuItem selected;
            // Player popup for the room's info list; the kick entry 2106 is added only when this
            // client owns the room.
            if ((selected = this.room.infoMenu.getSelectedItem()) != null) {
                PopupMenu popup;
                (popup = new PopupMenu()).addItem(2111, "\u53d1\u9001\u7559\u8a00", 0, selected.name);
                popup.addItem(2113, "\u67e5\u770b\u73a9\u5bb6", 0, selected.name);
                popup.addItem(2112, "\u52a0\u4e3a\u597d\u53cb", 0, selected.name);
                if (this.room.isOwner == 1) {
                    popup.addItem(2106, "\u8e22\u51fa\u623f\u95f4", 0, selected.name);
                }

                popup.addItem(2103, "\u53d6\u6d88");
                this.pushScreen(popup);
            }
            break;
        }
        case 2163: {
            // Lets the user invite either by picking a friend (2109) or by typing a name (2108).
            PopupMenu popup;
            (popup = new PopupMenu()).addItem(2109, "\u9080\u8bf7\u597d\u53cb");
            popup.addItem(2108, "\u8f93\u5165\u88ab\u9080\u8bf7\u4eba\u540d\u5b57");
            popup.addItem(2103, "\u53d6\u6d88");
            this.pushScreen(popup);
            break;
        }
        case 2164: {
            MenuList dialog;
            (dialog = new MenuList(103)).setText("\u8fde\u63a5\u8d85\u65f6\uff0c\u60a8\u5c06\u9000\u51fa\u623f\u95f4\u3002");
            dialog.setMode(1, 3, 2104);
            this.pushScreen(dialog);
            break;
        }
        case 2166: {
            ShopMenu shopMenu;
            (shopMenu = new ShopMenu(this.dance)).switchTab(8);
            shopMenu.itemPanel.menu.setRightSoftKey(2103, "\u8fd4\u56de");
            this.pushScreen(shopMenu);
            break;
        }
        case 2201:
            // The recipient literal passed here is the same one case 100000 compares against, so
            // messages written from this form go out as a broadcast.
            GameCanvas.markQuit();
            this.dance.showMessageForm("\u5927\u5bb6", 100000);
            break;
        case 2219: {
            MenuItem item;
            // Invite sent with the room's mode and the picked item's name, then the picker is
            // closed.
            if ((item = (MenuItem)event.data) != null) {
                RenameRequest2 invite;
                (invite = new RenameRequest2()).configure(this.room.mode, item.name);
                Dance.getCanvas().sendMessage(invite);
                LoadingBar.getInstance().start(30000, 130);
                this.popScreen();
            }
            break;
        }
        case 100000: {
            String[] input;
            // input[1] holds the recipient the form was opened with. A broadcast sends input[0]
            // with the local nickname and leaves without starting the loading bar. A direct
            // message sends input[0], input[1] and the nickname and starts the bar, which reply
            // 559 resets.
            if ((input = (String[])event.data) != null) {
                // Messages addressed to everyone go out as a broadcast
                if (input[1].equals("\u5927\u5bb6")) {
                    RegisterRequest broadcast;
                    (broadcast = new RegisterRequest()).setCredentials(input[0], Dance.nickname);
                    Dance.getCanvas().sendMessage(broadcast);
                    break;
                }
                CredentialsRequest message;
                (message = new CredentialsRequest()).setCredentials(input[0], input[1], Dance.nickname);
                Dance.getCanvas().sendMessage(message);
                LoadingBar.getInstance().start(30000, 130);
            }
            break;
        }
        case 100001: {
            String[] input;
            if ((input = (String[])event.data) != null) {
                // The two fields are passed in reverse order, input[1] then input[0].
                ServerLoginRequest friendRequest;
                (friendRequest = new ServerLoginRequest()).setCredentials(input[1], input[0]);
                Dance.getCanvas().sendMessage(friendRequest);
                LoadingBar.getInstance().start(30000, 130);
            }
            break;
        }
        case 100002: {
            String[] input;
            // Unlike 2219, this path checks that the room view still exists before reading its
            // mode.
            if ((input = (String[])event.data) != null && this.room != null) {
                RenameRequest2 invite;
                (invite = new RenameRequest2()).configure(this.room.mode, input[0]);
                Dance.getCanvas().sendMessage(invite);
                LoadingBar.getInstance().start(30000, 130);
            }
            break;
        }
        default:
            return false;
        }

        return true;
    }

    /**
     * Returns true for each listed reply and false for the rest. Result dialogs close through
     * 2103, except the kicked-out case, which closes through 2104. A result code missing from a
     * case's switch shows no dialog, yet the loading bar is still reset.
     */
    public final boolean handleServerMessage(Event event) {
        switch(event.param) {
        case 521: {
            PlayerProfile profile;
            // Room data is applied only when the reply lists at least one player; 594 follows the
            // same rule for stats.
            if ((profile = (PlayerProfile)event.data).playerCount > 0) {
                this.room.update(profile);
            }
            break;
        }
        case 523: {
            PointsResponse response = (PointsResponse)event.data;
            // The dialog is built before the result is known; it is pushed only for results 0 to
            // 2.
            MenuList dialog = new MenuList(103);
            switch(response.result) {
            case 0:
                dialog.setText("\u8bbe\u7f6e\u573a\u666f\u6210\u529f\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 1:
                dialog.setText("\u6ca1\u6709\u6b64\u573a\u666f\uff0c\u8bbe\u7f6e\u573a\u666f\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("\u8bbe\u7f6e\u573a\u666f\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 538: {
            ScoreResponse2 response = (ScoreResponse2)event.data;
            MenuList dialog = new MenuList(103);
            switch(response.result) {
            case 0:
                dialog.setText("\u8e22\u4eba\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 1:
                dialog.setText("\u60a8\u4e0d\u662f\u623f\u4e3b\uff0c\u4e0d\u80fd\u8e22\u4eba\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("\u60a8\u628a\u5bf9\u65b9\u8e22\u51fa\u4e86\u623f\u95f4\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 3:
                // Result 3 means this client was the one removed, so its dialog closes with 2104
                // instead of the plain 2103.
                dialog.setText("\u60a8\u88ab\u623f\u4e3b\u8e22\u51fa\u4e86\u623f\u95f4\uff01");
                dialog.setMode(1, 3, 2104);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 544: {
            StatusResponse response;
            // Only status 1 produces an error dialog; any other status just stops the loading bar.
            if ((response = (StatusResponse)event.data).status == 1) {
                MenuList dialog;
                (dialog = new MenuList(103)).setText("\u53d1\u8a00\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 545: {
            ProfileResponse chat = (ProfileResponse)event.data;
            // Each chat line goes both to the chat tab, as an item tagged 2114 so it opens the
            // player popup, and to the room's scrolling ticker.
            this.chatPanel.menu.addItem(chat.sender, 0, (new StringBuffer()).append(chat.sender).append("\u8bf4\uff1a").append(chat.message).toString(), 2114, 16777215);
            this.room.ticker.enqueue((new StringBuffer()).append(chat.sender).append("\u8bf4\uff1a").append(chat.message).toString());
            // Keep the newest lines in view
            if (this.chatPanel.menu.itemCount - 7 > this.chatPanel.menu.topIndex) {
                this.chatPanel.menu.topIndex = this.chatPanel.menu.itemCount - 7;
            }
            break;
        }
        case 547: {
            ScoreResponse response = (ScoreResponse)event.data;
            MenuList dialog = new MenuList(103);
            switch(response.result) {
            case 0:
                dialog.setText("\u6dfb\u52a0\u597d\u53cb\u6210\u529f\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 1:
                dialog.setText("\u5bf9\u65b9\u62d2\u7edd,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("\u8be5\u7528\u6237\u4e0d\u5b58\u5728\u6216\u8005\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 3:
                dialog.setText("\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 4:
                dialog.setText("\u8be5\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 559: {
            BalanceResponse response = (BalanceResponse)event.data;
            MenuList dialog = new MenuList(103);
            // Results 1 and 2 show errors; result 0 and others pass silently.
            if (response.result == 1) {
                dialog.setText("\u6b64\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            } else if (response.result == 2) {
                dialog.setText("\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 584: {
            AckReply reply;
            // Any nonzero code is treated as an invite failure.
            if ((reply = (AckReply)event.data).code != 0) {
                MenuList dialog;
                (dialog = new MenuList(103)).setText("\u9080\u8bf7\u597d\u53cb\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 594: {
            PlayerStatsReply stats;
            if ((stats = (PlayerStatsReply)event.data).playerCount > 0) {
                this.room.update(stats);
            }
            break;
        }
        case 633: {
            RankResponse response = (RankResponse)event.data;
            MenuList dialog = new MenuList(103);
            switch(response.result) {
            case 1:
                dialog.setText("\u60a8\u4e0d\u662f\u623f\u4e3b\uff0c\u8bbe\u7f6e\u6e38\u620f\u6a21\u5f0f\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("\u8bbe\u7f6e\u6e38\u620f\u6a21\u5f0f\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 635: {
            TimeResponse response = (TimeResponse)event.data;
            MenuList dialog = new MenuList(103);
            switch(response.result) {
            case 1:
                dialog.setText("\u60a8\u4e0d\u662f\u623f\u4e3b\uff0c\u4e0d\u80fd\u4fee\u6539\u5956\u91d1\u91d1\u989d\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 2:
                dialog.setText("\u8bbe\u7f6e\u5956\u91d1\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
                break;
            case 3:
                dialog.setText("\u60a8\u7684G\u5e01\u4e0d\u591f\uff0c\u8bbe\u7f6e\u5956\u91d1\u5931\u8d25\uff01");
                // Only the insufficient-funds case offers command 166 next to cancel instead of a
                // single-button mode.
                dialog.addItem(166, "\u73b0\u5728\u5145\u503cG\u5e01");
                dialog.addItem(2103, "\u53d6\u6d88");
                this.pushScreen(dialog);
                break;
            case 4:
                dialog.setText("\u5bf9\u65b9\u7684G\u5e01\u4e0d\u591f\uff0c\u8bbe\u7f6e\u5956\u91d1\u5931\u8d25\uff01");
                dialog.setMode(1, 3, 2103);
                this.pushScreen(dialog);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        case 631: {
            AccountInfo info;
            // Warn when the room's music is not available locally
            if (GameCanvas.findStoredSong((info = (AccountInfo)event.data).songId) == -1) {
                Widget.addEventWithData(5, 2107, info.songName);
            }

            LoadingBar.getInstance().reset();
            break;
        }
        default:
            return false;
        }

        return true;
    }

    /**
     * Paints from index 0 upward, so the tabs are drawn first and each overlay is drawn over the
     * screens beneath it.
     */
    public final void paint(Graphics graphics) {
        if (this.screens.size() > 0) {
            for(int index = 0; index < this.screens.size(); ++index) {
                ((Widget)this.screens.elementAt(index)).paint(graphics);
            }

        }
    }

    /**
     * Appends without checking for duplicates; the pushed widget becomes the first to receive
     * events.
     */
    public final void pushScreen(Widget screen) {
        this.screens.addElement(screen);
    }

    /**
     * Frees the top widget before removing it, then requests garbage collection even when the
     * stack was already empty.
     */
    public final void popScreen() {
        if (this.screens.size() > 0) {
            ((Widget)this.screens.elementAt(this.screens.size() - 1)).releaseMemory();
            this.screens.removeElementAt(this.screens.size() - 1);
        }

        System.gc();
    }

    /**
     * Clears and nulls the stack and releases the room and chat views. handleEvent, paint and
     * pushScreen all dereference screens, so none of them may be called after this. The tabs
     * container itself is dropped without a releaseMemory call.
     */
    public final void releaseMemory() {
        if (this.screens != null) {
            this.screens.removeAllElements();
            this.screens = null;
        }

        this.tabs = null;
        if (this.room != null) {
            this.room.releaseMemory();
        }

        this.room = null;
        if (this.chatPanel != null) {
            this.chatPanel.releaseMemory();
        }

        this.chatPanel = null;
        System.gc();
    }
}
