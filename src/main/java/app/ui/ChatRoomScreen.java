/*
 * Runs a chat-lobby screen as a stack of widgets: onShow builds four pages inside a MenuStack and
 * pushes it as the bottom layer, and popups, dialogs and sub-screens are pushed above it.
 * handleEvent gives the top widget the first chance at each event. Commands that fall through go
 * to handleMenuCommand, which mostly builds a request, sends it through Dance.getCanvas() and
 * starts the shared LoadingBar. Server replies go to handleServerMessage, which resets that bar
 * and shows the outcome as a popup. paint draws the whole stack from bottom to top, and
 * releaseMemory drops it.
 */
package app.ui;

import app.login.CodeResponse;
import app.login.LoginRequest;
import app.login.LoginResponse;
import app.login.SessionRequest;
import app.net.packet.AccountInfo;
import app.net.packet.AccountInfoResponse;
import app.net.packet.BalanceResponse;
import app.net.packet.CharacterCreateRequest;
import app.net.packet.CreateRoomRequest;
import app.net.packet.CredentialsRequest;
import app.net.packet.ExpReply;
import app.net.packet.HeartbeatRequest;
import app.net.packet.HeartbeatRequest2;
import app.net.packet.LoginRequest2;
import app.net.packet.LogoutRequest;
import app.net.packet.LogoutRequest2;
import app.net.packet.NameRequest;
import app.net.packet.PingRequest3;
import app.net.packet.PlayerInfo;
import app.net.packet.PlayerProfile;
import app.net.packet.ScoreResponse;
import app.net.packet.ServerLoginRequest;
import app.net.packet.SyncRequest;
import app.net.packet.TokenRequest;
import app.room.InviteScreen;
import app.room.ChatPage;
import app.room.PlayerScreen;
import app.room.RoomListScreen;
import app.room.UserListPage;
import app.screen.InputBox;
import midlet.Dance;
import ui.Event;
import ui.InputDialog;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuStack;
import ui.PopupMenu;
import ui.Widget;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ChatRoomScreen extends Widget {

    /**
     * Widget stack; the last element is the top, which receives events first and is painted last.
     */
    Vector screens;
    /**
     * Holds the four pages built in onShow; it is always the bottom element of screens.
     */
    MenuStack toolbar;
    Dance midlet;
    RoomListScreen roomList;
    ChatPage messagePanel;
    InviteScreen playerList;
    PlayerScreen playerPanel;
    /**
     * Created only when a 521 reply reports at least one player.
     */
    app.RoomScreen roomScreen;
    // 0: public chat, 1: private message
    int privateMode = 0;
    /**
     * Time of the last public message that was actually sent. It starts at 0, so the first public
     * message always passes the 5-second check.
     */
    long lastSpeakTime;

    /**
     * Stores only the midlet; the pages and the stack are built later in onShow.
     */
    public ChatRoomScreen(Dance midlet) {
        this.midlet = midlet;
    }

    /**
     * Each call builds a new stack and new pages, replacing any earlier ones. onShow must run
     * before handleEvent or paint, because both read screens.
     */
    public final void onShow() {
        screens = new Vector();
        roomList = new RoomListScreen();
        messagePanel = new ChatPage(midlet);
        // The left soft key posts 2408 and the right posts 2409; handleMenuCommand handles both
        // below.
        messagePanel.menu.setLeftSoftKey(2408, "\u53d1\u8a00");
        messagePanel.menu.setRightSoftKey(2409, "\u8fd4\u56de");
        playerList = new InviteScreen();
        playerPanel = new PlayerScreen(midlet);
        toolbar = new MenuStack(midlet);
        toolbar.add(roomList, 1);
        toolbar.add(messagePanel, 6);
        toolbar.add(playerList, 7);
        toolbar.add(playerPanel, 4);
        // The pages are laid out before the toolbar is pushed, so it becomes the base layer under
        // every later popup.
        toolbar.layout();
        pushScreen(toolbar);
    }

    /**
     * Sends a LogoutRequest each time the screen is activated, then selects the toolbar page at
     * index 0.
     */
    public final void onActivate() {
        Dance.getCanvas().sendMessage(new LogoutRequest());
        toolbar.select(0);
    }

    /**
     * Only the topmost widget is offered the event. If it consumes the event, nothing below it
     * sees it. Otherwise type 2 is checked for param 12, type 5 goes to handleMenuCommand and type
     * 6 goes to handleServerMessage.
     */
    public final boolean handleEvent(Event evt) {
        boolean flag;
        if (screens.size() > 0 && ((Widget) screens.elementAt(screens.size() - 1)).handleEvent(evt)) {
            flag = true;
        } else {
            switch (evt.type) {
                case 2:
                    switch (evt.param) {
                        case 12:
                            // Posts command 2408, the same one the message panel's left soft key
                            // sends, so both inputs reach one handler.
                            Widget.addEvent(5, 2408);
                            return true;
                        default:
                            return false;
                    }
                case 5:
                    flag = handleMenuCommand(evt);
                    break;
                case 6:
                    flag = handleServerMessage(evt);
                    break;
                default:
                    return false;
            }
        }
        return flag;
    }

    /**
     * Returns true for every command it recognises and false for any other, which handleEvent then
     * returns as well. Many cases call popScreen first to close the popup that issued the command,
     * before pushing anything new.
     */
    public final boolean handleMenuCommand(Event event) {
        switch (event.param) {
            // Each of the four entries added here is handled below, and each of those cases pops
            // this popup again.
            case 2053:
                PopupMenu popup;
                (popup = new PopupMenu()).addItem(2056, "\u901f\u914d");
                popup.addItem(2057, "\u8fdb\u5165\u6307\u5b9a\u623f\u95f4");
                popup.addItem(2058, "\u521b\u5efa\u623f\u95f4");
                popup.addItem(2060, "\u53d6\u6d88");
                pushScreen(popup);
                break;
            case 2056:
                SyncRequest request = new SyncRequest();
                Dance.getCanvas().sendMessage(request);
                // Every request sent from this class starts the LoadingBar with these same
                // arguments; the reply handlers in handleServerMessage call reset on it.
                LoadingBar.getInstance().start(30000, 130);
                popScreen();
                break;
            case 2057:
                popScreen();
                InputDialog dialog;
                (dialog = new InputDialog(103)).setTitle("\u8bf7\u8f93\u5165\u623f\u95f4\u53f7\uff1a");
                // The dialog's confirm option 2062 returns the typed text as event.data, which
                // case 2062 reads.
                dialog.setInputText("000", 3);
                dialog.addOption(2062, "\u786e\u5b9a");
                dialog.addOption(2060, "\u53d6\u6d88");
                pushScreen(dialog);
                break;
            case 2058:
                CreateRoomRequest createRoom = new CreateRoomRequest();
                Dance.getCanvas().sendMessage(createRoom);
                LoadingBar.getInstance().start(30000, 130);
                popScreen();
                break;
            case 2060:
                popScreen();
                break;
            case 2062:
                String filter;
                if ((filter = (String) event.data) != null) {
                    LogoutRequest2 enterRoom;
                    (enterRoom = new LogoutRequest2()).roomIndex = Integer.parseInt(filter) - 1;
                    Dance.getCanvas().sendMessage(enterRoom);
                    popScreen();
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2063:
                popScreen();
                MenuItem item;
                if ((item = (MenuItem) event.data) != null) {
                    MusicMenu option;
                    (option = new MusicMenu(midlet)).onShow();
                    option.songList.inDetail = true;
                    option.songList.songMenu.clearItems();
                    option.songList.songMenu.setRightSoftKey(2407, "\u8fd4\u56de");
                    CharacterCreateRequest songSearch;
                    (songSearch = new CharacterCreateRequest()).configure(3, 1, item.name);
                    Dance.getCanvas().sendMessage(songSearch);
                    pushScreen(option);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2064:
                // Posted straight from the 631 handler when the room's song is stored locally. No
                // popup is open in that case, so nothing is popped here.
                if ((item = (MenuItem) event.data) != null) {
                    HeartbeatRequest2 joinRoom;
                    (joinRoom = new HeartbeatRequest2()).roomIndex = item.value;
                    Dance.getCanvas().sendMessage(joinRoom);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2065:
                // Same request as 2064, but this arrives from the popup built in case 631, so that
                // popup is popped too.
                if ((item = (MenuItem) event.data) != null) {
                    HeartbeatRequest2 joinRoom;
                    (joinRoom = new HeartbeatRequest2()).roomIndex = item.value;
                    Dance.getCanvas().sendMessage(joinRoom);
                    popScreen();
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2104:
                PingRequest3 leaveRoom = new PingRequest3();
                Dance.getCanvas().sendMessage(leaveRoom);
                popScreen();
                // After the request is sent and the top layer is removed, the room list is
                // refreshed.
                roomList.refreshRooms();
                break;
            case 2403:
                // Builds the action popup for a player entry. Each entry carries the player's name
                // as its data, except the search entry, which needs none.
                if ((item = (MenuItem) event.data) != null) {
                    PopupMenu playerMenu;
                    (playerMenu = new PopupMenu()).clear();
                    playerMenu.addItem(2405, "\u53d1\u9001\u7559\u8a00", 0, item.name);
                    playerMenu.addItem(2410, "\u9080\u8bf7\u5171\u821e", 0, item.name);
                    playerMenu.addItem(2413, "\u641c\u7d22", 0, null);
                    playerMenu.addItem(2404, "\u52a0\u4e3a\u597d\u53cb", 0, item.name);
                    playerMenu.addItem(2406, "\u67e5\u770b\u73a9\u5bb6", 0, item.name);
                    playerMenu.addItem(2407, "\u53d6\u6d88");
                    pushScreen(playerMenu);
                    // When the selected item's value is 0, the entry at index 1 is disabled.
                    if (item.value == 0) {
                        playerMenu.disableItem(1);
                    }
                }
                break;
            case 2404:
                if ((item = (MenuItem) event.data) != null) {
                    // markQuit runs before the midlet shows its message form. The form's result
                    // comes back as command 100001 here and as 100000 in case 2405.
                    GameCanvas.markQuit();
                    midlet.showMessageForm(item.name, 100001);
                }
                // The popup is popped even when no item came with the event.
                popScreen();
                break;
            case 2405:
                if ((item = (MenuItem) event.data) != null) {
                    GameCanvas.markQuit();
                    midlet.showMessageForm(item.name, 100000);
                    // Switches to private mode, so the 100000 result from the form is sent as a
                    // CredentialsRequest instead of public chat.
                    privateMode = 1;
                }
                popScreen();
                break;
            case 2406:
                if ((item = (MenuItem) event.data) != null) {
                    // The player popup is replaced by a fresh PlayerScreen, whose right key posts
                    // 2407 to pop it again.
                    PlayerScreen playerScreen = new PlayerScreen(midlet);
                    popScreen();
                    pushScreen(playerScreen);
                    playerScreen.setUser(item.name);
                    playerScreen.menu.setRightSoftKey(2407, "\u8fd4\u56de");
                }
                break;
            case 2407:
                popScreen();
                break;
            case 2408:
                // Opens the public message form; privateMode 0 routes its 100000 result into the
                // rate-limited public path.
                GameCanvas.markQuit();
                midlet.showMessageForm("\u5927\u5bb6", 100000);
                privateMode = 0;
                break;
            case 2409:
                HeartbeatRequest heartbeat = new HeartbeatRequest();
                Dance.getCanvas().sendMessage(heartbeat);
                // Sends a HeartbeatRequest and then posts command 125, which none of this class's
                // handlers recognise.
                Widget.addEvent(5, 125);
                break;
            case 2410:
                item = (MenuItem) event.data;
                popScreen();
                if (item != null) {
                    NameRequest invite;
                    (invite = new NameRequest()).setName(item.name);
                    Dance.getCanvas().sendMessage(invite);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2411:
                UserListPage page;
                (page = new UserListPage(midlet)).menu.setRightSoftKey(2407, "\u8fd4\u56de");
                // Each row the page produces sends command 2412, which case 2412 below turns into
                // a player popup.
                page.rowCommand = 2412;
                page.onActivate();
                pushScreen(page);
                break;
            case 2412:
                if ((item = (MenuItem) event.data) != null) {
                    PopupMenu playerMenu;
                    (playerMenu = new PopupMenu()).clear();
                    playerMenu.addItem(2404, "\u52a0\u4e3a\u597d\u53cb", 0, item.name);
                    playerMenu.addItem(2410, "\u9080\u8bf7\u5171\u821e", 0, item.name);
                    playerMenu.addItem(2406, "\u67e5\u770b\u73a9\u5bb6", 0, item.name);
                    playerMenu.addItem(2405, "\u53d1\u9001\u7559\u8a00", 0, item.name);
                    // The two extra entries appear only when GameCanvas.gmLevel is above zero, and
                    // they lead to cases 2417 and 2418.
                    if (GameCanvas.gmLevel > 0) {
                        playerMenu.addItem(2417, "\u6682\u65f6\u7981\u8a00", 0, item.name);
                        playerMenu.addItem(2418, "GM\u558a\u8bdd", 0, null);
                    }
                    playerMenu.addItem(2407, "\u53d6\u6d88");
                    pushScreen(playerMenu);
                    // When the selected name equals Dance.nickname, the entry at index 1 is
                    // disabled.
                    if (item.name.equals(Dance.nickname)) {
                        playerMenu.disableItem(1);
                    }
                }
                break;
            case 2413:
                popScreen();
                GameCanvas.markQuit();
                InputBox box;
                (box = new InputBox(midlet, "\u8bf7\u8f93\u5165\u540d\u5b57\uff1a", 16, 2, 0, null)).requestId = 2414;
                midlet.show(box);
                break;
            case 2414:
                if ((filter = (String) event.data) != null) {
                    TokenRequest search;
                    (search = new TokenRequest()).setToken(filter);
                    Dance.getCanvas().sendMessage(search);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2415:
                // The player is taken from the invite list's current selection, not from
                // event.data.
                item = playerList.inviteMenu.getSelectedItem();
                popScreen();
                if (item != null) {
                    NameRequest invite;
                    (invite = new NameRequest()).setName(item.name);
                    Dance.getCanvas().sendMessage(invite);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 2417:
                item = (MenuItem) event.data;
                popScreen();
                MenuList confirm;
                (confirm = new MenuList(103)).setImage(GameCanvas.backImage);
                confirm.setText("\u662f\u5426\u8981\u5c06" + item.name + "\u7981\u8a00\u5417\uff1f");
                confirm.addItemWithHint(2419, "\u662f", item.name);
                confirm.addItem(2407, "\u5426");
                confirm.setSelected(1);
                pushScreen(confirm);
                break;
            case 2418:
                popScreen();
                GameCanvas.markQuit();
                (box = new InputBox(midlet, "\u558a\u8bdd\u5185\u5bb9", 24, 3, 0, null)).requestId = 2420;
                midlet.show(box);
                break;
            case 2419:
                item = (MenuItem) event.data;
                popScreen();
                LoginRequest mute;
                (mute = new LoginRequest()).setCredentials(item.name, item.name + "\u56e0\u884c\u4e3a\u8fc7\u6fc0\u88ab\u8e22\u51fa\u804a\u5929\u5ba4!", 10);
                Dance.getCanvas().sendMessage(mute);
                LoadingBar.getInstance().start(30000, 130);
                break;
            case 2420:
                String text = (String) event.data;
                SessionRequest shout;
                (shout = new SessionRequest()).setToken(text);
                Dance.getCanvas().sendMessage(shout);
                break;
            case 100000:
                String[] s;
                if (privateMode == 0) {
                    // public chat allows one message per 5 seconds
                    if (System.currentTimeMillis() - lastSpeakTime < 5000L) {
                        messagePanel.menu.addItem("", 0, "5\u79d2\u949f\u5185\u7981\u6b62\u91cd\u590d\u53d1\u8a00", 0, 16776960);
                    } else {
                        lastSpeakTime = System.currentTimeMillis();
                        s = (String[]) event.data;
                        LoginRequest2 chat;
                        (chat = new LoginRequest2()).setLogin(s[0], Dance.nickname);
                        Dance.getCanvas().sendMessage(chat);
                    }
                } else if ((s = (String[]) event.data) != null) {
                    CredentialsRequest message;
                    (message = new CredentialsRequest()).setCredentials(s[0], s[1], Dance.nickname);
                    Dance.getCanvas().sendMessage(message);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            case 100001:
                if ((s = (String[]) event.data) != null) {
                    ServerLoginRequest friendRequest;
                    (friendRequest = new ServerLoginRequest()).setCredentials(s[1], s[0]);
                    Dance.getCanvas().sendMessage(friendRequest);
                    LoadingBar.getInstance().start(30000, 130);
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Dispatches on the reply id in evt.param and returns false only for ids not listed. Most
     * branches reset the LoadingBar whether or not they show a popup. Result codes with no case
     * here are skipped silently, apart from that reset.
     */
    public final boolean handleServerMessage(Event evt) {
        boolean flag = true;
        MenuList popupmenu = null;
        String s = null;
        switch (evt.param) {
            case 521:
                PlayerProfile playerProfile = (PlayerProfile) evt.data;
                // The room screen is pushed only when playerCount is above zero; otherwise the
                // reply leaves the stack unchanged.
                if (playerProfile.playerCount > 0) {
                    roomScreen = new app.RoomScreen(midlet);
                    roomScreen.room.update(playerProfile);
                    pushScreen(roomScreen);
                }
                break;

            case 547:
                ScoreResponse score = (ScoreResponse) evt.data;
                popupmenu = new MenuList(103);
                switch (score.result) {
                    case 0:
                        s = "\u6dfb\u52a0\u597d\u53cb\u6210\u529f\uff01";
                        popupmenu.setText(s);
                        // In every popup here, the last argument to setMode is the command it
                        // posts when closed. 2407 simply pops it.
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 1:
                        s = "\u5bf9\u65b9\u62d2\u7edd,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 2:
                        s = "\u8be5\u7528\u6237\u4e0d\u5b58\u5728\u6216\u8005\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 3:
                        s = "\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 4:
                        s = "\u8be5\u7528\u6237\u4e0d\u5728\u7ebf,\u6dfb\u52a0\u597d\u53cb\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;
                }
                LoadingBar.getInstance().reset();
                break;

            case 559:
                BalanceResponse balanceResponse = (BalanceResponse) evt.data;
                popupmenu = new MenuList(103);
                // Only results 1 and 2 produce a popup; any other value just resets the bar.
                if (balanceResponse.result == 1) {
                    s = "\u6b64\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01";
                    popupmenu.setText(s);
                    popupmenu.setMode(1, 3, 2407);
                    pushScreen(popupmenu);
                } else if (balanceResponse.result == 2) {
                    s = "\u53d1\u9001\u7559\u8a00\u5931\u8d25\uff01";
                    popupmenu.setText(s);
                    popupmenu.setMode(1, 3, 2407);
                    pushScreen(popupmenu);
                }
                LoadingBar.getInstance().reset();
                break;
            case 572:
                AccountInfoResponse accountInfoResponse;
                // An empty sender marks a line with no speaker: it is added with command 0 and is
                // not copied to the ticker. A named sender's line gets command 2412, so selecting
                // it opens the player popup, and the same text is also queued on the room list
                // ticker.
                if ((accountInfoResponse = (AccountInfoResponse) evt.data).sender.length() == 0) {
                    messagePanel.menu.addItem(accountInfoResponse.sender, 0, accountInfoResponse.text, 0, accountInfoResponse.color);
                } else {
                    messagePanel.menu.addItem(accountInfoResponse.sender, 0, accountInfoResponse.sender + "\u8bf4\uff1a" + accountInfoResponse.text, 2412, accountInfoResponse.color);
                    roomList.ticker.enqueue(accountInfoResponse.sender + "\u8bf4\uff1a" + accountInfoResponse.text);
                }
                break;

            case 631:
                AccountInfo accountInfo = (AccountInfo) evt.data;
                popupmenu = new MenuList(103);
                if (accountInfo.result == 0) {
                    MenuItem item;
                    // If findStoredSong returns an index, the join is posted directly as 2064 with
                    // the room index. Otherwise the user chooses between downloading (2063),
                    // joining anyway (2065) or going back (2060).
                    if (GameCanvas.findStoredSong(accountInfo.songId) != -1) {
                        (item = new MenuItem(2064, null)).value = accountInfo.roomIndex;
                        Widget.addEventWithData(5, 2064, item);
                    } else {
                        s = "\u60a8\u672a\u4e0b\u8f7d\u623f\u95f4\u8bbe\u5b9a\u7684\u97f3\u4e50\u201c" + accountInfo.songName + "\u201d\uff0c\u56e0\u6b64\uff0c\u6e38\u620f\u5c06\u65e0\u58f0\u8fd0\u884c\u3002";
                        popupmenu.setText(s);
                        popupmenu.addItemWithHint(2063, "\u7acb\u5373\u4e0b\u8f7d\u97f3\u4e50", accountInfo.songName);
                        popupmenu.addItemWithValue(2065, "\u65e0\u58f0\u5c31\u65e0\u58f0", accountInfo.roomIndex);
                        popupmenu.addItemWithValue(2060, "\u8fd4\u56de", accountInfo.roomIndex);
                        pushScreen(popupmenu);
                    }
                } else {
                    s = "\u6b64\u623f\u95f4\u4e0d\u5b58\u5728\uff0c\u60a8\u4e0d\u80fd\u8fdb\u5165\uff01";
                    popupmenu.setText(s);
                    // This popup closes with 2060, which like 2407 only pops.
                    popupmenu.setMode(1, 3, 2060);
                    pushScreen(popupmenu);
                }
                LoadingBar.getInstance().reset();
                break;

            case 674:
                ExpReply exp = (ExpReply) evt.data;
                popupmenu = new MenuList(103);
                switch (exp.result) {
                    case 1:
                        s = "\u5bf9\u65b9\u62d2\u7edd\u60a8\u7684\u9080\u8bf7\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 2:
                        s = "\u6b64\u7528\u6237\u4e0d\u5b58\u5728\uff0c\u9080\u8bf7\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 3:
                        s = "\u9080\u8bf7\u5171\u821e\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 4:
                        s = "\u6b64\u7528\u6237\u4e0d\u5728\u7ebf\uff0c\u9080\u8bf7\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;
                }
                LoadingBar.getInstance().reset();
                break;

            case 684:
                PlayerInfo playerInfo = (PlayerInfo) evt.data;
                popupmenu = new MenuList(103);
                switch (playerInfo.status) {
                    case 0:
                        // Status 0 adds a single result to the list and returns without resetting
                        // the LoadingBar, so the bar keeps running until another reply resets it.
                        playerList.addPlayer(playerInfo);
                        return true;

                    case 1:
                        s = "\u641c\u7d22\u7528\u6237\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        LoadingBar.getInstance().reset();
                        return true;
                    case 2:
                        s = "\u6b64\u7528\u6237\u76ee\u524d\u4e0d\u5728\u7ebf\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        LoadingBar.getInstance().reset();
                        return true;
                }
                // Any other status returns true without a popup or a reset; the MenuList built
                // above is not used.
                return true;

            case 790:
                LoginResponse loginResponse = (LoginResponse) evt.data;
                popupmenu = new MenuList(103);
                switch (loginResponse.result) {
                    case 0:
                        s = "\u5df2\u8ba9" + loginResponse.target + "\u7981\u8a00\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 1:
                        s = "\u6743\u9650\u4e0d\u591f\uff01\u8ba9" + loginResponse.target + "\u7981\u8a00\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 2:
                        s = loginResponse.target + "\u4e0d\u5b58\u5728\uff01\u7981\u8a00\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;

                    case 3:
                        s = "\u8ba9" + loginResponse.target + "\u7981\u8a00\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;
                }
                LoadingBar.getInstance().reset();
                break;
            case 794:
                CodeResponse codeResponse = (CodeResponse) evt.data;
                popupmenu = new MenuList(103);
                switch (codeResponse.code) {
                    case 1:
                        s = "\u6743\u9650\u4e0d\u591f\uff01\u558a\u8bdd\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;
                    case 2:
                        s = "\u558a\u8bdd\u5931\u8d25\uff01";
                        popupmenu.setText(s);
                        popupmenu.setMode(1, 3, 2407);
                        pushScreen(popupmenu);
                        break;
                }
                LoadingBar.getInstance().reset();
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * Painting from index 0 upward draws each later-pushed widget over the ones below it.
     */
    public final void paint(Graphics graphics) {
        if (screens.size() > 0) {
            int i = 0;

            while (i < screens.size()) {
                ((Widget) screens.elementAt(i)).paint(graphics);
                i++;
            }
        }
    }

    /**
     * The widget becomes the new top, and the next event goes to it first.
     */
    public final void pushScreen(Widget widget) {
        screens.addElement(widget);
    }

    /**
     * Returns false when the stack is empty. Callers ignore the result, so an extra pop does
     * nothing.
     */
    public final boolean popScreen() {
        if (screens.size() > 0) {
            screens.removeElementAt(screens.size() - 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drops the stack and every page reference and then requests garbage collection. Afterwards
     * screens is null, so onShow must run again before this screen handles events or paints.
     */
    public final void releaseMemory() {
        if (screens != null) {
            screens.removeAllElements();
            screens = null;
        }

        if (toolbar != null) {
            toolbar.releaseMemory();
            toolbar = null;
        }

        if (roomList != null) {
            roomList.releaseMemory();
            roomList = null;
        }

        if (messagePanel != null) {
            messagePanel = null;
        }

        if (playerList != null) {
            playerList.releaseMemory();
            playerList = null;
        }

        if (playerPanel != null) {
            playerPanel.releaseMemory();
            playerPanel = null;
        }

        System.gc();
    }
}
