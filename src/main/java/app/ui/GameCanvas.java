/*
 * Runs the game's single full-screen canvas. The MIDlet calls update() again and again; each call
 * drains the shared Widget.events queue, ticks timers and repaints, and the paint pass draws the
 * top screen, the scrolling chat ticker and any fade transition. Screens sit on screenStack, and
 * each event is offered to them from the top down; whatever none of them claims falls through to
 * the key, command, server-reply and connection handlers here. Outgoing packets go through
 * sendQueue to a background thread, which also reads replies, decodes them by group and opcode and
 * posts them back as type-6 events, so every reaction runs on the update thread. Settings,
 * training levels, a song index and downloaded song data live in the "DP13" record store as record
 * 1, record 2, record 3 and records 4 onward.
 */
package app.ui;

import app.media.BinaryUtils;
import app.media.FrameStrip;
import app.media.MidiPlayer;

import app.net3.SocketClient;

import app.net2.Packet;

import app.packet.message.AckPacket;
import app.packet.message.CountPacket;
import app.packet.message.DetailPacket;
import app.protocol.account.GameStartRequest;
import app.packet.message.IntPacket;
import app.packet.message.LoginRequest;
import app.protocol.account.LoginResult;
import app.packet.message.TripleIntPacket;
import app.protocol.account.LogoutReply;
import app.packet.message.RecordPacket;
import app.protocol.account.RegisterRequest;
import app.packet.message.ReplyInt;
import app.packet.message.ServerListPacket;
import app.protocol.account.ServerSelectRequest;
import app.packet.message.StringPairPacket;

import app.net.packet.AccountInfo;
import app.net.packet.AccountInfoResponse;
import app.net.packet.AckReply;
import app.net.packet.AccountReply;
import app.net.packet.CoinReply;
import app.net.packet.BalanceResponse;
import app.net.packet.BoardUpload;
import app.net.packet.ChapterListReply;
import app.net.packet.CharacterResponse;
import app.net.packet.MoveRequest;
import app.net.packet.MapResponse;
import app.net.packet.CoinsResponse;
import app.net.packet.ShareRequest;
import app.protocol.game.DanceAnswer;
import app.net.packet.NameReply;
import app.net.packet.XpResponse;
import app.net.packet.StatusReply;
import app.protocol.game.FriendAnswer;
import app.protocol.game.FriendListResponse;
import app.protocol.game.FriendRequestNotice;
import app.net.packet.RankResult;
import app.net.packet.ExpReply;
import app.net.packet.GuildReply;
import app.net.packet.PingRequest2;
import app.net.packet.InventoryResponse;
import app.net.packet.ItemCatalogReply;
import app.net.packet.JoinRoomReply;
import app.net.packet.ScoreReply;
import app.net.packet.LevelResponse2;
import app.net.packet.LevelReply;
import app.protocol.game.LogoutRequest;
import app.net.packet.ConfirmResponse;
import app.net.packet.ConfirmReply;
import app.net.packet.VersionResponse;
import app.protocol.game.NoticeResponse;
import app.net.packet.OkReply;
import app.net.packet.LevelResponse;
import app.net.packet.ServerListResponse2;
import app.net.packet.ChatRequest;
import app.net.packet.IndexResponse;
import app.protocol.game.PlayerListResponse;
import app.net.packet.PlayerProfile;
import app.net.packet.PlayerStatsReply;
import app.net.packet.PointsResponse;
import app.net.packet.ProfileReply;
import app.net.packet.ProfileResponse;
import app.net.packet.HealthResponse;
import app.net.packet.RankResponse;
import app.net.packet.RoundReply;
import app.protocol.game.RechargeResponse;
import app.protocol.game.ResultAckRequest;
import app.protocol.game.RoomInfoRequest;
import app.net.packet.SessionResponse;
import app.protocol.game.RoomJoinRequest;
import app.net.packet.PlayerInfo;
import app.net.packet.ScoreResponse2;
import app.net.packet.ScoreResponse;
import app.net.packet.InventoryResponse2;
import app.net.packet.ServerListResponse;
import app.net.packet.ShopInfoReply;
import app.net.packet.ShopListReply;
import app.protocol.game.SkinResponse;
import app.net.packet.AttackRequest;
import app.net.packet.StatusResponse;
import app.net.packet.TimeReply;
import app.net.packet.TimeResponse;
import app.net.packet.UserListResult;
import app.net.packet.VipReply;
import app.net.packet.BalanceResponse2;

import app.login.CodeResponse;
import app.login.LoginResponse;

import app.query.CountResponse;
import app.query.DetailResponse;
import app.query.FullListResponse;
import app.query.ItemCountResponse;
import app.query.ListResponse;
import app.query.PingResponse;
import app.query.RecordResponse;

import app.status.AckResponse;
import app.protocol.status.MatchResult;
import app.status.ModeRequest;
import app.status.StatsResponse;
import app.status.ValueResponse;

import app.RoomScreen;
import app.screen.InputBox;
import app.screen.LoginForm;

import app.net.SmsSender;

import ui.ChatLine;
import ui.Event;
import ui.InputDialog;
import ui.LoadingBar;
import ui.MenuItem;
import ui.MenuList;
import ui.MenuPanel;
import ui.PopupMenu;
import ui.UiPainter;
import ui.Widget;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import midlet.Dance;

/**
 * Most game state below is static, so other screens read and change it directly through the class
 * name. The instance fields hold only the chat ticker, the pending dialogs and the counters driven
 * by update().
 */
public final class GameCanvas extends Canvas {

    /**
     * Owning MIDlet. The handlers use it to hand control to login forms, input boxes and new
     * screens built with it.
     */
    Dance midlet;

    /**
     * Shared connection. The handlers repoint it with setAddress/setAddressAndPort, switching
     * between the login host and the game server chosen by a redirect. releaseResources sets it to
     * null.
     */
    public static SocketClient socket;

    /**
     * Packets waiting to be sent, oldest first. sendMessage appends under this vector's lock, and
     * the network thread encodes and removes them under the same lock, so the two never
     * interleave.
     */
    static Vector sendQueue = new Vector();

    /**
     * ChatLine entries for the ticker drawn on the online screens. addChat keeps at most 10, and
     * paintBubbles empties the list after three complete passes.
     */
    static Vector chatBubbles = new Vector();

    /**
     * Open screens, bottom to top; currentScreen mirrors the last element. processEvents walks it
     * from the top so the newest screen gets the first chance at each event.
     */
    static Vector screenStack = new Vector();

    /**
     * Shared generator for the tip index in showTip and the fade type in showScreen.
     */
    static Random random = new Random();

    /**
     * Complete passes the ticker has made through chatBubbles. It reaches 3 to clear the list, and
     * each new chat line resets it to 0.
     */
    byte bubbleCycles = 0;

    /**
     * While set, tick posts command 114 (save, log out, quit) on every frame instead of ticking.
     */
    public static boolean exitAsked;
    /**
     * Set by markQuit just before control leaves the canvas for a login form, an input box or
     * shutdown.
     */
    public static boolean quitting;
    /**
     * Loop flag for the network thread's receive loop. The code here only clears it, which makes a
     * running loop leave at its next check.
     */
    public static boolean networkRunning;
    // The one network thread: a thread left from an earlier start leaves its loop (a new
    // connection on loopback can set networkRunning again before it has seen it false)
    static Thread networkThread;
    /**
     * When set, startNetworkThread points the socket back at the login host, and a disconnect
     * (10003) reconnects at once instead of showing the "disconnected" dialog.
     */
    public static boolean autoReconnect;
    /**
     * Set by the server redirects (38 and 70). Connection event 10002 then opens the socket to
     * Dance.serverHost/serverPort. Both 10002 and 10003 clear it.
     */
    public static boolean pendingConnect;
    /**
     * Marks that a waiting tip was pushed above a login request. Failure paths pop one extra
     * screen while it is set so that the tip does not stay behind the error dialog.
     */
    public static boolean loginTipShown;
    /**
     * Marks that the showLogin menu sits on the stack. Success and failure handlers pop it as well
     * when set.
     */
    public static boolean loginMenuShown;
    /**
     * Set between hideNotify and showNotify; update() skips painting while the canvas is not
     * visible.
     */
    boolean hidden;
    /**
     * Most recent dialog built for a server notice or an SMS result. Each handler replaces it, and
     * it is pushed like any other screen.
     */
    MenuList pendingDialog;
    /**
     * Name from the last friend request (548), read back when commands 126/127 send the answer.
     */
    String pendingFriendName;
    /**
     * Message text carried by the last MatchResult (command 120), put in front of the follow-up
     * text in command 153.
     */
    String resultMessage;
    /**
     * Last packet given to sendMessage. Commands 122 and 123 send it again. heartbeatTick puts it
     * back after a ping so that a ping never becomes the packet that gets resent.
     */
    public static Packet lastRequest;
    /**
     * Top of screenStack, or null once popScreen empties the stack; paintScreen and the handlers
     * check its type.
     */
    public static Widget currentScreen;

    public static final String[] sceneNames = {"\u516c\u56ed", "\u6c99\u6ee9", "\u5feb\u9910\u5e97", "\u821e\u53f0",
            "\u7bee\u7403\u573a"};

    /**
     * Bytes still free in the record store, refreshed after each store operation here.
     */
    public static int freeStorage;

    /**
     * Pool for showTip, which picks one entry at random for each waiting screen.
     */
    public static final String[] tips = {"\u6700\u65b0\u6d3b\u52a8\u516c\u544a\u53ef\u5728\u5496\u5561\u5c4b\u4e2d\u770b\u5230\u54e6\uff01",
            "\u597d\u53cb\u4fe1\u606f\u7559\u8a00\u53ef\u5728\u5496\u5561\u5c4b\u67e5\u770b\u54e6\uff01",
            "\u6e38\u620f\u5e01\u53ef\u901a\u8fc7\u77ed\u4fe1\u6765\u5145\u503c\u83b7\u5f97\uff01",
            "PK\u5bf9\u6218\u53ef\u83b7\u5f97\u66f4\u591a\u6e38\u620f\u5e01\u54e6\uff01",
            "\u5b8c\u6210\u7ec3\u529f\u623f\u4efb\u52a1\u53ef\u83b7\u5f97\u60ca\u559c\u5956\u52b1\u54e6\uff01",
            "\u97f3\u4e50\u5385\u91cc\u6709\u4e0d\u540c\u96be\u5ea6\u6b4c\u66f2\u7b49\u4f60\u53bb\u6311\u6218",
            "\u5927\u5385\u548c\u623f\u95f4\u91cc\u6309\u5feb\u6377*\u952e\u53ef\u9a6c\u4e0a\u804a\u5929",
            "\u6e38\u620f\u4e2d\u6309#\u952e\u5feb\u901f\u5f00\u542f\u6216\u5173\u95ed\u97f3\u4e50",
            "\u7ea2\u8272\u7bad\u5934\u53cd\u5411\u6309\u5bf9\u4f1a\u6709\u989d\u5916\u52a0\u5206\u5466\uff01",
            "\u6211\u79c0\u7684\u7ecf\u9a8c\u5361\u53ef\u5e2e\u4f60\u5feb\u901f\u5347\u7ea7\u54e6\uff01",
            "\u8fd8\u5728\u4e3a\u7b49\u7ea7\u53d1\u6101\uff1f\u770b\u7ecf\u9a8c\u5361\u7684\u5389\u5bb3\uff01",
            "\u5c0f\u5587\u53ed\u95ea\u8000\u767b\u573a\uff0c\u547c\u670b\u5524\u53cb\u597d\u5e2e\u624b\uff01",
            "\u97f3\u4e50\u5385\u91cc\u6709\u4f17\u591a\u7684\u52b2\u7206\u6b4c\u66f2\u4e0b\u8f7d\u54e6\uff01",
            "\u5c0f\u5587\u53ed\u6211\u7684\u8d85\u7ea7\u6cd5\u5b9d\uff0c\u53eb\u4f60\u6ca1\u5546\u91cf\uff01",
            "\u53bb\u6211\u79c0\u7684\u94b1\u5305\u5145\u503c\uff0c\u9644\u8d60\u6676\u5e01\u5466\uff01",
            "10\u7ea7\u540e\u6bcf\u5929\u767b\u5f55\u5373\u53ef\u83b7\u5f97\u5de5\u8d44\u8865\u52a9",
            "\u5728\u4e3b\u83dc\u5355\u91cc\u63091\u76f4\u63a5\u53bb\u821e\u5385\uff0c\u63092\u662f\u6211\u79c0\uff0c3\u662f\u97f3\u4e50\u5385\uff0c4\u662f\u7ec3\u529f\u623f\uff0c5\u662f\u6392\u884c\u699c\uff0c6\u662f\u8bbe\u7f6e\uff0c7\u662f\u5496\u5561\u5c4b\uff0c8\u662f\u9000\u51fa\u3002",
            "\u4efb\u4f55\u65f6\u95f4\uff0c\u63090\u76f4\u63a5\u770b\u7559\u8a00"};

    /**
     * Saved account state: 0 means no saved account, so opening an online screen (command 110)
     * shows the login menu. 1 means the nickname and password follow this byte in the settings
     * record, and command 110 logs in with them.
     */
    public static byte loginMode;
    /**
     * Progress of the current login as command 110 reads it: 0 sends a LoginRequest, 1 reactivates
     * the current screen, 2 shows the login-failure menu.
     */
    public static byte loginStage;
    /**
     * Shared dialog background. Commands 117/118 drop it to free memory before play, and the
     * result screens (119, 120) and command 125 load it again from "back".
     */
    public static Image backImage;
    /**
     * Eight icons loaded from the images "n0" to "n7"; null while unloaded.
     */
    static Image[] menuIcons;
    /**
     * Eight 54x16 frames cut from "menuText", stacked down the image at 16-pixel steps.
     */
    static FrameStrip menuSprites;
    /**
     * Music level, 0 or 2 as set here. The players receive level*100/3, so 2 gives 66 and 0 gives
     * 0. It is saved as one byte in the settings record.
     */
    public static int musicVolume = 2;
    /**
     * Sound-effect level, scaled and saved the same way as musicVolume; the '#' key toggles both
     * between 0 and 2.
     */
    public static int sfxVolume = 2;
    public static byte playMode;
    /**
     * Scene for the next dance. The settings record, the server's game setup (589) and command
     * 9003 set it.
     */
    public static int sceneId = 1;
    /**
     * Arrow keys per dance. Reply 589 turns any value other than 4 into 8.
     */
    public static byte keyCount = 4;
    /**
     * Player's dance style, stored as the server's dance id minus 1011 (a dance id of 1013 gives
     * 2).
     */
    public static int danceStyle;
    /**
     * Partner's style, computed like danceStyle, or -1 when the room race is not 2.
     */
    public static int partnerStyle;
    /**
     * Room race from reply 589. Command 118 passes race != 2 to the PlayScreen and reads
     * partnerStyle only for race 2.
     */
    public static int race;
    /**
     * Seventeen tiles loaded from "t0" to "t16"; loadTileImages fills only the slots that are
     * still null.
     */
    public static Image[] tileImages;
    public static Image tabImage;
    public static Image sideImage;
    /**
     * Used length of storedSongIds. Slots 0 and 1 are the two built-in songs.
     */
    public static int storedSongCount = 2;
    /**
     * Used length of the parallel songIds, songLevels and songNames tables; the first two entries
     * are the built-ins.
     */
    public static int songCount = 2;
    /**
     * Songs whose music is available, by slot. Slots 0 and 1 play the bundled /snd/m0.mid and
     * /snd/m1.mid. Slot s of 2 or more is record s+2, so slot 2 is record 4, and -1 marks a freed
     * slot that updateSongSlot can reuse.
     */
    public static int[] storedSongIds = {1028, 2030};
    /**
     * Song list with songLevels and songNames as parallel columns; loadRecordStore and
     * updateSongSlot grow all three together.
     */
    public static int[] songIds = {1028, 2030};
    public static int[] songLevels = {140, 150};
    public static String[] songNames = {"\u624b\u821e\u68a6\u4e16\u754c", "\u52b2\u821e\u6d3e\u5bf9\u591c"};

    /**
     * Song chosen for the next dance; record 1 and reply 589 replace it, and playSong uses it to
     * find the music.
     */
    public static int currentSongId = GameCanvas.songIds[0];

    public static int songLevel = GameCanvas.songLevels[0];

    public static int songLength = GameCanvas.songIds[0];

    public static String currentSongName = GameCanvas.songNames[0];

    /**
     * Background music for the current song. playSong sets it to null when no local copy exists,
     * and command 117 uses that null to offer the music hall or play without music.
     */
    public static MidiPlayer bgmPlayer;

    public static MidiPlayer sfxPlayer;

    /**
     * Together with bubblesPaused this gates the ticker: lines are drawn when showBubbles is true
     * or bubblesPaused is false.
     */
    boolean showBubbles;

    boolean bubblesPaused;

    /**
     * Index in chatBubbles of the line now scrolling; it wraps to 0 after the last line.
     */
    int messageIndex;

    /**
     * First visible character of the current line. It advances one step every 8 ticks, so each
     * character takes 8 frames to scroll out.
     */
    int charIndex;

    /**
     * Line being drawn. The first paint after it is null only picks it up, so drawing starts one
     * frame later.
     */
    ChatLine currentBubble;

    /**
     * First byte of the settings record; command 138 sets it to 1 and saves.
     */
    public static byte saveFormat = 1;

    /**
     * 1 stops the phone-number prompt that follows a game login. It is set by choice 158 and reset
     * to 0 by a logout (6 or 596).
     */
    static byte phonePromptDisabled;

    /**
     * Training level being played, as an index into the level tables. A negative value means free
     * practice, where the result screen offers no upload and the reward SMS is skipped.
     */
    public static byte levelIndex;

    /**
     * Score of the last passed training run, or -1 after a failed one. A successful reward SMS
     * (149) copies it into that level's score row when it is 0 or more.
     */
    public static int lastScore;

    /**
     * Saved byte set to 1 once the campaign SMS (141) reports success.
     */
    public static byte rewardState;

    /**
     * First row of levelScores in the current upload page of up to five rows. Each acknowledged
     * page (680) moves it on by 5, and it goes back to 0 after the last page.
     */
    public static int scoreUploadStart;

    /**
     * Number of training levels, the first byte of record 2; levelScores always has one more row
     * than this.
     */
    public static int levelCount = 3;

    /**
     * Counters kept for upload. Row 0 counts sent campaign SMS, and row k+1 belongs to level k;
     * column 0 counts sent reward SMS and column 1 keeps the last score. Rows are sent with id 0
     * for row 0 and levelIds[k] for row k+1.
     */
    public static int[][] levelScores = new int[GameCanvas.levelCount + 1][2];

    /**
     * rewardTypes and the per-level arrays that follow are parallel, one entry per training level,
     * filled from record 2 or from defaults. Type 0 offers score upload only for a passed run;
     * type 1 offers it after any run.
     */
    public static int[] rewardTypes;

    /**
     * Server-side level ids, sent in the reward SMS body and as the row ids of each score upload.
     */
    public static int[] levelIds;

    public static String[] levelNames;

    public static byte[] levelGoals;

    public static int[] levelTargets;

    /**
     * Gold amount shown in the message for a passed type-0 level.
     */
    public static int[] rewardGold;

    public static byte[] levelPlayModes;

    public static byte[] levelKeyCounts;

    public static int[] levelSceneIds;

    public static int[] levelSongIds;

    public static String[] levelSongNames;

    public static int[] levelSongLevels;

    public static int[] levelTimes;

    /**
     * Fee text for each level, put into the upload offer on the result screen.
     */
    public static String[] rewardFees;

    /**
     * Extra text put into the type-1 upload offer in front of the fee.
     */
    public static String[] rewardSuffixes;

    /**
     * SMS destination for reward and campaign messages, chosen once at class load by isOldVersion.
     */
    public static String smsPort = isOldVersion() ? "536678" : "1066536678";

    /**
     * Fixed head of each reward SMS body; command 148 appends the score, deviceId and level id to
     * it.
     */
    public static String smsPrefix = "MFABC,1,78,YOUR_APP_ID,YOUR_CHANNEL_ID,1,,10,";

    /**
     * Per-install identifier: the last ten digits of the clock in milliseconds at the first run,
     * saved in record 1. It goes into the reward SMS and every score upload.
     */
    static String deviceId = "";

    /**
     * Team value of the first slot in the last game setup (589).
     */
    public static int roomStyle;

    /**
     * Value copied from a successful game-server login reply.
     */
    public static int gmLevel = 1;

    /**
     * When false, the follow-up after a match result (153) adds the choice to pick a nickname
     * (159). Login result 4 clears it; results 0-3 and choice 159 set it.
     */
    public boolean nicknameSet = false;

    /**
     * Cleared by initStore; nothing in this class sets it again.
     */
    static boolean storeReady = true;

    /**
     * Frame counter behind the ticker: blinking uses tickCount % 10 and scrolling uses tickCount %
     * 8.
     */
    int tickCount;

    /**
     * Counter kept from going negative: if the increment overflows, it starts again from 0.
     */
    int idleTicks;

    /**
     * When true, paint draws the current screen beneath any fade. showScreen clears it for faded
     * screens until the fade-out covers the display.
     */
    static boolean fadeReady;

    /**
     * True while a fade runs. update() then skips processEvents and tick, so input and timers wait
     * until the transition ends.
     */
    static boolean fading;

    /**
     * 0-2 select a fade-out style (strips, diagonal halves, corners) and 3-5 the matching fade-in;
     * paint moves from n to n+3.
     */
    static int fadeType;

    /**
     * Frame within the current fade phase, increased after each painted frame.
     */
    static int fadeFrame;

    /**
     * Ticks counted while the backup link is in use; a ping goes out each time it passes 500.
     */
    int heartbeatCount;

    public GameCanvas(final Dance midlet) {
        // The socket is created before loadSettings so it exists for any handler. loadSettings
        // opens "DP13" with create set to true, which makes the later loadRecordStore (opened
        // without create) find the store on a first run.
        this.midlet = midlet;
        GameCanvas.socket = new SocketClient();
        loadSettings();
        initStore();
        this.setFullScreenMode(true);
        this.showBubbles = true;
        this.bubblesPaused = false;
        this.messageIndex = 0;
    }

    /**
     * The home screen is built once and reused; later calls push the same HomeScreen.instance
     * again.
     */
    public final void showHome() {
        if (HomeScreen.instance == null) {
            new HomeScreen(midlet);
        }
        showScreen(HomeScreen.instance);
    }

    /**
     * Shows a random tip while a request is pending. nextEvent goes to setMode as the follow-up
     * command. Callers pass 103 (which ends in the connection-failure dialog), 106, 135 or 169.
     * With tips.length 18, a draw of 40 gives 40 % 18 = 4, the fifth tip.
     */
    public final void showTip(final int nextEvent) {
        final MenuList menu;
        (menu = new MenuList(112)).setImage(backImage);
        menu.setMessage("\u5c0f\u8d34\u58eb");
        menu.setText(tips[Math.abs(random.nextInt()) % tips.length]);
        menu.setMode(2, 120, nextEvent);
        showScreen(menu);
    }

    /**
     * First-run choice for a player without a saved account. The four items post commands 133,
     * 115, 146 and 101, which lead to a login form, quick registration, a login form, and the
     * training room.
     */
    public final void showLogin() {
        final MenuList menu;
        (menu = new MenuList(118)).setImage(backImage);
        menu.setText("\u6b22\u8fce\u5149\u4e34\u52b2\u821e\u6d3e\u5bf9\uff0c\u60a8\u53ef\u7528\u4e45\u6e38\u7528\u6237\u76f4\u63a5\u767b\u5f55\uff0c\u65b0\u7528\u6237\u8bf7\u9009\u62e9\u5feb\u901f\u8fdb\u5165\uff0c\u7cfb\u7edf\u5c06\u81ea\u52a8\u5206\u914d\u5e10\u53f7\uff0c\u60a8\u53ef\u4ee5\u5728\u6e38\u620f\u8bbe\u7f6e\u91cc\u9762\u6539\u6210\u4f60\u559c\u6b22\u7684\u540d\u5b57\uff01");
        menu.addItem(133, "\u4e45\u6e38\u7528\u6237\u767b\u5f55");
        menu.addItem(115, "\u65b0\u7528\u6237\u5feb\u901f\u8fdb\u5165");
        menu.addItem(146, "\u8001\u7528\u6237\u767b\u5f55");
        menu.addItem(101, "\u8fdb\u5165\u7ec3\u529f\u623f");
        showScreen(menu);
    }

    /**
     * Synchronized so two callers cannot both see menuIcons as null and load twice. The null check
     * on menuIcons covers the whole set, so the icons, text frames and the tab and side images
     * load together.
     */
    public static final synchronized void loadMenuImages() {
        if (menuIcons == null) {
            menuIcons = new Image[8];
            for (int index = 0; index < 8; ++index) {
                menuIcons[index] = BinaryUtils.loadImage(new StringBuffer().append("n").append(index).toString());
            }
            menuSprites = new FrameStrip(BinaryUtils.loadImage("menuText"), 8);
            for (int index = 0; index < 8; ++index) {
                // Frame n is the 54x16 strip at y = 16n in "menuText"; frame 3 starts at y 48.
                menuSprites.addFrame(0, 16 * index, 54, 16);
            }
            // The tab and side images are shared with loadTileImages and loaded only if neither
            // loader already did.
            if (tabImage == null) {
                tabImage = BinaryUtils.loadImage("tabb");
            }
            if (sideImage == null) {
                sideImage = BinaryUtils.loadImage("side");
            }
        }
    }

    /**
     * showScreen calls this on every push, so the menu images stay loaded only until the next
     * screen appears. tabImage and sideImage are kept because the tile screens share them.
     */
    public static final void unloadMenuImages() {
        if (menuIcons != null) {
            for (int index = 0; index < 8; ++index) {
                menuIcons[index] = null;
            }
            menuIcons = null;
            menuSprites = null;
            System.gc();
        }
    }

    /**
     * Fills slots that are still null from the top down, so calling it again after a partial load
     * finishes the set without loading anything twice.
     */
    public static final synchronized void loadTileImages() {
        if (tileImages == null) {
            tileImages = new Image[17];
        }
        for (int index = tileImages.length - 1; index >= 0; --index) {
            if (tileImages[index] == null) {
                tileImages[index] = BinaryUtils.loadImage(new StringBuffer().append("t").append(index).toString());
            }
        }
        if (tabImage == null) {
            tabImage = BinaryUtils.loadImage("tabb");
        }
        if (sideImage == null) {
            sideImage = BinaryUtils.loadImage("side");
        }
    }

    /**
     * Unlike unloadMenuImages, this also drops tabImage and sideImage; command 117 calls both
     * before play to free as much memory as possible.
     */
    public static final void unloadTileImages() {
        tabImage = null;
        sideImage = null;
        if (tileImages != null) {
            for (int index = tileImages.length - 1; index >= 0; --index) {
                tileImages[index] = null;
            }
            tileImages = null;
        }
    }

    /**
     * Turns device key codes into queued events. The negative codes -6 and -7 post type-4 events
     * with params 18 and 19 and return. Codes -1 to -5, '#', '*' and the digits post type-2
     * events: a digit maps to its value plus one (5 gives 6), '#' to 11, '*' to 12, and -1 to -5
     * to 13-17. Other codes are ignored.
     */
    protected final void keyPressed(final int keyCode) {
        int action = -1;
        switch (keyCode) {
            case -7:
                this.postEvent(4, 19);
                return;
            case -6:
                this.postEvent(4, 18);
                return;
            case -5:
                action = 17;
                break;
            case -4:
                action = 16;
                break;
            case -3:
                action = 15;
                break;
            case -2:
                action = 14;
                break;
            case -1:
                action = 13;
                break;
            case KEY_POUND:
                action = 11;
                break;
            case KEY_STAR:
                action = 12;
                break;
            case KEY_NUM0:
                action = 1;
                break;
            case KEY_NUM1:
                action = 2;
                break;
            case KEY_NUM2:
                action = 3;
                break;
            case KEY_NUM3:
                action = 4;
                break;
            case KEY_NUM4:
                action = 5;
                break;
            case KEY_NUM5:
                action = 6;
                break;
            case KEY_NUM6:
                action = 7;
                break;
            case KEY_NUM7:
                action = 8;
                break;
            case KEY_NUM8:
                action = 9;
                break;
            case KEY_NUM9:
                action = 10;
                break;
            default:
                break;
        }
        if (action != -1) {
            this.postEvent(2, action);
        }
    }

    /**
     * exitAsked wins over everything else. The exit command is posted each frame until the handler
     * runs, and processEvents drops repeats of the same command within one drain.
     */
    private void tick() {
        if (GameCanvas.exitAsked) {
            Widget.addEvent(5, 114);
            return;
        }
        heartbeatTick();
        ++this.tickCount;
        ++this.idleTicks;
        // The counter wraps to a negative number after reaching the int maximum, so it starts
        // again from zero.
        if (this.idleTicks < 0) {
            this.idleTicks = 0;
        }
    }

    /**
     * Draws the top screen, then the ticker over it, then the loading bar, which the home screen
     * does not show.
     */
    private void paintScreen(final Graphics graphics) {
        graphics.setFont(Widget.font);
        if (GameCanvas.currentScreen != null) {
            GameCanvas.currentScreen.paint(graphics);
        }
        this.paintBubbles(graphics);
        if (!(GameCanvas.currentScreen instanceof HomeScreen)) {
            LoadingBar.getInstance().paint(graphics);
        }
    }

    /**
     * Runs only while one of the five online screens is on top. Lines scroll one character every 8
     * ticks. When a line's characters are used up, the next line starts; after the last line the
     * index wraps and bubbleCycles grows. With two lines, after each has scrolled past three times
     * the list is emptied and the ticker goes blank until addChat adds more.
     */
    final void paintBubbles(final Graphics graphics) {
        if ((GameCanvas.currentScreen instanceof ChatRoomScreen || GameCanvas.currentScreen instanceof MusicMenu
                || GameCanvas.currentScreen instanceof FriendScreen || GameCanvas.currentScreen instanceof ShopMenu
                || GameCanvas.currentScreen instanceof SocialScreen) && (this.showBubbles || !this.bubblesPaused)) {
            if (GameCanvas.chatBubbles.size() <= 0) {
                return;
            }
            // Checked before drawing, so the clear takes effect on the frame after the third pass
            // ends.
            if (this.bubbleCycles >= 3) {
                this.messageIndex = 0;
                this.bubbleCycles = 0;
                GameCanvas.chatBubbles.removeAllElements();
            }
            if (GameCanvas.chatBubbles.size() > 0) {
                if (this.currentBubble == null) {
                    this.currentBubble = (ChatLine) GameCanvas.chatBubbles.elementAt(this.messageIndex);
                    return;
                }
                // type 2 and 3 lines blink between white/red and their own color
                if (this.currentBubble.type == 2) {
                    // Five frames in the highlight color, then five in the line's own color,
                    // because tickCount % 10 < 5 holds for half of each ten-frame cycle.
                    if (this.tickCount % 10 < 5) {
                        graphics.setColor(16777215);
                    } else {
                        graphics.setColor(this.currentBubble.color);
                    }
                } else if (this.currentBubble.type == 3) {
                    if (this.tickCount % 10 < 5) {
                        graphics.setColor(16711680);
                    } else {
                        graphics.setColor(this.currentBubble.color);
                    }
                } else {
                    graphics.setColor(this.currentBubble.color);
                }
                // drawSubstring shows visibleLength characters from charIndex at the ticker row, y
                // = 144 plus the font baseline offset, with anchor 20 (TOP|LEFT).
                if (this.charIndex < this.currentBubble.length) {
                    graphics.drawSubstring(this.currentBubble.text, this.charIndex, ChatLine.visibleLength, ChatLine.x,
                            144 + Widget.textBaseline, 20);
                } else {
                    // Moving to the next line happens on a frame that draws nothing, so a short
                    // blank frame separates two lines.
                    this.charIndex = 0;
                    ++this.messageIndex;
                    if (this.messageIndex >= GameCanvas.chatBubbles.size()) {
                        this.messageIndex = 0;
                        ++this.bubbleCycles;
                    }
                    this.currentBubble = (ChatLine) GameCanvas.chatBubbles.elementAt(this.messageIndex);
                }
                if (this.tickCount % 8 == 0) {
                    ++this.charIndex;
                }
            }
        }
    }

    /**
     * Each frame draws the screen underneath (when fadeReady) and then the black fade shapes for
     * fadeType. Coordinates assume a 128x160 display. A fade-out phase ends when its shapes cover
     * the screen: 9 strips 16 wide at fadeFrame 8, or the halves or quadrants meeting after frame
     * 8. It then sets fadeReady so the new screen shows while the matching fade-in shrinks the
     * shapes away.
     */
    protected final void paint(final Graphics graphics) {
        if (GameCanvas.fadeReady) {
            this.paintScreen(graphics);
        }
        if (GameCanvas.fading) {
            graphics.setColor(0);
            // types 0-2 fade out, then switch to the matching fade-in type 3-5
            switch (GameCanvas.fadeType) {
                case 0:
                    // Strip i is centered on x = 16i+8 and is 2*fadeFrame wide; at frame 4 each
                    // strip spans 8 pixels, and at frame 8 the 16-pixel strips join.
                    for (int i = 8; i >= 0; --i) {
                        graphics.fillRect(i * 16 + 8 - GameCanvas.fadeFrame, 0, GameCanvas.fadeFrame << 1, 160);
                    }
                    if (GameCanvas.fadeFrame << 1 >= 16) {
                        GameCanvas.fadeType += 3;
                        GameCanvas.fadeFrame = 0;
                        GameCanvas.fadeReady = true;
                    }
                    break;
                case 1:
                    // Two screen-sized rectangles move in diagonally from opposite corners, 16
                    // pixels across and 20 down per frame. At frame 8 the first sits at 0,0 and
                    // covers everything.
                    graphics.fillRect(128 - 16 * GameCanvas.fadeFrame, 20 * GameCanvas.fadeFrame - 160, 128, 160);
                    graphics.fillRect(16 * GameCanvas.fadeFrame - 128, 160 - 20 * GameCanvas.fadeFrame, 128, 160);
                    if (GameCanvas.fadeFrame << 1 > 16) {
                        GameCanvas.fadeType += 3;
                        GameCanvas.fadeFrame = 0;
                        GameCanvas.fadeReady = true;
                    }
                    break;
                case 2:
                    // Four corner rectangles grow by fadeFrame/16 of the screen each way. At frame
                    // 8 each is 64x80, a full quadrant.
                    graphics.fillRect(0, 0, 128 * GameCanvas.fadeFrame / 16, 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(128 - 128 * GameCanvas.fadeFrame / 16, 0, 128 * GameCanvas.fadeFrame / 16, 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(0, 160 - 160 * GameCanvas.fadeFrame / 16, 128 * GameCanvas.fadeFrame / 16, 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(128 - 128 * GameCanvas.fadeFrame / 16, 160 - 160 * GameCanvas.fadeFrame / 16, 128 * GameCanvas.fadeFrame / 16, 160 * GameCanvas.fadeFrame / 16);
                    if (GameCanvas.fadeFrame << 1 > 16) {
                        GameCanvas.fadeType += 3;
                        GameCanvas.fadeFrame = 0;
                        GameCanvas.fadeReady = true;
                    }
                    break;
                case 3:
                    for (int i = 8; i >= 0; --i) {
                        // Reverses the strip fade. Each strip starts fadeFrame pixels into its
                        // 16-pixel column and is 16 - 2*fadeFrame wide, so at frame 8 no width is
                        // left.
                        graphics.fillRect(i * 16 + GameCanvas.fadeFrame, 0, 16 - (GameCanvas.fadeFrame << 1), 160);
                    }
                    if (GameCanvas.fadeFrame << 1 > 16) {
                        GameCanvas.fading = false;
                        GameCanvas.fadeFrame = 0;
                    }
                    break;
                case 4:
                    // Reverses the diagonal halves, moving them back out by 8 - fadeFrame steps;
                    // at frame 8 both sit fully off screen.
                    graphics.fillRect(128 - 16 * (8 - GameCanvas.fadeFrame), 160 - 20 * (8 - GameCanvas.fadeFrame), 128, 160);
                    graphics.fillRect(16 * (8 - GameCanvas.fadeFrame) - 128, 20 * (8 - GameCanvas.fadeFrame) - 160, 128, 160);
                    if (GameCanvas.fadeFrame << 1 >= 16) {
                        GameCanvas.fading = false;
                        GameCanvas.fadeFrame = 0;
                    }
                    break;
                case 5:
                    // Shrinks the quadrants toward the middle: each is 64 - 8*fadeFrame wide and
                    // 80 - 10*fadeFrame high, reaching zero at frame 8.
                    graphics.fillRect(0, 0, 64 - 128 * GameCanvas.fadeFrame / 16, 80 - 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(64 + 128 * GameCanvas.fadeFrame / 16, 0, 64 - 128 * GameCanvas.fadeFrame / 16, 80 - 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(0, 80 + 160 * GameCanvas.fadeFrame / 16, 64 - 128 * GameCanvas.fadeFrame / 16, 80 - 160 * GameCanvas.fadeFrame / 16);
                    graphics.fillRect(64 + 128 * GameCanvas.fadeFrame / 16, 80 + 160 * GameCanvas.fadeFrame / 16, 64 - 128 * GameCanvas.fadeFrame / 16, 80 - 160 * GameCanvas.fadeFrame / 16);
                    if (GameCanvas.fadeFrame << 1 >= 16) {
                        GameCanvas.fading = false;
                        GameCanvas.fadeFrame = 0;
                    }
                    break;
                default:
                    break;
            }
            // Runs after the reset to 0 as well, so the fade-in phase starts at frame 1, not 0.
            ++GameCanvas.fadeFrame;
        }
    }

    /**
     * Dialog-like widgets (MenuList, PopupMenu, InputDialog) appear at once. Any other screen
     * starts a fade-out with one of the three styles chosen at random, and while it runs the
     * screen is not drawn and events wait. onShow runs after the push, so the widget sees itself
     * as currentScreen.
     */
    public static final void showScreen(final Widget screen) {
        if (!(screen instanceof MenuList) && !(screen instanceof PopupMenu) && !(screen instanceof InputDialog)) {
            GameCanvas.fading = true;
            GameCanvas.fadeReady = false;
            GameCanvas.fadeType = Math.abs(GameCanvas.random.nextInt()) % 3;
        } else {
            GameCanvas.fading = false;
            GameCanvas.fadeReady = true;
        }
        // Menu images are released on every push; whichever screen needs them loads them again
        // through loadMenuImages.
        unloadMenuImages();
        synchronized (GameCanvas.screenStack) {
            GameCanvas.screenStack.addElement(screen);
        }
        GameCanvas.currentScreen = screen;
        GameCanvas.currentScreen.onShow();
        LoadingBar.getInstance().reset();
    }

    /**
     * Returns false, leaving everything unchanged, when the stack is empty. The popped widget gets
     * releaseMemory unless it is a PopupMenu. The one below becomes currentScreen without a fade;
     * fadeReady is set so it is drawn even if a fade was under way.
     */
    public static final boolean popScreen() {
        GameCanvas.fadeReady = true;
        synchronized (GameCanvas.screenStack) {
            if (GameCanvas.screenStack.size() > 0) {
                if (!(GameCanvas.currentScreen instanceof PopupMenu)) {
                    GameCanvas.currentScreen.releaseMemory();
                }
                GameCanvas.screenStack.removeElementAt(GameCanvas.screenStack.size() - 1);
                if (GameCanvas.screenStack.size() > 0) {
                    GameCanvas.currentScreen = (Widget) GameCanvas.screenStack.elementAt(GameCanvas.screenStack.size() - 1);
                    LoadingBar.getInstance().reset();
                } else {
                    GameCanvas.currentScreen = null;
                }
                System.gc();
                return true;
            }
        }
        return false;
    }

    /**
     * New lines go to the end and restart the three-pass count. An eleventh line drops the oldest,
     * so at most 10 are kept.
     */
    public final void addChat(final byte type, final String text, final int color) {
        GameCanvas.chatBubbles.addElement(new ChatLine(type, text, color));
        this.bubbleCycles = 0;
        if (GameCanvas.chatBubbles.size() > 10) {
            GameCanvas.chatBubbles.removeElementAt(0);
        }
    }

    /**
     * Shutdown teardown. It leaves the song tables, both players, the socket, the screen stack,
     * the queued events and the shared images empty or null. Nothing here builds them again, so
     * the canvas cannot play or connect afterwards.
     */
    public final void releaseResources() {
        GameCanvas.storedSongIds = null;
        GameCanvas.songIds = null;
        GameCanvas.songLevels = null;
        GameCanvas.songNames = null;
        if (GameCanvas.bgmPlayer != null) {
            GameCanvas.bgmPlayer.release();
            GameCanvas.bgmPlayer = null;
        }
        if (GameCanvas.sfxPlayer != null) {
            GameCanvas.sfxPlayer.release();
            GameCanvas.sfxPlayer = null;
        }
        if (GameCanvas.socket != null) {
            GameCanvas.socket.disconnect();
            GameCanvas.socket = null;
        }
        GameCanvas.screenStack.removeAllElements();
        Widget.events.removeAllElements();
        unloadTileImages();
        unloadMenuImages();
        GameCanvas.backImage = null;
        GameCanvas.lastRequest = null;
        GameCanvas.currentScreen = null;
        UiPainter.release();
        System.gc();
    }

    /**
     * When the canvas is covered during a dance, the play screen's menu is opened, so the game is
     * waiting on it when the canvas returns.
     */
    protected final void hideNotify() {
        this.hidden = true;
        if (GameCanvas.currentScreen instanceof PlayScreen) {
            ((PlayScreen) GameCanvas.currentScreen).showMenu();
        }
    }

    protected final void showNotify() {
        System.gc();
        this.hidden = false;
    }

    /**
     * Looks the song up among the locally available slots. Slots 0-1 play the bundled files, so
     * 2030 in slot 1 plays /snd/m1.mid. Slots from 2 up are read from their record. A song with no
     * slot leaves bgmPlayer null, which callers test to detect missing music.
     */
    public static final void playSong(final int songId, final boolean keepLength) {
        int index = -1;
        for (int i = 0; i < GameCanvas.storedSongCount; ++i) {
            if (GameCanvas.storedSongIds[i] == songId) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < 2) {
            playMusic(index, keepLength);
        } else if (index >= 2) {
            loadSong(index, keepLength);
        } else {
            GameCanvas.bgmPlayer = null;
        }
    }

    /**
     * Runs after loadSettings in the constructor, because loadRecordStore opens the store without
     * creating it.
     */
    public static final void initStore() {
        GameCanvas.storeReady = false;
        loadRecordStore();
    }

    /**
     * keepLength leaves songLength as set before, for example by the server's game setup (589).
     * Otherwise the bundled songs get the fixed length 1500. An index of -1 does nothing.
     */
    public static final void playMusic(final int index, final boolean keepLength) {
        if (index == -1) {
            return;
        }
        final int[] lengths = {1500, 1500};
        if (!keepLength) {
            GameCanvas.songLength = lengths[index];
        }
        GameCanvas.bgmPlayer = new MidiPlayer(new StringBuffer().append("/snd/m").append(index).append(".mid").toString(), 10);
        System.gc();
    }

    /**
     * Reads record 3: an int n and then n song ids for slots 2 onward, then an int m and m entries
     * of (id, level, UTF name) for song-list rows 2 onward. The counts add the two built-ins, so n
     * = 3 gives storedSongCount 5. Any exception, such as record 3 missing on a first run, leaves
     * the built-in defaults in place.
     */
    public static final void loadRecordStore() {
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", false);
            final byte[] record = recordStore.getRecord(3);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            final int int1 = dataInputStream.readInt();
            if (int1 > 0) {
                final int[] storedSongIds = GameCanvas.storedSongIds;
                GameCanvas.storedSongCount = 2 + int1;
                // Arrays are rebuilt with ten spare entries when they are short, and the old
                // contents, including the built-ins at 0 and 1, are copied to the front. For
                // storedSongCount 5 the new array holds 15.
                if (GameCanvas.storedSongIds.length < GameCanvas.storedSongCount + 10) {
                    GameCanvas.storedSongIds = new int[GameCanvas.storedSongCount + 10];
                }
                System.arraycopy(storedSongIds, 0, GameCanvas.storedSongIds, 0, storedSongIds.length);
                for (int i = 0; i < int1; ++i) {
                    GameCanvas.storedSongIds[i + 2] = dataInputStream.readInt();
                }
                // The song list is read only when at least one stored id was read first; a record
                // with n = 0 stops here.
                final int int2 = dataInputStream.readInt();
                if (int2 > 0) {
                    GameCanvas.songCount = 2 + int2;
                    final int[] songIds = GameCanvas.songIds;
                    if (GameCanvas.songIds.length < GameCanvas.songCount + 10) {
                        GameCanvas.songIds = new int[GameCanvas.songCount + 10];
                    }
                    System.arraycopy(songIds, 0, GameCanvas.songIds, 0, songIds.length);
                    final int[] songLevels = GameCanvas.songLevels;
                    if (GameCanvas.songLevels.length < GameCanvas.songCount + 10) {
                        GameCanvas.songLevels = new int[GameCanvas.songCount + 10];
                    }
                    System.arraycopy(songLevels, 0, GameCanvas.songLevels, 0, songLevels.length);
                    final String[] songNames = GameCanvas.songNames;
                    if (GameCanvas.songNames.length < GameCanvas.songCount + 10) {
                        GameCanvas.songNames = new String[GameCanvas.songCount + 10];
                    }
                    System.arraycopy(songNames, 0, GameCanvas.songNames, 0, songNames.length);
                    for (int j = 0; j < int2; ++j) {
                        GameCanvas.songIds[j + 2] = dataInputStream.readInt();
                        GameCanvas.songLevels[j + 2] = dataInputStream.readInt();
                        GameCanvas.songNames[j + 2] = dataInputStream.readUTF();
                    }
                }
            }
            GameCanvas.freeStorage = recordStore.getSizeAvailable();
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        System.gc();
    }

    /**
     * Plays a downloaded song: slot s is record s+2, so slot 3 reads record 5. The record holds an
     * int length followed by the MIDI bytes, and the player reads the stream from just after that
     * int. With keepLength the stored length is read and thrown away so the stream position is
     * still right.
     */
    public static final void loadSong(final int index, final boolean keepLength) {
        if (index < 2) {
            return;
        }
        RecordStore recordStore = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", false);
            final byte[] record = recordStore.getRecord(index - 2 + 4);
            byteArrayInputStream = new ByteArrayInputStream(record);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            if (keepLength) {
                dataInputStream.readInt();
            } else {
                GameCanvas.songLength = dataInputStream.readInt();
            }
            GameCanvas.bgmPlayer = new MidiPlayer(byteArrayInputStream, 10);
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
            try {
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        System.gc();
    }

    /**
     * Keeps the slot table and the song list in step; the returned slot tells saveSong which
     * record to write. A removal marks the slot -1, shifts the list rows after the song left by
     * one and returns the slot. An addition reuses the first -1 slot and returns it, or appends a
     * new slot and returns -1 to ask for a new record. A removal of an unknown id returns -1.
     */
    private static int updateSongSlot(final int songId, final int songLevel, final String name, final boolean remove) {
        for (int i = 0; i < GameCanvas.storedSongCount; ++i) {
            if (remove) {
                if (songId == GameCanvas.storedSongIds[i]) {
                    GameCanvas.storedSongIds[i] = -1;
                    int j = GameCanvas.songCount - 1;
                    while (j >= 0) {
                        if (songId != GameCanvas.songIds[j]) {
                            --j;
                            continue;
                        }
                        // Closing the gap keeps the song-list rows dense: removing row 3 of 6
                        // copies rows 4-5 down to 3-4, and the freed last name is set to null.
                        System.arraycopy(GameCanvas.songIds, j + 1, GameCanvas.songIds, j, GameCanvas.songCount - j - 1);
                        System.arraycopy(GameCanvas.songLevels, j + 1, GameCanvas.songLevels, j, GameCanvas.songCount - j - 1);
                        System.arraycopy(GameCanvas.songNames, j + 1, GameCanvas.songNames, j, GameCanvas.songCount - j - 1);
                        GameCanvas.songNames[--GameCanvas.songCount] = null;
                        break;
                    }
                    return i;
                }
            } else if (GameCanvas.storedSongIds[i] == -1) {
                GameCanvas.storedSongIds[i] = songId;
                // Grows all four tables by ten when the song list has at most one spare entry,
                // before the new row is written at songCount.
                if (GameCanvas.songCount >= GameCanvas.songIds.length - 1) {
                    final int[] storedSongIds = GameCanvas.storedSongIds;
                    GameCanvas.storedSongIds = new int[GameCanvas.storedSongCount + 10];
                    System.arraycopy(storedSongIds, 0, GameCanvas.storedSongIds, 0, storedSongIds.length);
                    final int[] songIds = GameCanvas.songIds;
                    GameCanvas.songIds = new int[GameCanvas.songCount + 10];
                    System.arraycopy(songIds, 0, GameCanvas.songIds, 0, songIds.length);
                    final int[] songLevels = GameCanvas.songLevels;
                    GameCanvas.songLevels = new int[GameCanvas.songCount + 10];
                    System.arraycopy(songLevels, 0, GameCanvas.songLevels, 0, songLevels.length);
                    final String[] songNames = GameCanvas.songNames;
                    GameCanvas.songNames = new String[GameCanvas.songCount + 10];
                    System.arraycopy(songNames, 0, GameCanvas.songNames, 0, songNames.length);
                    GameCanvas.storedSongIds[GameCanvas.storedSongCount] = songId;
                }
                GameCanvas.songIds[GameCanvas.songCount] = songId;
                GameCanvas.songLevels[GameCanvas.songCount] = songLevel;
                GameCanvas.songNames[GameCanvas.songCount] = name;
                ++GameCanvas.songCount;
                return i;
            }
        }
        // No free slot, so the song takes a new slot at the end. The -1 result makes saveSong add
        // a record rather than overwrite one.
        if (!remove) {
            if (GameCanvas.songCount >= GameCanvas.songIds.length - 1) {
                final int[] oldStoredSongIds = GameCanvas.storedSongIds;
                GameCanvas.storedSongIds = new int[GameCanvas.storedSongCount + 10];
                System.arraycopy(oldStoredSongIds, 0, GameCanvas.storedSongIds, 0, oldStoredSongIds.length);
                final int[] oldSongIds = GameCanvas.songIds;
                GameCanvas.songIds = new int[GameCanvas.songCount + 10];
                System.arraycopy(oldSongIds, 0, GameCanvas.songIds, 0, oldSongIds.length);
                final int[] oldSongLevels = GameCanvas.songLevels;
                GameCanvas.songLevels = new int[GameCanvas.songCount + 10];
                System.arraycopy(oldSongLevels, 0, GameCanvas.songLevels, 0, oldSongLevels.length);
                final String[] oldSongNames = GameCanvas.songNames;
                GameCanvas.songNames = new String[GameCanvas.songCount + 10];
                System.arraycopy(oldSongNames, 0, GameCanvas.songNames, 0, oldSongNames.length);
            }
            GameCanvas.storedSongIds[GameCanvas.storedSongCount] = songId;
            GameCanvas.songIds[GameCanvas.songCount] = songId;
            GameCanvas.songLevels[GameCanvas.songCount] = songLevel;
            GameCanvas.songNames[GameCanvas.songCount] = name;
            ++GameCanvas.storedSongCount;
            ++GameCanvas.songCount;
            return -1;
        }
        return -1;
    }

    /**
     * Updates the tables, then writes the song index (record 3) and the song's data record. A
     * returned slot of 1 ends the call with only the in-memory tables changed. Store failures are
     * swallowed, so the tables may change while the store does not.
     */
    public static final void saveSong(final int songId, final int songLevel, final int length, final String name, final byte[] data, final boolean remove) {
        final int slot;
        if ((slot = updateSongSlot(songId, songLevel, name, remove)) > 0 && slot < 2) {
            return;
        }
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", false);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // Index layout matches loadRecordStore: counts exclude the two built-ins, so
            // storedSongCount 5 writes n = 3 and then slots 2-4.
            dataOutputStream.writeInt(GameCanvas.storedSongCount - 2);
            for (int i = 2; i < GameCanvas.storedSongCount; ++i) {
                dataOutputStream.writeInt(GameCanvas.storedSongIds[i]);
            }
            dataOutputStream.writeInt(GameCanvas.songCount - 2);
            for (int j = 2; j < GameCanvas.songCount; ++j) {
                dataOutputStream.writeInt(GameCanvas.songIds[j]);
                dataOutputStream.writeInt(GameCanvas.songLevels[j]);
                dataOutputStream.writeUTF(GameCanvas.songNames[j]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            // Record 3 is created only if the store holds fewer than three records; records 1 and
            // 2 are expected to exist already from loadSettings.
            if (recordStore.getNumRecords() < 3) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(3, byteArray, 0, byteArray.length);
            }
            if (remove) {
                // A removed song's record is overwritten with one zero byte rather than deleted.
                // That keeps its record id, so a later song reusing the slot can write it with
                // setRecord(slot + 2).
                if (slot > 0) {
                    recordStore.setRecord(slot - 2 + 4, new byte[]{0}, 0, 1);
                }
            } else {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                System.gc();
                // The song is stored only when its bytes plus the 4-byte length fit in the free
                // space; otherwise nothing is written and no error is reported.
                if (data.length + 4 < recordStore.getSizeAvailable()) {
                    dataOutputStream.writeInt(length);
                    dataOutputStream.write(data);
                    final byte[] byteArray2 = byteArrayOutputStream.toByteArray();
                    // A new slot is appended with addRecord. This relies on the store giving out
                    // the next record id in slot order, so the nth downloaded slot ends up at
                    // record n + 2.
                    if (slot == -1 || recordStore.getNumRecords() < 4) {
                        recordStore.addRecord(byteArray2, 0, byteArray2.length);
                    } else {
                        recordStore.setRecord(slot - 2 + 4, byteArray2, 0, byteArray2.length);
                    }
                }
            }
            GameCanvas.freeStorage = recordStore.getSizeAvailable();
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
            } catch (Exception ex) {
            }
            try {
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads record 1 (settings) and record 2 (training levels), creating the store and writing
     * defaults for whichever is missing. The first run also creates deviceId from the clock: a
     * 13-digit millisecond value keeps its last 10 digits, and a shorter one is kept whole. Errors
     * are swallowed, leaving the fields as they stood.
     */
    public static final void loadSettings() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", true);
            GameCanvas.freeStorage = recordStore.getSizeAvailable();
            if (recordStore.getNumRecords() < 1) {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                GameCanvas.deviceId = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
                GameCanvas.deviceId = GameCanvas.deviceId.substring((GameCanvas.deviceId.length() - 10 <= 0) ? 0 : (GameCanvas.deviceId.length() - 10), GameCanvas.deviceId.length());
                writeSettings(dataOutputStream);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                recordStore.addRecord(byteArray, 0, byteArray.length);
                GameCanvas.freeStorage = recordStore.getSizeAvailable();
            } else {
                final byte[] record = recordStore.getRecord(1);
                byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                // Field order must match writeSettings exactly; a byte or string read out of order
                // shifts every later field.
                GameCanvas.saveFormat = dataInputStream.readByte();
                GameCanvas.deviceId = dataInputStream.readUTF();
                GameCanvas.musicVolume = dataInputStream.readByte();
                GameCanvas.sfxVolume = dataInputStream.readByte();
                GameCanvas.phonePromptDisabled = dataInputStream.readByte();
                GameCanvas.rewardState = dataInputStream.readByte();
                GameCanvas.loginMode = dataInputStream.readByte();
                // The saved nickname and password are present only when loginMode was positive at
                // save time.
                if (GameCanvas.loginMode > 0) {
                    Dance.nickname = dataInputStream.readUTF();
                    Dance.password = dataInputStream.readUTF();
                }
                // older records end here
                try {
                    GameCanvas.playMode = dataInputStream.readByte();
                    GameCanvas.keyCount = dataInputStream.readByte();
                    GameCanvas.danceStyle = dataInputStream.readByte();
                    GameCanvas.sceneId = dataInputStream.readInt();
                    GameCanvas.currentSongId = dataInputStream.readInt();
                    GameCanvas.songLevel = dataInputStream.readInt();
                    GameCanvas.currentSongName = dataInputStream.readUTF();
                } catch (Exception ex) {
                }
            }
            GameCanvas.freeStorage = recordStore.getSizeAvailable();
            // Record 2 layout, written by writeLevels: the count byte, levelCount+1 rows of two
            // score ints, then for each level the fields in the order read below.
            if (recordStore.getNumRecords() >= 2) {
                final byte[] record = recordStore.getRecord(2);
                byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
                GameCanvas.levelCount = dataInputStream.readByte();
                GameCanvas.levelScores = new int[GameCanvas.levelCount + 1][2];
                GameCanvas.rewardTypes = new int[GameCanvas.levelCount];
                GameCanvas.levelIds = new int[GameCanvas.levelCount];
                GameCanvas.levelNames = new String[GameCanvas.levelCount];
                GameCanvas.levelGoals = new byte[GameCanvas.levelCount];
                GameCanvas.levelTargets = new int[GameCanvas.levelCount];
                GameCanvas.rewardGold = new int[GameCanvas.levelCount];
                GameCanvas.levelPlayModes = new byte[GameCanvas.levelCount];
                GameCanvas.levelKeyCounts = new byte[GameCanvas.levelCount];
                GameCanvas.levelSceneIds = new int[GameCanvas.levelCount];
                GameCanvas.levelSongIds = new int[GameCanvas.levelCount];
                GameCanvas.levelSongNames = new String[GameCanvas.levelCount];
                GameCanvas.levelSongLevels = new int[GameCanvas.levelCount];
                GameCanvas.levelTimes = new int[GameCanvas.levelCount];
                GameCanvas.rewardFees = new String[GameCanvas.levelCount];
                GameCanvas.rewardSuffixes = new String[GameCanvas.levelCount];
                // levelScores was just rebuilt with levelCount+1 rows, so this reads one more row
                // than the number of levels; row 0 holds the campaign counters.
                for (int i = 0; i < GameCanvas.levelScores.length; ++i) {
                    for (int j = 0; j < 2; ++j) {
                        GameCanvas.levelScores[i][j] = dataInputStream.readInt();
                    }
                }
                for (int k = 0; k < GameCanvas.levelCount; ++k) {
                    GameCanvas.rewardTypes[k] = dataInputStream.readInt();
                    GameCanvas.levelIds[k] = dataInputStream.readInt();
                    GameCanvas.levelNames[k] = dataInputStream.readUTF();
                    GameCanvas.levelGoals[k] = dataInputStream.readByte();
                    GameCanvas.levelTargets[k] = dataInputStream.readInt();
                    GameCanvas.rewardGold[k] = dataInputStream.readInt();
                    GameCanvas.levelPlayModes[k] = dataInputStream.readByte();
                    GameCanvas.levelKeyCounts[k] = dataInputStream.readByte();
                    GameCanvas.levelSceneIds[k] = dataInputStream.readInt();
                    GameCanvas.levelSongIds[k] = dataInputStream.readInt();
                    GameCanvas.levelSongNames[k] = dataInputStream.readUTF();
                    GameCanvas.levelSongLevels[k] = dataInputStream.readInt();
                    GameCanvas.levelTimes[k] = dataInputStream.readInt();
                    GameCanvas.rewardFees[k] = dataInputStream.readUTF();
                    GameCanvas.rewardSuffixes[k] = dataInputStream.readUTF();
                }
            } else {
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // Default training levels used when record 2 is missing; the song names come from
                // the built-in table entries.
                GameCanvas.rewardTypes = new int[]{1, 0, 0, 0};
                GameCanvas.levelIds = new int[]{1, 2, 3, 4};
                GameCanvas.levelNames = new String[]{"\u7ec3\u529f\u593a\u5b9d\u62a2\u624b\u673a",
                        "\u65b0\u624b\u8fc7\u5173", "\u5b9a\u70b9\u6253\u5206",
                        "\u6311\u6218\u5b8c\u7f8e"};
                GameCanvas.levelGoals = new byte[]{2, 0, 1, 5};
                GameCanvas.levelTargets = new int[]{0, 1000, 1000, 0};
                GameCanvas.rewardGold = new int[]{0, 110, 120, 150};
                GameCanvas.levelPlayModes = new byte[]{0, 0, 1, 1};
                GameCanvas.levelKeyCounts = new byte[]{4, 4, 4, 8};
                GameCanvas.levelSceneIds = new int[]{1, 1, 0, 1};
                GameCanvas.levelSongIds = new int[]{2030, 1028, 2030, 1028};
                GameCanvas.levelSongNames = new String[]{GameCanvas.songNames[1], GameCanvas.songNames[0], GameCanvas.songNames[1], GameCanvas.songNames[0]};
                GameCanvas.levelSongLevels = new int[]{120, 100, 120, 150};
                GameCanvas.levelTimes = new int[]{6000, 3000, 6000, 9000};
                GameCanvas.rewardFees = new String[]{"1", "1", "1", "1"};
                GameCanvas.rewardSuffixes = new String[]{"", "", "", ""};
                // writeLevels writes levelCount entries from these tables and resizes levelScores
                // to levelCount+1 rows.
                writeLevels(dataOutputStream);
                final byte[] byteArray2 = byteArrayOutputStream.toByteArray();
                recordStore.addRecord(byteArray2, 0, byteArray2.length);
                GameCanvas.freeStorage = recordStore.getSizeAvailable();
            }
            GameCanvas.freeStorage = recordStore.getSizeAvailable();
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Record 1 is overwritten in place with setRecord, or added when the store is empty, so the
     * settings keep record id 1.
     */
    public static final void saveSettings() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", false);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            writeSettings(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() < 1) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(1, byteArray, 0, byteArray.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Layout read back by loadSettings: format, deviceId, both volumes, phone flag, reward state
     * and loginMode, then the optional account, then the last-used play mode, key count, style,
     * scene and song. A null song name is written as an empty string so the reader always finds a
     * string there.
     */
    public static final void writeSettings(final DataOutputStream dataOutputStream) throws Exception {
        dataOutputStream.writeByte(GameCanvas.saveFormat);
        dataOutputStream.writeUTF(GameCanvas.deviceId);
        dataOutputStream.writeByte((byte) GameCanvas.musicVolume);
        dataOutputStream.writeByte((byte) GameCanvas.sfxVolume);
        dataOutputStream.writeByte(GameCanvas.phonePromptDisabled);
        dataOutputStream.writeByte(GameCanvas.rewardState);
        dataOutputStream.writeByte(GameCanvas.loginMode);
        // the reader only expects the account when loginMode > 0
        if (GameCanvas.loginMode > 0 && Dance.nickname != null && Dance.password != null) {
            dataOutputStream.writeUTF(Dance.nickname);
            dataOutputStream.writeUTF(Dance.password);
        }
        dataOutputStream.writeByte(GameCanvas.playMode);
        dataOutputStream.writeByte(GameCanvas.keyCount);
        dataOutputStream.writeByte(GameCanvas.danceStyle);
        dataOutputStream.writeInt(GameCanvas.sceneId);
        dataOutputStream.writeInt(GameCanvas.currentSongId);
        dataOutputStream.writeInt(GameCanvas.songLevel);
        if (GameCanvas.currentSongName != null) {
            dataOutputStream.writeUTF(GameCanvas.currentSongName);
            return;
        }
        dataOutputStream.writeUTF("");
    }

    /**
     * Replaces record 2, or adds it when only the settings record exists, so the levels stay at
     * record id 2.
     */
    public static final void saveLevels() {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("DP13", false);
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            writeLevels(dataOutputStream);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (recordStore.getNumRecords() < 2) {
                recordStore.addRecord(byteArray, 0, byteArray.length);
            } else {
                recordStore.setRecord(2, byteArray, 0, byteArray.length);
            }
        } catch (Exception ex) {
        } finally {
            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Resizes levelScores to levelCount+1 rows before writing, so the row count in the record
     * matches the count byte. Rows that survive the resize are shared by reference, not copied;
     * when levelCount rises from 3 to 5, rows 0-3 are kept and rows 4-5 are new zeros.
     */
    public static final void writeLevels(final DataOutputStream dataOutputStream) throws Exception {
        dataOutputStream.writeByte(GameCanvas.levelCount);
        final int[][] levelScores = GameCanvas.levelScores;
        GameCanvas.levelScores = new int[GameCanvas.levelCount + 1][2];
        System.arraycopy(levelScores, 0, GameCanvas.levelScores, 0, Math.min(levelScores.length, GameCanvas.levelScores.length));
        for (int i = 0; i < GameCanvas.levelScores.length; ++i) {
            for (int j = 0; j < 2; ++j) {
                dataOutputStream.writeInt(GameCanvas.levelScores[i][j]);
            }
        }
        for (int k = 0; k < GameCanvas.levelCount; ++k) {
            dataOutputStream.writeInt(GameCanvas.rewardTypes[k]);
            dataOutputStream.writeInt(GameCanvas.levelIds[k]);
            dataOutputStream.writeUTF(GameCanvas.levelNames[k]);
            dataOutputStream.writeByte(GameCanvas.levelGoals[k]);
            dataOutputStream.writeInt(GameCanvas.levelTargets[k]);
            dataOutputStream.writeInt(GameCanvas.rewardGold[k]);
            dataOutputStream.writeByte(GameCanvas.levelPlayModes[k]);
            dataOutputStream.writeByte(GameCanvas.levelKeyCounts[k]);
            dataOutputStream.writeInt(GameCanvas.levelSceneIds[k]);
            dataOutputStream.writeInt(GameCanvas.levelSongIds[k]);
            dataOutputStream.writeUTF(GameCanvas.levelSongNames[k]);
            dataOutputStream.writeInt(GameCanvas.levelSongLevels[k]);
            dataOutputStream.writeInt(GameCanvas.levelTimes[k]);
            dataOutputStream.writeUTF(GameCanvas.rewardFees[k]);
            dataOutputStream.writeUTF(GameCanvas.rewardSuffixes[k]);
        }
    }

    /**
     * Returns the slot holding songId, so 0 or 1 for a built-in and 2 or more for a downloaded
     * song, or -1 when the id is negative, the table is gone or the song is not stored.
     */
    public static final int findStoredSong(final int songId) {
        if (songId < 0 || GameCanvas.storedSongIds == null) {
            return -1;
        }
        for (int i = 0; i < GameCanvas.storedSongCount; ++i) {
            if (songId == GameCanvas.storedSongIds[i]) {
                return i;
            }
        }
        return -1;
    }

    public static final void markQuit() {
        GameCanvas.quitting = true;
    }

    /**
     * One frame of the main loop. Events and timers wait while a fade runs so nothing acts on a
     * screen still appearing. serviceRepaints forces the paint to finish before returning, so a
     * fade moves exactly one frame per update.
     */
    public final void update() {
        if (!GameCanvas.fading) {
            processEvents();
            tick();
        }
        if (!this.hidden) {
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Compares the current calendar YEAR (field 1) and zero-based MONTH (field 2) against a fixed
     * year and month. The result picks which SMS destination smsPort uses.
     */
    public static final boolean isOldVersion() {
        final Calendar instance;
        if ((instance = Calendar.getInstance()).get(1) < 2007) {
            return true;
        }
        if (instance.get(1) == 2007 && instance.get(2) < 10) {
            return true;
        }
        return false;
    }

    /**
     * Works only on the backup link: the counter must pass 500 before a PingRequest2 goes out, so
     * a ping leaves every 501 frames and the count starts again from zero.
     */
    public final void heartbeatTick() {
        if (SocketClient.usingBackup) {
            ++this.heartbeatCount;
            if (this.heartbeatCount > 500) {
                final Packet waited = GameCanvas.lastRequest; // 122/123 resend the request being waited on
                sendMessage(new PingRequest2());
                GameCanvas.lastRequest = waited;
                this.heartbeatCount = 0;
            }
        }
    }

    /**
     * Sending while disconnected starts a new network thread first, so the packet waits in the
     * queue until that thread connects and drains it. Every call records the packet as the one
     * commands 122/123 may resend.
     */
    public final void sendMessage(final Packet message) {
        if (!SocketClient.connected) {
            startNetworkThread();
        }
        synchronized (GameCanvas.sendQueue) {
            GameCanvas.sendQueue.addElement(message);
        }
        GameCanvas.lastRequest = message;
    }

    /**
     * Widget.events is a Vector, so adding is synchronized on it. A post from another thread waits
     * while processEvents drains the queue.
     */
    public final void postEvent(final int type, final int param) {
        Widget.events.addElement(new Event(type, param));
    }

    public final void postEvent(final int type, final int param, final Object data) {
        Widget.events.addElement(new Event(type, param, data));
    }

    /**
     * Drains every queued event in order while holding the queue's lock. Handlers on this thread
     * can post more events; those are appended and handled in the same pass, as with command 144,
     * which posts 101 and then 147. Each event goes to the screens from the top down; if none
     * accepts it, keys (2), commands (5), server replies (6) and connection notices (7) go to the
     * handlers below.
     */
    final void processEvents() {
        synchronized (Widget.events) {
            if (Widget.events.size() <= 0) {
                return;
            }
            int lastType = -1;
            int lastParam = -1;
            while (Widget.events.size() > 0) {
                final Event event = (Event) Widget.events.elementAt(0);
                boolean handled = false;
                // a repeated command event is dropped
                if (event.type == 5 && lastType == event.type && event.param == lastParam) {
                    handled = true;
                }
                lastType = event.type;
                lastParam = event.param;
                if (!handled) {
                    for (int i = GameCanvas.screenStack.size() - 1; i >= 0; --i) {
                        if (((Widget) GameCanvas.screenStack.elementAt(i)).handleEvent(event)) {
                            handled = true;
                            break;
                        }
                    }
                }
                if (!handled) {
                    if (event.type == 2) {
                        handleKeyEvent(event);
                    } else if (event.type == 5) {
                        handleCommandEvent(event);
                    } else if (event.type == 6) {
                        handleServerEvent(event);
                    } else if (event.type == 7) {
                        handleConnectionEvent(event);
                    }
                }
                // Removed only after handling so that events posted by the handler land behind it.
                // Its data is cleared to drop the reference to the decoded packet.
                Widget.events.removeElementAt(0);
                event.data = null;
            }
        }
    }

    /**
     * '#' (param 11) toggles sound effects and music separately between 0 and 2, changing the
     * players' volume to 0 or 66 at once. Key '0' (param 1) while the ticker shows a type-2
     * message notice (from 560) opens the friend screen on entry 11 and removes that line from the
     * ticker.
     */
    final void handleKeyEvent(final Event event) {
        if (event.param == 11) {
            if (GameCanvas.sfxVolume > 0) {
                GameCanvas.sfxVolume = 0;
                if (GameCanvas.sfxPlayer != null) {
                    GameCanvas.sfxPlayer.setVolume(GameCanvas.sfxVolume * 100 / 3);
                }
            } else {
                GameCanvas.sfxVolume = 2;
                if (GameCanvas.sfxPlayer != null) {
                    GameCanvas.sfxPlayer.setVolume(GameCanvas.sfxVolume * 100 / 3);
                }
            }
            if (GameCanvas.musicVolume > 0) {
                GameCanvas.musicVolume = 0;
                if (GameCanvas.bgmPlayer != null) {
                    GameCanvas.bgmPlayer.setVolume(GameCanvas.musicVolume * 100 / 3);
                }
            } else {
                GameCanvas.musicVolume = 2;
                if (GameCanvas.bgmPlayer != null) {
                    GameCanvas.bgmPlayer.setVolume(GameCanvas.musicVolume * 100 / 3);
                }
            }
        } else if (event.param == 1 && this.currentBubble != null && this.currentBubble.type == 2) {
            if (!(GameCanvas.currentScreen instanceof FriendScreen)) {
                final FriendScreen friendScreen;
                showScreen(friendScreen = new FriendScreen(this.midlet));
                friendScreen.mailPanel.listMenu.setRightSoftKey(113, "\u8fd4\u56de");
                friendScreen.select(11);
                friendScreen.tabs.layout();
                GameCanvas.chatBubbles.removeElement(this.currentBubble);
                return;
            }
            if (GameCanvas.currentScreen instanceof FriendScreen) {
                ((FriendScreen) GameCanvas.currentScreen).select(11);
            }
            GameCanvas.chatBubbles.removeElement(this.currentBubble);
        }
    }

    /**
     * Runs the command ids carried by menu items and timers. A case that ends with "break
     * openTraining" skips the rest of the block and opens the training page at the end (101 and
     * 124). A case ending with a plain break (103, 106) leaves the switch and falls into the
     * connection-failure dialog. Every other case returns on its own.
     */
    final void handleCommandEvent(final Event event) {
        openTraining:
        {
            switch (event.param) {
                case 101:
                    break openTraining;
                case 102: {
                    popScreen();
                    markQuit();
                    this.midlet.showLoginForm(1);
                    return;
                }
                // Also the follow-up of the waiting tip from command 104: resetting loginStage to
                // 0 lets the next online entry (110) try the saved account again before the
                // failure dialog below is shown.
                case 103:
                    GameCanvas.loginStage = 0;
                    break;
                case 104: {
                    // Starts the game session, then shows a tip whose follow-up, 103, is the
                    // connection-failure path.
                    sendMessage(new GameStartRequest());
                    popScreen();
                    showTip(103);
                    return;
                }
                case 105: {
                    popScreen();
                    final RegisterPage registerPage;
                    (registerPage = new RegisterPage(this.midlet, (byte) 1)).setBackground(GameCanvas.backImage);
                    showScreen(registerPage);
                    return;
                }
                case 106:
                    break;
                case 107:
                    markQuit();
                    this.midlet.showLoginForm(3);
                    return;
                case 108: {
                    popScreen();
                    return;
                }
                case 110:
                    // The Integer in event.data picks the online screen, which is pushed first.
                    // Login handling then works on top of it: no saved account shows the login
                    // menu, stage 0 logs in with the saved account, stage 1 reactivates the
                    // screen, and stage 2 shows the login-failure menu.
                    switch ((Integer) event.data) {
                        case 16:
                            showScreen(new ChatRoomScreen(this.midlet));
                            break;
                        case 17:
                            showScreen(new MusicMenu(this.midlet));
                            break;
                        case 19:
                            showScreen(new FriendScreen(this.midlet));
                            break;
                        case 20:
                            showScreen(new ShopMenu(this.midlet));
                            break;
                        case 21:
                            showScreen(new SocialScreen(this.midlet));
                            break;
                        default:
                            break;
                    }
                    if (GameCanvas.loginMode == 0) {
                        showLogin();
                        GameCanvas.loginMenuShown = true;
                        return;
                    }
                    if (GameCanvas.loginMode == 1) {
                        if (GameCanvas.loginStage == 0) {
                            final LoginRequest loginRequest;
                            (loginRequest = new LoginRequest()).setValues(Dance.nickname, Dance.password, Dance.channelId, 10, 130);
                            sendMessage(loginRequest);
                            showTip(103);
                            GameCanvas.loginTipShown = true;
                            return;
                        }
                        if (GameCanvas.loginStage == 1) {
                            GameCanvas.currentScreen.onActivate();
                            return;
                        }
                        if (GameCanvas.loginStage == 2) {
                            final MenuList menuList;
                            (menuList = new MenuList(96)).setImage(GameCanvas.backImage);
                            menuList.setText("\u767b\u5f55\u5931\u8d25!");
                            menuList.addItem(102, "\u767b\u5f55");
                            menuList.addItem(105, "\u6ce8\u518c");
                            menuList.addItem(125, "\u53d6\u6d88");
                            popScreen();
                            showScreen(menuList);
                            return;
                        }
                    }
                    return;
                // Plain "back". When that empties the stack, the home screen is pushed so
                // something is always shown.
                case 113: {
                    popScreen();
                    if (GameCanvas.screenStack.size() < 1) {
                        GameCanvas.screenStack.removeAllElements();
                        System.gc();
                        showHome();
                        return;
                    }
                    return;
                }
                // Saves first, then sends the logout only while connected. The 200 ms sleep gives
                // the network thread, which drains the queue every 80 ms, a chance to send it
                // before Dance.exitRequested ends the program.
                case 114:
                    saveSettings();
                    if (SocketClient.connected) {
                        sendMessage(new LogoutRequest());
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException ex) {
                        }
                    }
                    markQuit();
                    Dance.exitRequested = true;
                    return;
                // Quick entry for a new user: the account request carries the channel. The reply
                // (76) brings the allocated account, and the tip's follow-up 106 lands in the
                // failure dialog.
                case 115: {
                    showTip(106);
                    final TripleIntPacket loginTripleRequest;
                    (loginTripleRequest = new TripleIntPacket()).setValues(Dance.channelId, 10, 130);
                    sendMessage(loginTripleRequest);
                    GameCanvas.loginTipShown = true;
                    return;
                }
                // Follows a successful registration dialog: pop it, then queue 104 to start the
                // game session.
                case 116: {
                    popScreen();
                    postEvent(5, 104);
                    return;
                }
                // Starts or restarts a solo dance. Shared images are dropped first to make room
                // for the play screen. If the current song has no local music, the choice between
                // the music hall (165) and playing without music (164) replaces the dance. The
                // PlayScreen is not pushed twice when one is already on top.
                case 117: {
                    popScreen();
                    PopupMenu.setMusic((MidiPlayer) null);
                    if (GameCanvas.backImage != null) {
                        GameCanvas.backImage = null;
                    }
                    unloadTileImages();
                    unloadMenuImages();
                    System.gc();
                    if (GameCanvas.bgmPlayer == null) {
                        playSong(GameCanvas.currentSongId, false);
                    }
                    if (GameCanvas.bgmPlayer == null) {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u672c\u5730\u6ca1\u6709\u8be5\u97f3\u4e50");
                        menuList.addItem(165, "\u97f3\u4e50\u5385");
                        menuList.addItem(164, "\u65e0\u97f3\u4e50\u7ee7\u7eed");
                        showScreen(menuList);
                        return;
                    }
                    final Widget top;
                    if (GameCanvas.screenStack.size() > 0 && !((top = (Widget) GameCanvas.screenStack.elementAt(GameCanvas.screenStack.size() - 1)) instanceof PlayScreen)) {
                        showScreen(new PlayScreen(this.midlet, false, true, GameCanvas.danceStyle, -1));
                        return;
                    }
                    return;
                }
                // Starts the networked dance announced by 1026. keepLength keeps the song length
                // set by the server's game setup (589). The second PlayScreen argument is race !=
                // 2, and partnerStyle is passed for the partner.
                case 118: {
                    PopupMenu.setMusic((MidiPlayer) null);
                    if (GameCanvas.bgmPlayer == null) {
                        playSong(GameCanvas.currentSongId, true);
                    }
                    if (GameCanvas.backImage != null) {
                        GameCanvas.backImage = null;
                    }
                    unloadMenuImages();
                    unloadTileImages();
                    System.gc();
                    final Widget top;
                    if (GameCanvas.screenStack.size() > 0 && !((top = (Widget) GameCanvas.screenStack.elementAt(GameCanvas.screenStack.size() - 1)) instanceof PlayScreen)) {
                        showScreen(new PlayScreen(this.midlet, true, GameCanvas.race != 2, GameCanvas.danceStyle, GameCanvas.partnerStyle));
                        return;
                    }
                    return;
                }
                // Solo result. event.data is an int array of five: counts for the three judgement
                // columns, the score, and a pass flag at index 4 (positive pass, negative fail).
                // For a training level the screen then offers the score upload (148) according to
                // the level's reward type; free practice offers the stage, more practice or the
                // main menu.
                case 119: {
                    popScreen();
                    PopupMenu.setMusic(GameCanvas.sfxPlayer);
                    System.gc();
                    if (GameCanvas.backImage == null) {
                        GameCanvas.backImage = BinaryUtils.loadImage("back");
                    }
                    final int[] result;
                    final int passed = (result = (int[]) event.data)[4];
                    final MenuPanel menuPanel;
                    (menuPanel = new MenuPanel(128)).setImage(GameCanvas.backImage);
                    menuPanel.setColumnX(new int[]{44, 103});
                    menuPanel.addColumn(new String[]{"GOOD", new StringBuffer().append("").append(result[0]).toString()});
                    menuPanel.addColumn(new String[]{"COOL", new StringBuffer().append("").append(result[1]).toString()});
                    menuPanel.addColumn(new String[]{"HIT", new StringBuffer().append("").append(result[2]).toString()});
                    menuPanel.addColumn(new String[]{"\u5f97\u5206", new StringBuffer().append("").append(result[3]).toString()});
                    if (GameCanvas.levelIndex >= 0) {
                        // For type 0 a pass flag of exactly 0 adds neither message nor choices, so
                        // the panel shows only the result columns.
                        if (GameCanvas.rewardTypes[GameCanvas.levelIndex] == 0) {
                            if (passed > 0) {
                                GameCanvas.lastScore = result[3];
                                menuPanel.setMessage("\u606d\u559c\u60a8\u80dc\u5229\u5b8c\u6210\u4efb\u52a1\uff01");
                                // The upload choice carries the score as its value; command 148
                                // puts that value into the SMS body.
                                menuPanel.addItemWithValue(148, "\u4e0a\u4f20\u8fc7\u5173\u8bb0\u5f55\uff0c\u9886\u53d6\u5956\u52b1", result[3]);
                                menuPanel.addItem(124, "\u8fd4\u56de");
                                menuPanel.setText(new StringBuffer().append("\u83b7\u5f97\u5956\u52b1").append(GameCanvas.rewardGold[GameCanvas.levelIndex])
                                        .append("G\uff01\u77ed\u4fe1\u4e0a\u4f20\u8fc7\u5173\u8bb0\u5f55\uff0c\u9886\u53d6\u5956\u52b1\u5e76\u53ef\u53c2\u52a0\u6bcf\u6708\u6392\u884c\u699c!\u8d62\u53d6\u624b\u673a\u5927\u5956\uff01(")
                                        .append(GameCanvas.rewardFees[GameCanvas.levelIndex]).append("\u5143\uff0c\u4e0d\u542b\u901a\u8baf\u8d39)")
                                        .toString());
                            } else if (passed < 0) {
                                GameCanvas.lastScore = -1;
                                menuPanel.setMessage("\u5bf9\u4e0d\u8d77,\u60a8\u6ca1\u6709\u8fc7\u5173\uff01");
                                menuPanel.addItem(117, "\u518d\u6b21\u6311\u6218");
                                menuPanel.addItem(124, "\u8fd4\u56de");
                                menuPanel.setText("\u4f46\u662f\u522b\u6c14\u9981\uff0c\u83dc\u9e1f\u603b\u4f1a\u53d8\u6210\u5927\u867e\u7684\uff01\u7ee7\u7eed\u52aa\u529b\u628a\uff01\u6bcf\u6708\u624b\u673a\u5927\u5956\u7b49\u7740\u4f60\u5462\uff01");
                            }
                        } else if (GameCanvas.rewardTypes[GameCanvas.levelIndex] == 1) {
                            GameCanvas.lastScore = result[3];
                            menuPanel.addItemWithValue(148, "\u4e0a\u4f20\u6210\u7ee9\uff0c\u53c2\u8d5b\u5e76\u62bd\u7968", result[3]);
                            menuPanel.addItem(124, "\u8fd4\u56de");
                            menuPanel.setText(new StringBuffer()
                                    .append("\u606d\u559c\u8fc7\u5173\uff01\u770b\u6765\u4f60\u5f88\u6709\u97f3\u4e50\u5929\u8d4b\u561b\uff01\u8d76\u5feb\u4e0a\u4f20\u6210\u7ee9")
                                    .append(GameCanvas.rewardSuffixes[GameCanvas.levelIndex]).append("(").append(GameCanvas.rewardFees[GameCanvas.levelIndex])
                                    .append("\u5143\uff0c\u4e0d\u542b\u901a\u8baf\u8d39)").toString());
                        } else if (GameCanvas.rewardTypes[GameCanvas.levelIndex] == 0) {
                        }
                    } else {
                        menuPanel.addItem(128, "\u8fdb\u5165\u821e\u53f0");
                        menuPanel.addItem(117, "\u7ee7\u7eed\u7ec3\u4e60");
                        menuPanel.addItem(125, "\u8fd4\u56de\u4e3b\u83dc\u5355");
                    }
                    showScreen(menuPanel);
                    return;
                }
                // Two-player result. Each column lists the header and then the values for the two
                // players from the MatchResult. The panel moves to 153 after its timeout, and the
                // server is told the result was received.
                case 120: {
                    popScreen();
                    PopupMenu.setMusic(GameCanvas.sfxPlayer);
                    System.gc();
                    if (GameCanvas.backImage == null) {
                        GameCanvas.backImage = BinaryUtils.loadImage("back");
                    }
                    final MenuPanel menuPanel;
                    (menuPanel = new MenuPanel(128)).setImage(GameCanvas.backImage);
                    menuPanel.setColumnX(new int[]{Widget.charWidth * 2 + 4, 60, 126});
                    final MatchResult matchResult = (MatchResult) event.data;
                    menuPanel.addColumn(new String[]{"\u6635\u79f0", matchResult.names[0], matchResult.names[1]});
                    menuPanel.addColumn(new String[]{"GOOD", new StringBuffer().append("").append(matchResult.goods[0]).toString(),
                            new StringBuffer().append("").append(matchResult.goods[1]).toString()});
                    menuPanel.addColumn(new String[]{"COOL", new StringBuffer().append("").append(matchResult.cools[0]).toString(),
                            new StringBuffer().append("").append(matchResult.cools[1]).toString()});
                    menuPanel.addColumn(new String[]{"HIT", new StringBuffer().append("").append(matchResult.hits[0]).toString(),
                            new StringBuffer().append("").append(matchResult.hits[1]).toString()});
                    menuPanel.addColumn(new String[]{"\u5f97\u5206", new StringBuffer().append("").append(matchResult.scores[0]).toString(),
                            new StringBuffer().append("").append(matchResult.scores[1]).toString()});
                    menuPanel.addColumn(new String[]{"\u79ef\u5206", new StringBuffer().append("").append(matchResult.points[0]).toString(),
                            new StringBuffer().append("").append(matchResult.points[1]).toString()});
                    menuPanel.addColumn(new String[]{"G\u5e01", new StringBuffer().append("").append(matchResult.coins[0]).toString(),
                            new StringBuffer().append("").append(matchResult.coins[1]).toString()});
                    this.resultMessage = matchResult.message;
                    menuPanel.setMode(1, 5, 153);
                    showScreen(menuPanel);
                    sendMessage(new ResultAckRequest());
                    return;
                }
                // Resends the request that was waiting (lastRequest) behind a new tip. The tip's
                // follow-up is 103 again, so a second failure brings this dialog back.
                case 122: {
                    popScreen();
                    sendMessage(GameCanvas.lastRequest);
                    showTip(103);
                    return;
                }
                case 123: {
                    popScreen();
                    sendMessage(GameCanvas.lastRequest);
                    // Resends with a 30-second loading bar whose follow-up is 130, the resend
                    // dialog, so a timeout offers to try again.
                    LoadingBar.getInstance().start(30000, 130);
                    return;
                }
                case 124: {
                    popScreen();
                    break openTraining;
                }
                // Pops each screen so each releases its memory, then clears the stack and both
                // login flags before going back to the home screen.
                case 125:
                    for (int i = GameCanvas.screenStack.size() - 1; i >= 0; --i) {
                        popScreen();
                    }
                    GameCanvas.screenStack.removeAllElements();
                    if (GameCanvas.loginTipShown) {
                        GameCanvas.loginTipShown = false;
                    }
                    if (GameCanvas.loginMenuShown) {
                        GameCanvas.loginMenuShown = false;
                    }
                    if (GameCanvas.backImage == null) {
                        GameCanvas.backImage = BinaryUtils.loadImage("back");
                    }
                    System.gc();
                    showHome();
                    return;
                // Answers the friend request named in 548: 126 sends 0 and 127 sends 1.
                case 126: {
                    final FriendAnswer friendAnswer;
                    (friendAnswer = new FriendAnswer()).setValues(this.pendingFriendName, 0);
                    Dance.getCanvas().sendMessage(friendAnswer);
                    popScreen();
                    return;
                }
                case 127: {
                    final FriendAnswer friendAnswer;
                    (friendAnswer = new FriendAnswer()).setValues(this.pendingFriendName, 1);
                    Dance.getCanvas().sendMessage(friendAnswer);
                    popScreen();
                    return;
                }
                case 128: {
                    popScreen();
                    // Re-enters the online chat screen through command 110, so the saved-account
                    // login check runs again.
                    Widget.addEventWithData(5, 110, new Integer(16));
                    return;
                }
                // Joins the room offered by invite 585; the item's value is the zero-based room
                // index the invite carried.
                case 129: {
                    final MenuItem menuItem;
                    if ((menuItem = (MenuItem) event.data) != null) {
                        final RoomJoinRequest roomJoinRequest;
                        (roomJoinRequest = new RoomJoinRequest()).roomId = menuItem.value;
                        Dance.getCanvas().sendMessage(roomJoinRequest);
                        popScreen();
                        return;
                    }
                    return;
                }
                // Send-failure dialog: 123 resends lastRequest with a loading bar, and 113 goes
                // back.
                case 130: {
                    final MenuList menuList;
                    (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                    menuList.setText("\u7f51\u7edc\u6570\u636e\u53d1\u9001\u5931\u8d25\uff01\u662f\u5426\u91cd\u65b0\u53d1\u9001?");
                    menuList.addItem(123, "\u91cd\u65b0\u53d1\u9001");
                    menuList.addItem(113, "\u53d6\u6d88");
                    showScreen(menuList);
                    return;
                }
                // After a disconnect: empties the stack, pushes the home screen under the login
                // form, and resets loginStage so the next entry logs in again.
                case 131:
                    GameCanvas.loginStage = 0;
                    GameCanvas.screenStack.removeAllElements();
                    showHome();
                    markQuit();
                    this.midlet.showLoginForm(1);
                    return;
                // Opens the address in the item's name with the web scheme in front through the
                // platform, then queues the exit command 114 whether or not the request succeeded.
                case 132:
                    try {
                        final MenuItem menuItem;
                        if ((menuItem = (MenuItem) event.data).name != null && menuItem.name.length() > 0) {
                            ((MIDlet) this.midlet).platformRequest(new StringBuffer().append("http://").append(menuItem.name).toString());
                        }
                    } catch (Exception ex) {
                    }
                    Widget.addEvent(5, 114);
                    return;
                case 133:
                    markQuit();
                    this.midlet.showLoginForm(5);
                    return;
                case 134: {
                    popScreen();
                    final MenuList menuList;
                    (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                    menuList.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25!");
                    menuList.setMode(1, 3, 108);
                    showScreen(menuList);
                    return;
                }
                case 136: {
                    popScreen();
                    showTip(106);
                    sendMessage(new GameStartRequest());
                    return;
                }
                // Saves saveFormat as 1, pops, and continues into the campaign offer of 139.
                case 138: {
                    GameCanvas.saveFormat = 1;
                    saveSettings();
                    popScreen();
                }
                // falls through to the campaign dialog
                case 139: {
                    final MenuList menuList;
                    (menuList = new MenuList(118)).setImage(GameCanvas.backImage);
                    menuList.setMessage("\u7ec3\u529f\u593a\u5b9d\u62a2\u624b\u673a");
                    menuList.setText("\u7ec3\u529f\u623f\u5185\u593a\u5b9d\u4efb\u52a1\u65b0\u9c9c\u51fa\u7089\u5566\uff0c\u73a9\u5bb6\u53ea\u9700\u5b8c\u6210\u6307\u5b9a\u4efb\u52a1\u5e76\u4e0a\u4f20\u79ef\u5206\uff0c\u6bcf\u6708\u51a0\u519b\u53ca\u5f53\u6708\u5e78\u8fd0\u73a9\u5bb6\u5747\u53ef\u83b7\u5f97\u4ef7\u503c3000\u5143\u7684NOKIA\u624b\u673a\u4e00\u90e8(\u53ef\u517c\u5f97)\uff0c\u4e0a\u4f20\u6b21\u6570\u8d8a\u591a\u83b7\u5956\u673a\u4f1a\u8d8a\u9ad8,\u4e30\u539a\u5956\u54c1\u7b49\u4f60\u62a2\uff01");
                    menuList.addItem(144, "\u73b0\u5728\u5c31\u53c2\u52a0");
                    // "Later" goes to 145 (home plus login menu) for a player without a saved
                    // account, otherwise just back (113).
                    menuList.addItem(GameCanvas.loginMode == 0 ? 145 : 113, "\u4ee5\u540e\u518d\u8bf4");
                    showScreen(menuList);
                    return;
                }
                // Joins the campaign: queues 101 to open the training page, then 147 with value 0.
                // Both run later in the same drain.
                case 144: {
                    postEvent(5, 101);
                    final MenuItem menuItem;
                    (menuItem = new MenuItem(147, "")).value = 0;
                    postEvent(5, 147, menuItem);
                    return;
                }
                // Goes home when the stack is empty, then shows the login menu and flags it so
                // later login results pop it.
                case 145: {
                    popScreen();
                    if (GameCanvas.screenStack.size() <= 0) {
                        showHome();
                    }
                    GameCanvas.loginMenuShown = true;
                    showLogin();
                    return;
                }
                case 146:
                    markQuit();
                    this.midlet.showLoginForm(1);
                    return;
                // Sends the reward SMS for the played level. The body is smsPrefix, then the score
                // from the item's value, a comma, deviceId, a colon, the level id and ":0:0,". A
                // score of 1200 with deviceId 0123456789 and level id 2 adds
                // "1200,0123456789:2:0:0,". The SMS result comes back as event -21 or -22 with 149
                // as data.
                case 148: {
                    final MenuItem menuItem = (MenuItem) event.data;
                    popScreen();
                    this.pendingDialog = new MenuList(103);
                    this.pendingDialog.setImage(GameCanvas.backImage);
                    this.pendingDialog.setText("\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01\u7cfb\u7edf\u9a6c\u4e0a\u5904\u7406\u60a8\u7684\u4fe1\u606f\u3002\u60a8\u53ef\u80fd\u4f1a\u6536\u5230\u4e2d\u56fd\u79fb\u52a8\u53d1\u51fa\u7684\u63d0\u793a\u77ed\u4fe1\u3002\u54a8\u8be2\u8bf7\u7535\u8bdd\u5782\u8be2\u5f53\u573010086\u3002");
                    this.pendingDialog.addItem(124, "\u53d6\u6d88");
                    this.pendingDialog.setMode(2, 120, 149);
                    showScreen(this.pendingDialog);
                    if (GameCanvas.levelIndex >= 0) {
                        new SmsSender(new StringBuffer().append(GameCanvas.smsPrefix).append(menuItem.value).append(",").append(GameCanvas.deviceId).append(":")
                                .append(GameCanvas.levelIds[GameCanvas.levelIndex]).append(":0:0,").toString(), GameCanvas.smsPort, 149).start2();
                        return;
                    }
                    return;
                }
                // Retry screen for a failed reward SMS: 148 sends again, 124 returns to the
                // training page.
                case 149: {
                    popScreen();
                    this.pendingDialog = new MenuList(103);
                    this.pendingDialog.setImage(GameCanvas.backImage);
                    this.pendingDialog.setText("\u5f88\u9057\u61be\uff0c\u7531\u4e8e\u7f51\u7edc\u4f20\u8f93\u7b49\u95ee\u9898\uff0c\u60a8\u7684\u64cd\u4f5c\u672a\u6210\u529f\uff01 \u60a8\u53ef\u4ee5\u9a6c\u4e0a\u91cd\u8bd5\uff0c\u6216\u7b49\u5f85\u7f51\u7edc\u73af\u5883\u597d\u540e\u518d\u8bd5\u3002\u54a8\u8be2\u7535\u8bdd:010-5550 0199");
                    this.pendingDialog.addItem(148, "\u91cd\u8bd5");
                    this.pendingDialog.addItem(124, "\u8fd4\u56de");
                    showScreen(this.pendingDialog);
                    return;
                }
                // Answers a dance invite from 675; the inviter's name travels in the item's name.
                // 150 sends 0 and 151 sends 1.
                case 150: {
                    final MenuItem menuItem;
                    if ((menuItem = (MenuItem) event.data) != null) {
                        final DanceAnswer danceAnswer;
                        (danceAnswer = new DanceAnswer()).setValues(menuItem.name, 0);
                        Dance.getCanvas().sendMessage(danceAnswer);
                        popScreen();
                        return;
                    }
                    return;
                }
                case 151: {
                    final MenuItem menuItem;
                    if ((menuItem = (MenuItem) event.data) != null) {
                        final DanceAnswer danceAnswer;
                        (danceAnswer = new DanceAnswer()).setValues(menuItem.name, 1);
                        Dance.getCanvas().sendMessage(danceAnswer);
                        popScreen();
                        return;
                    }
                    return;
                }
                // Opens the shop on tab 1 and points each panel's right soft key at 113, so "back"
                // pops just the shop.
                case 152: {
                    popScreen();
                    final ShopMenu shopMenu;
                    showScreen(shopMenu = new ShopMenu(this.midlet));
                    shopMenu.menu.select(1);
                    shopMenu.walletPanel.menu.setRightSoftKey(113, "\u8fd4\u56de");
                    shopMenu.shapePanel.menu.setRightSoftKey(113, "\u8fd4\u56de");
                    shopMenu.itemPanel.menu.setRightSoftKey(113, "\u8fd4\u56de");
                    shopMenu.shopPanel.menu.setRightSoftKey(113, "\u8fd4\u56de");
                    return;
                }
                // Follow-up after a match: the match message from 120, if any, goes in front of
                // the fixed text. The nickname choice appears only while nicknameSet is false.
                case 153: {
                    popScreen();
                    final MenuList menuList;
                    (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                    final String s = "\u7ee7\u7eed\u52aa\u529b\u5427\uff01\u8d2d\u4e70\u79ef\u5206\u5361\u5e2e\u52a9\u60a8\u5feb\u901f\u5347\u7ea7!";
                    if (this.resultMessage.length() > 0) {
                        menuList.setText(new StringBuffer().append(this.resultMessage).append(s).toString());
                    } else {
                        menuList.setText(s);
                    }
                    if (!this.nicknameSet) {
                        menuList.addItem(159, "\u8d77\u4e2a\u597d\u542c\u7684\u6635\u79f0");
                    }
                    menuList.addItem(152, "\u8d2d\u4e70\u79ef\u5206\u5361");
                    menuList.addItem(113, "\u8fd4\u56de");
                    showScreen(menuList);
                    return;
                }
                // Leaves the canvas for a phone-number box of up to 13 characters; requestId 160
                // brings the entered text back as command 160.
                case 156: {
                    popScreen();
                    markQuit();
                    final InputBox inputBox;
                    (inputBox = new InputBox(this.midlet, "\u624b\u673a\u53f7\uff1a", 13, 0, 0, null)).requestId = 160;
                    this.midlet.show(inputBox);
                    return;
                }
                // Turns the phone prompt off for good, saves, then pops like "later" (157).
                case 158:
                    GameCanvas.phonePromptDisabled = 1;
                    saveSettings();
                    // falls through
                case 157: {
                    popScreen();
                    return;
                }
                // Registration page in mode 3, pre-filled with the current account, so the player
                // can pick a new nickname.
                case 159: {
                    this.nicknameSet = true;
                    popScreen();
                    final RegisterPage registerPage;
                    (registerPage = new RegisterPage(this.midlet, (byte) 3)).setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
                    registerPage.setBackground(GameCanvas.backImage);
                    showScreen(registerPage);
                    return;
                }
                // event.data is the entered phone number from the input box of 156.
                case 160: {
                    final ChatRequest phoneBindRequest;
                    (phoneBindRequest = new ChatRequest()).setPhone((String) event.data);
                    sendMessage(phoneBindRequest);
                    return;
                }
                case 162: {
                    sendMessage(new ServerSelectRequest());
                    popScreen();
                    return;
                }
                // The item's value is the number the server list (80) gave for that entry; it is
                // sent back as the choice.
                case 163: {
                    final int id = ((MenuItem) event.data).value;
                    final IntPacket intPacket;
                    (intPacket = new IntPacket()).setValue(id);
                    sendMessage(intPacket);
                    popScreen();
                    return;
                }
                case 164: {
                    popScreen();
                    PopupMenu.setMusic((MidiPlayer) null);
                    System.gc();
                    final Widget top;
                    if (GameCanvas.screenStack.size() > 0 && !((top = (Widget) GameCanvas.screenStack.elementAt(GameCanvas.screenStack.size() - 1)) instanceof PlayScreen)) {
                        showScreen(new PlayScreen(this.midlet, false, true, GameCanvas.danceStyle, -1));
                        return;
                    }
                    return;
                }
                // Goes to the music hall through command 110 with 17.
                case 165: {
                    popScreen();
                    Widget.addEventWithData(5, 110, new Integer(17));
                    return;
                }
                // Both payment choices send the same request with the channel and 2 or 1 as the
                // last value, then show a tip whose follow-up is 169, the resend dialog.
                case 166: {
                    final MoveRequest chargeRequest;
                    (chargeRequest = new MoveRequest()).setValues(Dance.channelId, 10, 2);
                    sendMessage(chargeRequest);
                    showTip(169);
                    return;
                }
                case 167: {
                    final MoveRequest chargeRequest;
                    (chargeRequest = new MoveRequest()).setValues(Dance.channelId, 10, 1);
                    sendMessage(chargeRequest);
                    showTip(169);
                    return;
                }
                case 169: {
                    popScreen();
                    postEvent(5, 130);
                    return;
                }
                // Scene chosen from a menu; the item's value is the new sceneId.
                case 9003: {
                    final MenuItem menuItem;
                    if ((menuItem = (MenuItem) event.data) != null) {
                        GameCanvas.sceneId = menuItem.value;
                        return;
                    }
                    return;
                }
                default:
                    return;
            }
            // connection failed: offer to reconnect or to practise offline
            popScreen();
            if (GameCanvas.loginTipShown) {
                GameCanvas.loginTipShown = false;
                popScreen();
            }
            if (GameCanvas.loginMenuShown) {
                GameCanvas.loginMenuShown = false;
                popScreen();
            }
            final MenuList menuList;
            (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
            menuList.setText("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01\u8bf7\u60a8");
            menuList.addItem(122, "\u91cd\u65b0\u8fde\u63a5");
            menuList.addItem(124, "\u8fdb\u5165\u7ec3\u529f\u623f");
            menuList.addItem(125, "\u8fd4\u56de\u4e3b\u83dc\u5355");
            showScreen(menuList);
            return;
        }
        // Opens the training page and activates it at once; used by 101, 124 and the "break
        // openTraining" exits.
        final Widget trainingScreen;
        showScreen(trainingScreen = new MusicTrainingPage(this.midlet));
        trainingScreen.onActivate();
    }

    /**
     * Reacts to decoded server replies: event.param is the reply opcode and event.data the decoded
     * packet, posted by the network thread. Each case reads the fields of its own packet class,
     * updates the shared account or game state and shows the matching dialog.
     */
    final void handleServerEvent(final Event event) {
        switch (event.param) {
            // Logout confirmed. Both saves are kept: the first stores loginMode 0, the second also
            // stores the cleared phone flag. The socket is then pointed back at the login host and
            // home entries 3-5 are removed.
            case 6: {
                GameCanvas.loginMode = 0;
                GameCanvas.loginStage = 2;
                saveSettings();
                GameCanvas.phonePromptDisabled = 0;
                saveSettings();
                GameCanvas.networkRunning = false;
                SocketClient.connected = false;
                GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                GameCanvas.socket.disconnect();
                HomeScreen.instance.removeEntry(3);
                HomeScreen.instance.removeEntry(4);
                HomeScreen.instance.removeEntry(5);
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText("\u6ce8\u9500\u6210\u529f!");
                menuList.setMode(1, 10, 108);
                showScreen(menuList);
                return;
            }
            // Password change result: 0 keeps the new password and saves it; 1 and 2 both send the
            // player back to login form 4.
            case 8: {
                popScreen();
                final ReplyInt replyInt;
                switch ((replyInt = (ReplyInt) event.data).value) {
                    case 0: {
                        Dance.password = Dance.newPassword;
                        saveSettings();
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                        menuList.setMode(1, 10, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 1:
                        markQuit();
                        this.midlet.showLoginForm(4);
                        break;
                    case 2:
                        markQuit();
                        this.midlet.showLoginForm(4);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Login server redirect: stores the user id and game server, stops the loop and drops
            // the connection. pendingConnect makes connection event 10002 open the new address,
            // and the 106 tip waits meanwhile.
            case 38: {
                final RecordPacket recordPacket;
                Dance.userId = (recordPacket = (RecordPacket) event.data).userId;
                Dance.serverHost = recordPacket.host;
                Dance.serverPort = recordPacket.port;
                GameCanvas.networkRunning = false;
                GameCanvas.socket.disconnect();
                HomeScreen.instance.removeEntry(3);
                HomeScreen.instance.removeEntry(4);
                HomeScreen.instance.removeEntry(5);
                SocketClient.connected = false;
                GameCanvas.autoReconnect = false;
                GameCanvas.pendingConnect = true;
                popScreen();
                showTip(106);
                return;
            }
            case 70: {
                final DetailPacket detailPacket;
                Dance.userId = (detailPacket = (DetailPacket) event.data).userId;
                Dance.serverHost = detailPacket.host;
                Dance.serverPort = detailPacket.port;
                GameCanvas.networkRunning = false;
                GameCanvas.socket.disconnect();
                HomeScreen.instance.removeEntry(3);
                HomeScreen.instance.removeEntry(4);
                HomeScreen.instance.removeEntry(5);
                SocketClient.connected = false;
                GameCanvas.autoReconnect = false;
                GameCanvas.pendingConnect = true;
                popScreen();
                showTip(106);
                return;
            }
            // Login reply: 0 starts the game session. Codes 1-5 each pick a failure text and go
            // through the failure path; any other code does nothing.
            case 72: {
                final AckPacket ackPacket = (AckPacket) event.data;
                String failure = null;
                switch (ackPacket.value) {
                    case 0:
                        sendMessage(new GameStartRequest());
                        break;
                    case 1:
                        failure = "\u5bc6\u7801\u9519\u8bef";
                        break;
                    case 2:
                        failure = "\u6635\u79f0\u4e0d\u5b58\u5728";
                        break;
                    case 3:
                        failure = "\u60a8\u5df2\u7ecf\u767b\u5f55";
                        break;
                    case 4:
                        failure = "\u672a\u77e5\u539f\u56e0";
                        break;
                    case 5:
                        failure = "\u7248\u672c\u9519\u8bef";
                        break;
                    default:
                        break;
                }
                if (failure != null) {
                    GameCanvas.loginStage = 2;
                    popScreen();
                    if (GameCanvas.loginTipShown) {
                        GameCanvas.loginTipShown = false;
                        popScreen();
                    }
                    if (GameCanvas.loginMenuShown) {
                        GameCanvas.loginMenuShown = false;
                        popScreen();
                    }
                    final MenuList menuList;
                    (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                    menuList.setText(new StringBuffer().append("\u62b1\u6b49\uff0c\u56e0\u4e3a").append(failure)
                            .append("\uff0c\u767b\u5f55\u5931\u8d25\u3002").toString());
                    menuList.addItem(102, "\u7ee7\u7eed\u767b\u5f55");
                    menuList.addItem(105, "\u6ce8\u518c");
                    menuList.addItem(125, "\u53d6\u6d88");
                    showScreen(menuList);
                    return;
                }
                break;
            }
            // Registration result: 0 adopts the registered credentials, resets loginStage and,
            // after the dialog, starts the game through 116 and then 104.
            case 74: {
                final CountPacket countPacket = (CountPacket) event.data;
                popScreen();
                switch (countPacket.value) {
                    case 0: {
                        Dance.nickname = Dance.regNickname;
                        Dance.password = Dance.regPassword;
                        GameCanvas.loginStage = 0;
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u6ce8\u518c\u6210\u529f\uff01");
                        menuList.setMode(1, 3, 116);
                        showScreen(menuList);
                        break;
                    }
                    case 1: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u7528\u6237\u5df2\u5b58\u5728\uff01");
                        menuList.setMode(1, 3, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 2: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u6ce8\u518c\u5931\u8d25\uff01");
                        menuList.setMode(1, 3, 108);
                        showScreen(menuList);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Quick-entry result: code 0 adopts the allocated nickname, password and gender and
            // shows them. The dialog then continues to 104 to start the game.
            case 76: {
                final StringPairPacket stringPairPacket = (StringPairPacket) event.data;
                popScreen();
                switch (stringPairPacket.code) {
                    case 0: {
                        if (GameCanvas.loginMenuShown) {
                            GameCanvas.loginMenuShown = false;
                            popScreen();
                        }
                        final MenuList menuList = new MenuList(103);
                        Dance.nickname = stringPairPacket.nickname;
                        Dance.password = stringPairPacket.password;
                        Dance.gender = (byte) stringPairPacket.gender;
                        menuList.setText(new StringBuffer()
                                .append("\u7cfb\u7edf\u81ea\u52a8\u5206\u914d\u4e34\u65f6\u5e10\u53f7\n\u6635\u79f0\uff1a")
                                .append(stringPairPacket.nickname).append("\n\u5bc6\u7801\uff1a").append(stringPairPacket.password)
                                .append("\n\u6027\u522b\uff1a")
                                .append(stringPairPacket.gender == 0 ? "\u7f8e\u5973" : "\u5e05\u54e5").toString());
                        menuList.setImage(GameCanvas.backImage);
                        menuList.setMode(1, 10, 104);
                        showScreen(menuList);
                        break;
                    }
                    case 1: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u81ea\u52a8\u5206\u914d\u5e10\u53f7\u5931\u8d25\uff01");
                        menuList.setMode(1, 6, 125);
                        showScreen(menuList);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Login-form result: code 0 makes the account the saved one (loginMode 1, stage 1) and
            // adds home entries 4 and 5. The dialog that shows the credentials continues to 136,
            // which starts the game.
            case 78: {
                final LoginResult loginResult = (LoginResult) event.data;
                popScreen();
                switch (loginResult.code) {
                    case 0: {
                        if (GameCanvas.loginMenuShown) {
                            GameCanvas.loginMenuShown = false;
                            popScreen();
                        }
                        Dance.nickname = loginResult.nickname;
                        Dance.password = loginResult.password;
                        GameCanvas.loginMode = 1;
                        GameCanvas.loginStage = 1;
                        saveSettings();
                        HomeScreen.instance.addEntry(4);
                        HomeScreen.instance.addEntry(5);
                        final MenuList menuList;
                        (menuList = new MenuList(118)).setText(new StringBuffer()
                                .append("\u767b\u5f55\u6210\u529f\uff01\u4e3a\u4e86\u60a8\u7684\u5e10\u6237\u5b89\u5168\uff0c\u8bf7\u7262\u8bb0\u5bc6\u7801\u4ee5\u4fbf\u4fee\u6539\u3002\n\u6635\u79f0:")
                                .append(loginResult.nickname).append("\n\u5bc6\u7801:").append(loginResult.password).toString());
                        menuList.setMode(1, 10, 136);
                        menuList.setImage(GameCanvas.backImage);
                        showScreen(menuList);
                        break;
                    }
                    case 1: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u767b\u5f55\u5931\u8d25\uff01");
                        menuList.setMode(1, 5, 113);
                        menuList.setImage(GameCanvas.backImage);
                        showScreen(menuList);
                        break;
                    }
                    case 2: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText(new StringBuffer().append("\u62b1\u6b49\uff0c\u6635\u79f0").append(loginResult.nickname)
                                .append("\u5df2\u7ecf\u88ab\u5360\u7528\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u6635\u79f0\u3002")
                                .toString());
                        menuList.setMode(1, 5, 113);
                        menuList.setImage(GameCanvas.backImage);
                        showScreen(menuList);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Server list: each entry becomes a 163 choice carrying the server's number, with a
            // suffix for its state 0, 1 or 2. A disabled blank row follows, then "automatic"
            // (162), which the menu's timer also chooses. An empty list drops the connection and
            // offers only the way home.
            case 80: {
                final MenuList menuList;
                (menuList = new MenuList(118)).setImage(GameCanvas.backImage);
                menuList.setMessage("\u52b2\u821e\u6d3e\u5bf9");
                menuList.setText("\u8bf7\u9009\u62e9\u670d\u52a1\u5668:\n5\u79d2\u5185\u81ea\u52a8\u8fdb\u5165");
                final ServerListPacket serverListPacket;
                if ((serverListPacket = (ServerListPacket) event.data).count > 0) {
                    for (int i = 0; i < serverListPacket.count; ++i) {
                        switch (serverListPacket.states[i]) {
                            case 0:
                                menuList.addItemWithValue(163, new StringBuffer().append(serverListPacket.names[i]).append("\uff08\u6b63\u5e38\uff09").toString(), serverListPacket.ports[i]);
                                break;
                            case 1:
                                menuList.addItemWithValue(163, new StringBuffer().append(serverListPacket.names[i]).append("\uff08\u7e41\u91cd\uff09").toString(), serverListPacket.ports[i]);
                                break;
                            case 2:
                                menuList.addItemWithValue(163, new StringBuffer().append(serverListPacket.names[i]).append("\uff08\u5df2\u6ee1\uff09").toString(), serverListPacket.ports[i]);
                                break;
                            default:
                                break;
                        }
                    }
                    menuList.addItem(0, "");
                    // The blank row sits at index count, just after the last server, so it
                    // separates the list from the automatic choice.
                    menuList.disableItem(serverListPacket.count);
                    menuList.addItem(162, "\u81ea\u52a8\u5206\u914d");
                    menuList.setMode(2, 5, 162);
                } else {
                    menuList.setText("\u5bf9\u4e0d\u8d77\uff0c\u73b0\u5728\u65e0\u670d\u52a1\u5668\u53ef\u9009\uff0c\u53ef\u80fd\u7cfb\u7edf\u6b63\u5728\u7ef4\u62a4\uff0c\u8bf7\u5728\u91cd\u65b0\u5f00\u653e\u4e4b\u540e\u518d\u8fdb\u5165\u6e38\u620f");
                    menuList.setMode(1, 10, 125);
                    GameCanvas.networkRunning = false;
                    SocketClient.connected = false;
                    GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                    GameCanvas.socket.disconnect();
                }
                showScreen(menuList);
                return;
            }
            // Game-server login reply. It marks the account as logged in before looking at the
            // result, then codes 1 and 3 turn that back to stage 2 and drop the connection. Codes
            // 0, 2 and 4 also send the first page of locally saved score counters. Codes 0 and 4
            // may ask for a phone number unless the player turned that off.
            case 514: {
                final RankResult loginReply = (RankResult) event.data;
                this.nicknameSet = true;
                GameCanvas.loginMode = 1;
                GameCanvas.loginStage = 1;
                HomeScreen.instance.removeEntry(3);
                HomeScreen.instance.addEntry(4);
                HomeScreen.instance.addEntry(5);
                switch (loginReply.result) {
                    case 0: {
                        Dance.gender = (byte) loginReply.gender;
                        GameCanvas.gmLevel = loginReply.gmLevel;
                        saveSettings();
                        popScreen();
                        GameCanvas.currentScreen.onActivate();
                        if (GameCanvas.loginTipShown) {
                            GameCanvas.loginTipShown = false;
                        }
                        if (GameCanvas.loginMenuShown) {
                            GameCanvas.loginMenuShown = false;
                            popScreen();
                        }
                        final BoardUpload boardUpload = new BoardUpload();
                        // A page holds at most five levelScores rows from scoreUploadStart. With 4
                        // rows and start 0 it holds rows 0-3; with 8 rows and start 5 it holds
                        // rows 5-7. Row 0 is sent with id 0, and row r with levelIds[r-1].
                        final int[] ids = new int[GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length - GameCanvas.scoreUploadStart : 5];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            if (page == 0) {
                                ids[0] = 0;
                            } else {
                                ids[page - GameCanvas.scoreUploadStart] = GameCanvas.levelIds[page - 1];
                            }
                        }
                        final int[][] scores = new int[ids.length][2];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            for (int k = 0; k < 2; k++) {
                                scores[page - GameCanvas.scoreUploadStart][k] = GameCanvas.levelScores[page][k];
                            }
                        }
                        boardUpload.setBoard(ids, scores, GameCanvas.deviceId);
                        sendMessage(boardUpload);
                        if (GameCanvas.phonePromptDisabled == 0 && loginReply.phoneState == 0) {
                            final MenuList menuList;
                            (menuList = new MenuList(118)).setImage(GameCanvas.backImage);
                            menuList.setText("\u8bf7\u8f93\u5165\u60a8\u771f\u5b9e\u7684\u624b\u673a\u53f7\u7801,\u4eab\u53d7\u5bc6\u7801\u6062\u590d\u3001\u5e10\u53f7\u9632\u76d7\u670d\u52a1\u3002\u53e6\u53ef\u53c2\u52a0\u4f18\u60e0\u6d3b\u52a8\u53ca\u62bd\u5956\u3002");
                            menuList.addItem(156, "\u73b0\u5728\u8f93\u5165\u624b\u673a\u53f7");
                            menuList.addItem(157, "\u4ee5\u540e\u518d\u8bf4");
                            menuList.addItem(158, "\u522b\u518d\u6765\u70e6\u6211");
                            showScreen(menuList);
                        }
                        break;
                    }
                    case 1: {
                        GameCanvas.networkRunning = false;
                        SocketClient.connected = false;
                        GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                        GameCanvas.socket.disconnect();
                        HomeScreen.instance.removeEntry(3);
                        HomeScreen.instance.removeEntry(4);
                        HomeScreen.instance.removeEntry(5);
                        GameCanvas.loginMode = 1;
                        GameCanvas.loginStage = 2;
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u8fde\u63a5\u9a8c\u8bc1\u5931\u8d25");
                        menuList.setImage(GameCanvas.backImage);
                        menuList.setMode(1, 180, 104);
                        popScreen();
                        showScreen(menuList);
                        break;
                    }
                    case 2: {
                        Dance.gender = (byte) loginReply.gender;
                        GameCanvas.gmLevel = loginReply.gmLevel;
                        saveSettings();
                        popScreen();
                        if (GameCanvas.loginTipShown) {
                            GameCanvas.loginTipShown = false;
                        }
                        if (GameCanvas.loginMenuShown) {
                            GameCanvas.loginMenuShown = false;
                            popScreen();
                        }
                        final RegisterPage registerPage;
                        (registerPage = new RegisterPage(this.midlet, (byte) 2)).setBackground(GameCanvas.backImage);
                        registerPage.setValues(Dance.nickname, Dance.password, Dance.gender, null, null, null);
                        showScreen(registerPage);
                        final BoardUpload boardUpload = new BoardUpload();
                        final int[] ids = new int[GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length - GameCanvas.scoreUploadStart : 5];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            if (page == 0) {
                                ids[0] = 0;
                            } else {
                                ids[page - GameCanvas.scoreUploadStart] = GameCanvas.levelIds[page - 1];
                            }
                        }
                        final int[][] scores = new int[ids.length][2];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            for (int k = 0; k < 2; k++) {
                                scores[page - GameCanvas.scoreUploadStart][k] = GameCanvas.levelScores[page][k];
                            }
                        }
                        boardUpload.setBoard(ids, scores, GameCanvas.deviceId);
                        sendMessage(boardUpload);
                        break;
                    }
                    case 3: {
                        GameCanvas.networkRunning = false;
                        SocketClient.connected = false;
                        GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                        GameCanvas.socket.disconnect();
                        HomeScreen.instance.removeEntry(3);
                        HomeScreen.instance.removeEntry(4);
                        HomeScreen.instance.removeEntry(5);
                        GameCanvas.loginMode = 1;
                        GameCanvas.loginStage = 2;
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u7248\u672c\u9519\u8bef\uff0c\u4e0d\u80fd\u7ee7\u7eed\u6e38\u620f");
                        menuList.setImage(GameCanvas.backImage);
                        menuList.setMode(1, 180, 104);
                        popScreen();
                        showScreen(menuList);
                        break;
                    }
                    // Same as code 0, and it also adds home entry 3 and clears nicknameSet, so the
                    // match follow-up (153) offers a nickname.
                    case 4: {
                        Dance.gender = (byte) loginReply.gender;
                        GameCanvas.gmLevel = loginReply.gmLevel;
                        saveSettings();
                        popScreen();
                        GameCanvas.currentScreen.onActivate();
                        if (GameCanvas.loginTipShown) {
                            GameCanvas.loginTipShown = false;
                        }
                        if (GameCanvas.loginMenuShown) {
                            GameCanvas.loginMenuShown = false;
                            popScreen();
                        }
                        HomeScreen.instance.addEntry(3);
                        this.nicknameSet = false;
                        final BoardUpload boardUpload = new BoardUpload();
                        final int[] ids = new int[GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length - GameCanvas.scoreUploadStart : 5];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            if (page == 0) {
                                ids[0] = 0;
                            } else {
                                ids[page - GameCanvas.scoreUploadStart] = GameCanvas.levelIds[page - 1];
                            }
                        }
                        final int[][] scores = new int[ids.length][2];
                        for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                            for (int k = 0; k < 2; k++) {
                                scores[page - GameCanvas.scoreUploadStart][k] = GameCanvas.levelScores[page][k];
                            }
                        }
                        boardUpload.setBoard(ids, scores, GameCanvas.deviceId);
                        sendMessage(boardUpload);
                        if (GameCanvas.phonePromptDisabled == 0 && loginReply.phoneState == 0) {
                            final MenuList menuList;
                            (menuList = new MenuList(118)).setImage(GameCanvas.backImage);
                            menuList.setText("\u8bf7\u8f93\u5165\u60a8\u771f\u5b9e\u7684\u624b\u673a\u53f7\u7801,\u4eab\u53d7\u5bc6\u7801\u6062\u590d\u3001\u5e10\u53f7\u9632\u76d7\u670d\u52a1\u3002\u53e6\u53ef\u53c2\u52a0\u4f18\u60e0\u6d3b\u52a8\u53ca\u62bd\u5956\u3002");
                            menuList.addItem(156, "\u73b0\u5728\u8f93\u5165\u624b\u673a\u53f7");
                            menuList.addItem(157, "\u4ee5\u540e\u518d\u8bf4");
                            menuList.addItem(158, "\u522b\u518d\u6765\u70e6\u6211");
                            showScreen(menuList);
                        }
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Friend request: the sender's name is kept for the 126/127 answer.
            case 548: {
                final FriendRequestNotice friendRequestNotice = (FriendRequestNotice) event.data;
                this.pendingFriendName = friendRequestNotice.friendName;
                this.pendingDialog = new MenuList(103);
                this.pendingDialog.setImage(GameCanvas.backImage);
                this.pendingDialog.setText(new StringBuffer().append(this.pendingFriendName).append("\u8981\u52a0\u60a8\u4e3a\u597d\u53cb\u3002\n")
                        .append(friendRequestNotice.message).toString());
                this.pendingDialog.addItem(126, "\u63a5\u53d7");
                this.pendingDialog.addItem(127, "\u62d2\u7edd");
                showScreen(this.pendingDialog);
                return;
            }
            // Message notice: added to the ticker as a type-2 line in color 255 (0x0000FF). Key
            // '0' while it shows opens the friend screen.
            case 560: {
                final VersionResponse messageNotice = (VersionResponse) event.data;
                addChat((byte) 2,
                        new StringBuffer().append(messageNotice.sender)
                        .append("\u53d1\u6765\u7559\u8a00\uff01(\u63090\u67e5\u770b)").toString(), 255);
                return;
            }
            // Room invite: the text shows the room number counting from 1, while the accept item
            // carries the zero-based index for 129.
            case 585: {
                final SessionResponse roomInvite = (SessionResponse) event.data;
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText(new StringBuffer().append(roomInvite.inviter).append("\u9080\u8bf7\u60a8\u52a0\u5165\u7b2c")
                        .append(roomInvite.roomIndex + 1).append("\u623f\u6e38\u620f\u3002").toString());
                menuList.addItemWithValue(129, "\u63a5\u53d7", roomInvite.roomIndex);
                menuList.addItem(113, "\u62d2\u7edd");
                showScreen(menuList);
                return;
            }
            // Game setup for a networked dance. It copies scene, mode, keys, race and song into
            // the shared fields, turns the dance ids into styles (1013 becomes 2), and tells the
            // server to switch mode 1. The dance itself starts on reply 1026.
            case 589: {
                final CharacterResponse characterResponse;
                GameCanvas.sceneId = (characterResponse = (CharacterResponse) event.data).sceneId;
                GameCanvas.playMode = (byte) characterResponse.playMode;
                GameCanvas.keyCount = (byte) characterResponse.keyCount;
                GameCanvas.race = (byte) characterResponse.race;
                GameCanvas.songLevel = characterResponse.songLevel;
                GameCanvas.songLength = characterResponse.songLength;
                GameCanvas.currentSongId = characterResponse.songId;
                GameCanvas.currentSongName = characterResponse.songName;
                GameCanvas.danceStyle = characterResponse.danceIds[0] - 1011;
                GameCanvas.partnerStyle = characterResponse.race == 2 ? characterResponse.danceIds[1] - 1011 : -1;
                GameCanvas.roomStyle = characterResponse.teams[0];
                if (GameCanvas.keyCount != 4) {
                    GameCanvas.keyCount = 8;
                }
                final ModeRequest modeRequest;
                (modeRequest = new ModeRequest()).setMode(1);
                sendMessage(modeRequest);
                LoadingBar.getInstance().reset();
                return;
            }
            // Logout confirmation: 0 clears the saved account like reply 6; 1 sends the logout
            // request again.
            case 596: {
                final ConfirmResponse logoutResponse;
                switch ((logoutResponse = (ConfirmResponse) event.data).result) {
                    case 0: {
                        GameCanvas.loginMode = 0;
                        GameCanvas.loginStage = 2;
                        saveSettings();
                        GameCanvas.phonePromptDisabled = 0;
                        saveSettings();
                        GameCanvas.networkRunning = false;
                        SocketClient.connected = false;
                        GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                        GameCanvas.socket.disconnect();
                        HomeScreen.instance.removeEntry(3);
                        HomeScreen.instance.removeEntry(4);
                        HomeScreen.instance.removeEntry(5);
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u6ce8\u9500\u6210\u529f!");
                        menuList.setImage(GameCanvas.backImage);
                        menuList.setMode(1, 10, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 1:
                        sendMessage(new LogoutRequest());
                        break;
                    default:
                        break;
                }
                return;
            }
            case 598: {
                popScreen();
                final LevelResponse passwordReply;
                switch ((passwordReply = (LevelResponse) event.data).result) {
                    case 0: {
                        Dance.password = Dance.newPassword;
                        saveSettings();
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u5bc6\u7801\u4fee\u6539\u6210\u529f");
                        menuList.setImage(GameCanvas.backImage);
                        menuList.setMode(1, 10, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 1:
                        markQuit();
                        this.midlet.showLoginForm(4);
                        break;
                    case 2:
                        markQuit();
                        this.midlet.showLoginForm(4);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Server announcement: type 0 shows on a timer; types 1 and 2 add a 132 choice whose
            // hint is the announcement's address, and type 2 also offers exit (114).
            case 601: {
                final AccountReply announcement = (AccountReply) event.data;
                this.pendingDialog = new MenuList(103);
                this.pendingDialog.setImage(GameCanvas.backImage);
                switch (announcement.type) {
                    case 0:
                        this.pendingDialog.setText(announcement.text);
                        this.pendingDialog.setMode(1, 8, 113);
                        showScreen(this.pendingDialog);
                        break;
                    case 1:
                        this.pendingDialog.setText(announcement.text);
                        this.pendingDialog.addItemWithHint(132, "\u8fdb\u5165", announcement.url);
                        showScreen(this.pendingDialog);
                        break;
                    case 2:
                        this.pendingDialog.setText(announcement.text);
                        this.pendingDialog.addItemWithHint(132, "\u4e0b\u8f7d", announcement.url);
                        this.pendingDialog.addItem(114, "\u53d6\u6d88");
                        showScreen(this.pendingDialog);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Chat batch: kind 0 becomes a plain ticker line, kinds 1 and 2 become blinking type-3
            // lines with the sender added in front. Code 1 empties the ticker.
            case 607: {
                final MapResponse chatMessages;
                switch ((chatMessages = (MapResponse) event.data).code) {
                    case 0:
                        for (int i = 0; i < chatMessages.count; ++i) {
                            if (chatMessages.kinds[i] == 0) {
                                addChat((byte) 1, chatMessages.texts[i], chatMessages.colors[i]);
                            } else if (chatMessages.kinds[i] == 1) {
                                addChat((byte) 3,
                                        new StringBuffer().append("\u3010\u5c0f\u5587\u53ed\u3011")
                                        .append(chatMessages.senders[i]).append("\uff1a").append(chatMessages.texts[i]).toString(),
                                        chatMessages.colors[i]);
                            } else if (chatMessages.kinds[i] == 2) {
                                addChat((byte) 3,
                                        new StringBuffer().append(chatMessages.senders[i]).append("\u558a\uff1a")
                                        .append(chatMessages.texts[i]).toString(), chatMessages.colors[i]);
                            }
                        }
                        break;
                    case 1:
                        GameCanvas.chatBubbles.removeAllElements();
                        break;
                    default:
                        break;
                }
                return;
            }
            // Recharge result: status 0 shows the amount, with currency 1 choosing the first text.
            // The loading bar is reset for any status.
            case 611: {
                final RechargeResponse rechargeResponse;
                if ((rechargeResponse = (RechargeResponse) event.data).status == 0) {
                    this.pendingDialog = new MenuList(103);
                    if (rechargeResponse.currency == 1) {
                        this.pendingDialog.setText(new StringBuffer()
                                .append("\u606d\u559c\u60a8\u5145\u503c\u6210\u529f\uff0c\u60a8\u7684")
                                .append(rechargeResponse.amount)
                                .append("M\u5e01\u5c06\u9a6c\u4e0a\u5145\u5165\u60a8\u7684\u5e10\u6237\uff0c\u8bf7\u5728\u201d\u94b1\u5305\u201d\u4e2d\u67e5\u8be2\u3002\u591a\u6b21\u5145\u503c\u8bf7\u8fd4\u56de\u7ee7\u7eed\u3002\u767e\u53d8\u9020\u578b\uff0c\u7279\u6b8a\u9053\u5177\u4efb\u4f60\u6362\u3002\u795d\u60a8\u6e38\u620f\u6109\u5feb \uff01")
                                .toString());
                    } else {
                        this.pendingDialog.setText(new StringBuffer()
                                .append("\u606d\u559c\u60a8\u5145\u503c\u6210\u529f\uff0c\u60a8\u7684")
                                .append(rechargeResponse.amount)
                                .append("G\u5e01\u5c06\u9a6c\u4e0a\u5145\u5165\u60a8\u7684\u5e10\u6237\uff0c\u8bf7\u5728\u201d\u94b1\u5305\u201d\u4e2d\u67e5\u8be2\u3002\u591a\u6b21\u5145\u503c\u8bf7\u8fd4\u56de\u7ee7\u7eed\u3002\u767e\u53d8\u9020\u578b\uff0c\u7279\u6b8a\u9053\u5177\u4efb\u4f60\u6362\u3002\u795d\u60a8\u6e38\u620f\u6109\u5feb \uff01")
                                .toString());
                    }
                    this.pendingDialog.setMode(1, 5, 108);
                    showScreen(this.pendingDialog);
                }
                LoadingBar.getInstance().reset();
                return;
            }
            // Profile change result: 1 reports failure. 0 commits the new gender, pops the form
            // too and reactivates the screen below. Any other result leaves the stack as it was
            // after the first pop.
            case 617: {
                popScreen();
                final CoinReply profileResponse;
                if ((profileResponse = (CoinReply) event.data).result == 1) {
                    this.pendingDialog = new MenuList(103);
                    this.pendingDialog.setImage(GameCanvas.backImage);
                    this.pendingDialog.setText("\u4fee\u6539\u4e2a\u4eba\u8d44\u6599\u5931\u8d25\uff01");
                    this.pendingDialog.setMode(1, 3, 113);
                    showScreen(this.pendingDialog);
                    return;
                }
                if (profileResponse.result == 0) {
                    Dance.gender = Dance.newGender;
                    popScreen();
                    GameCanvas.currentScreen.onActivate();
                    if (GameCanvas.loginTipShown) {
                        GameCanvas.loginTipShown = false;
                    }
                    if (GameCanvas.loginMenuShown) {
                        GameCanvas.loginMenuShown = false;
                        popScreen();
                        return;
                    }
                }
                break;
            }
            // Room entry result: 0 pushes a room screen unless the chat room is on top, then asks
            // for the room's details. Codes 1-3 show why entry failed.
            case 626: {
                final StatusReply enterRoomReply = (StatusReply) event.data;
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                switch (enterRoomReply.result) {
                    case 0: {
                        if (!(GameCanvas.currentScreen instanceof ChatRoomScreen)) {
                            final RoomScreen roomScreen;
                            (roomScreen = new RoomScreen(this.midlet)).room.infoMenu.setRightSoftKey(2115, "\u8fd4\u56de");
                            showScreen(roomScreen);
                        }
                        final RoomInfoRequest roomInfoRequest;
                        (roomInfoRequest = new RoomInfoRequest()).roomId = enterRoomReply.roomId;
                        Dance.getCanvas().sendMessage(roomInfoRequest);
                        break;
                    }
                    case 1:
                        menuList.setText("\u6b64\u623f\u95f4\u4eba\u6570\u5df2\u6ee1\uff0c\u60a8\u4e0d\u80fd\u8fdb\u5165\uff01");
                        menuList.setMode(1, 3, 113);
                        showScreen(menuList);
                        break;
                    case 2:
                        menuList.setText("\u8fdb\u5165\u623f\u95f4\u5931\u8d25\uff01");
                        menuList.setMode(1, 3, 113);
                        showScreen(menuList);
                        break;
                    case 3:
                        menuList.setText("\u60a8\u7684G\u5e01\u4e0d\u591f\uff0c\u8fdb\u5165\u623f\u95f4\u5931\u8d25\uff01");
                        menuList.setMode(1, 3, 113);
                        showScreen(menuList);
                        break;
                    default:
                        break;
                }
                return;
            }
            // Kick or timeout notice. Reasons 0 and 1 also log the player out: loginStage back to
            // 0, socket back to the login host, online home entries removed. Reasons 2 and 3 only
            // show the dialog.
            case 627: {
                final ScoreReply kickNotice = (ScoreReply) event.data;
                this.pendingDialog = new MenuList(103);
                this.pendingDialog.setImage(GameCanvas.backImage);
                boolean loggedOut = false;
                switch (kickNotice.reason) {
                    case 0:
                        this.pendingDialog.setText("\u60a8\u7684\u5e10\u53f7\u5df2\u5728\u53e6\u4e00\u53f0\u624b\u673a\u4e0a\u767b\u5f55\uff0c\u60a8\u88ab\u8e22\u51fa\u4e86\u6e38\u620f\uff01");
                        this.pendingDialog.setMode(1, 3, 125);
                        showScreen(this.pendingDialog);
                        loggedOut = true;
                        break;
                    case 1:
                        this.pendingDialog.setText("\u60a8\u88ab\u7ba1\u7406\u5458\u8e22\u51fa\u4e86\u6e38\u620f\uff01");
                        this.pendingDialog.setMode(1, 3, 125);
                        showScreen(this.pendingDialog);
                        loggedOut = true;
                        break;
                    case 2:
                        this.pendingDialog.setText("\u6e38\u620f\u7ed3\u675f\u8d85\u65f6\uff01");
                        this.pendingDialog.setMode(1, 3, 125);
                        showScreen(this.pendingDialog);
                        break;
                    case 3:
                        this.pendingDialog.setText("\u60a8\u88ab\u7ba1\u7406\u5458\u8e22\u51fa\u4e86\u804a\u5929\u5ba4\uff01");
                        this.pendingDialog.setMode(1, 3, 125);
                        showScreen(this.pendingDialog);
                        break;
                    default:
                        break;
                }
                if (loggedOut) {
                    GameCanvas.loginStage = 0;
                    GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
                    GameCanvas.socket.disconnect();
                    HomeScreen.instance.removeEntry(3);
                    HomeScreen.instance.removeEntry(4);
                    HomeScreen.instance.removeEntry(5);
                    return;
                }
                break;
            }
            // Account edit result: 0 commits the new nickname, password and gender, saves them and
            // pops the edit page as well; 1 and 2 show why it failed.
            case 658: {
                popScreen();
                final HealthResponse profileUpdateReply;
                switch ((profileUpdateReply = (HealthResponse) event.data).result) {
                    case 0: {
                        Dance.nickname = Dance.newNickname;
                        Dance.password = Dance.newPassword;
                        Dance.gender = Dance.newGender;
                        saveSettings();
                        HomeScreen.instance.removeEntry(3);
                        popScreen();
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u4fee\u6539\u6210\u529f\uff01");
                        menuList.setMode(1, 3, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 1: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u66f4\u6539\u5931\u8d25\uff01");
                        menuList.setMode(1, 3, 108);
                        showScreen(menuList);
                        break;
                    }
                    case 2: {
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                        menuList.setText("\u7528\u6237\u5df2\u5b58\u5728\uff01");
                        menuList.setMode(1, 3, 108);
                        showScreen(menuList);
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Dance invite: the inviter's name goes into both answers as the hint read by 150/151.
            case 675: {
                final NameReply danceInvite = (NameReply) event.data;
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText(new StringBuffer().append(danceInvite.inviter).append("\u9080\u8bf7\u60a8\u5171\u821e!").toString());
                menuList.addItemWithHint(150, "\u63a5\u53d7", danceInvite.inviter);
                menuList.addItemWithHint(151, "\u62d2\u7edd", danceInvite.inviter);
                showScreen(menuList);
                return;
            }
            // Dance answer: 0 opens the room. Inside the chat room it is nested there and the
            // loading bar is reset; elsewhere it is pushed with a "back" key that sends 2116.
            case 677: {
                final XpResponse danceReply;
                if ((danceReply = (XpResponse) event.data).result == 0) {
                    final RoomScreen roomScreen = new RoomScreen(this.midlet);
                    if (GameCanvas.currentScreen instanceof ChatRoomScreen) {
                        ((ChatRoomScreen) GameCanvas.currentScreen).pushScreen(roomScreen);
                        LoadingBar.getInstance().reset();
                        return;
                    } else {
                        roomScreen.room.infoMenu.setRightSoftKey(2116, "\u8fd4\u56de");
                    }
                    showScreen(roomScreen);
                    return;
                }
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText("\u65e0\u6cd5\u4e0e\u5bf9\u65b9\u5171\u821e!");
                menuList.setMode(1, 3, 113);
                showScreen(menuList);
                return;
            }
            // Upload page acknowledged: the sent rows are zeroed, then either the last page ends
            // the upload or the next page of five goes out. With 8 rows, start 0 zeroes rows 0-4
            // and sends 5-7; the next acknowledgement zeroes 5-7, saves, and resets the start to
            // 0.
            case 680: {
                final RoundReply rankUploadReply;
                if ((rankUploadReply = (RoundReply) event.data).result == 0) {
                    for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                        for (int k = 0; k < 2; k++) {
                            GameCanvas.levelScores[page][k] = 0;
                        }
                    }
                    if (GameCanvas.scoreUploadStart + 5 >= GameCanvas.levelScores.length) {
                        saveSettings();
                        saveLevels();
                        GameCanvas.scoreUploadStart = 0;
                        return;
                    }
                    GameCanvas.scoreUploadStart += 5;
                    final BoardUpload boardUpload = new BoardUpload();
                    final int[] ids = new int[GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length - GameCanvas.scoreUploadStart : 5];
                    for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                        if (page == 0) {
                            ids[0] = 0;
                        } else {
                            ids[page - GameCanvas.scoreUploadStart] = GameCanvas.levelIds[page - 1];
                        }
                    }
                    final int[][] scores = new int[ids.length][2];
                    for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                        for (int k = 0; k < 2; k++) {
                            scores[page - GameCanvas.scoreUploadStart][k] = GameCanvas.levelScores[page][k];
                        }
                    }
                    boardUpload.setBoard(ids, scores, GameCanvas.deviceId);
                    sendMessage(boardUpload);
                    return;
                }
                break;
            }
            // Order reply. Code 0 shows its message, then payType 1 sends one SMS built from the
            // content, the user id and the order code. payType 5 sends the two-part SMS as given.
            // The result returns as event -21 or -22 with replyEvent as data.
            case 687: {
                final ServerListResponse2 orderReply;
                if ((orderReply = (ServerListResponse2) event.data).resultCode == 0) {
                    popScreen();
                    this.pendingDialog = new MenuList(103);
                    this.pendingDialog.setText(orderReply.message);
                    this.pendingDialog.setMode(1, 30, 108);
                    showScreen(this.pendingDialog);
                    if (orderReply.payType == 1) {
                        new SmsSender(new StringBuffer().append(orderReply.content).append("0,0:999:").append(Dance.userId).append(":")
                                .append(orderReply.orderCode).toString(), orderReply.number, orderReply.replyEvent).start2();
                        return;
                    }
                    if (orderReply.payType == 5) {
                        new SmsSender(orderReply.content, orderReply.number, orderReply.secondContent, orderReply.secondNumber, orderReply.replyEvent).start2();
                    }
                }
                break;
            }
            // The networked dance may begin; command 118 builds the play screen from the setup
            // stored by 589.
            case 1026:
                postEvent(5, 118);
                return;
            // Text reply with tagged fields: each value is cut between its opening and closing
            // tag, skipping the tag's own length (7 characters for the state tag, 10 for the
            // username and nickname tags). State 0 registers the account with that nickname and a
            // random password. Any parse error ends the case without a dialog.
            case 200012: {
                final String response = (String) event.data;
                try {
                    final int state;
                    if ((state = Integer.parseInt(response.substring(response.indexOf("<state>") + 7,
                            response.indexOf("</state>")))) == 0) {
                        Dance.username = response.substring(response.indexOf("<username>") + 10, response.indexOf("</username>"));
                        final String nickname = BinaryUtils.urlDecode(response.substring(response.indexOf("<nickname>") + 10,
                                response.indexOf("</nickname>")), "UTF-8");
                        response.indexOf("<gendar>");
                        response.indexOf("</gendar>");
                        popScreen();
                        // non-alphanumeric characters count double; at most 8 units fit
                        int width = 0;
                        for (int i = 0; i < nickname.length(); i++) {
                            width++;
                            if ((nickname.charAt(i) < '0' || nickname.charAt(i) > '9')
                                    && (nickname.charAt(i) < 'a' || nickname.charAt(i) > 'z')
                                    && (nickname.charAt(i) < 'A' || nickname.charAt(i) > 'Z')) {
                                width++;
                            }
                            if (width > 8) {
                                markQuit();
                                final LoginForm nicknameForm = new LoginForm(this.midlet, 6, nickname.substring(0, i));
                                this.midlet.show(nicknameForm);
                                return;
                            }
                        }
                        showTip(135);
                        GameCanvas.loginStage = 0;
                        // Eight characters, each a random base-36 digit, so 35 gives "z"; the
                        // result becomes the new account's password.
                        final StringBuffer buffer = new StringBuffer();
                        final Random passwordRandom = new Random();
                        for (int i = 0; i < 8; i++) {
                            buffer.append(Integer.toString(passwordRandom.nextInt(36), 36));
                        }
                        final RegisterRequest registerRequest;
                        (registerRequest = new RegisterRequest()).setValues(Dance.username, nickname, buffer.toString().trim(), Dance.gender, Dance.channelId, 10, 130);
                        sendMessage(registerRequest);
                        return;
                    }
                    if (state == 1) {
                        popScreen();
                        final MenuList menuList;
                        (menuList = new MenuList(103)).setText("\u7f51\u7edc\u9519\u8bef\uff01");
                        menuList.setMode(1, 5, 113);
                        menuList.setImage(GameCanvas.backImage);
                        showScreen(menuList);
                    }
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Handles connection notices (event type 7) and SMS results. The 100xx codes are connection
     * events: 10004 and 10005 are connection failures, 10001 sends the user id, 10002 connects to
     * a redirected server, and 10003 is a disconnect. -21 and -22 report an SMS that was sent or
     * that failed, with the sender's reply event id as data.
     */
    final void handleConnectionEvent(final Event event) {
        if (event.param == 10004) {
            final MenuList menuList;
            (menuList = new MenuList(103)).setText("\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01");
            menuList.setMode(1, 3, 125);
            menuList.setImage(GameCanvas.backImage);
            // The failure dialog replaces the screen under it and also the login tip when that
            // flag is set; its timer leads home (125).
            popScreen();
            if (GameCanvas.loginTipShown) {
                GameCanvas.loginTipShown = false;
                popScreen();
            }
            showScreen(menuList);
            return;
        }
        if (event.param == 10005) {
            final MenuList menuList;
            (menuList = new MenuList(103)).setText("\u65e0\u6cd5\u8fde\u63a5\u5230\u670d\u52a1\u5668\uff01");
            menuList.setMode(1, 3, 125);
            menuList.setImage(GameCanvas.backImage);
            popScreen();
            if (GameCanvas.loginTipShown) {
                GameCanvas.loginTipShown = false;
                popScreen();
            }
            showScreen(menuList);
            return;
        }
        if (event.param == 10000) {
            return;
        }
        // Announces Dance.userId on the link; the packet goes through the normal queue.
        if (event.param == 10001) {
            final ShareRequest connectRequest;
            (connectRequest = new ShareRequest()).setUserId(Dance.userId);
            sendMessage(connectRequest);
            return;
        }
        // A pending redirect (38/70) is opened here with the game server's host and port. The
        // flags are cleared either way, so later notices do not reconnect.
        if (event.param == 10002) {
            if (GameCanvas.pendingConnect && Dance.serverHost != null) {
                GameCanvas.socket.setAddressAndPort(Dance.serverHost, Dance.serverPort);
                startNetworkThread();
            }
            GameCanvas.autoReconnect = false;
            GameCanvas.pendingConnect = false;
            return;
        }
        // Disconnected: the socket goes back to the login host and the online home entries are
        // removed. autoReconnect reconnects at once; otherwise the dialog shows only when an
        // online screen or a dance is on top.
        if (event.param == 10003) {
            GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
            HomeScreen.instance.removeEntry(3);
            HomeScreen.instance.removeEntry(4);
            HomeScreen.instance.removeEntry(5);
            GameCanvas.loginStage = 0;
            if (GameCanvas.autoReconnect) {
                startNetworkThread();
            } else if (GameCanvas.currentScreen instanceof ChatRoomScreen || GameCanvas.currentScreen instanceof MusicMenu
                    || GameCanvas.currentScreen instanceof FriendScreen || GameCanvas.currentScreen instanceof ShopMenu
                    || GameCanvas.currentScreen instanceof SocialScreen || GameCanvas.currentScreen instanceof PlayScreen) {
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText("\u4e0e\u670d\u52a1\u5668\u65ad\u5f00\u8fde\u63a5\uff01");
                menuList.addItem(131, "\u91cd\u65b0\u767b\u5f55");
                menuList.addItem(125, "\u8fd4\u56de\u4e3b\u83dc\u5355");
                showScreen(menuList);
            }
            GameCanvas.autoReconnect = false;
            GameCanvas.pendingConnect = false;
            return;
        }
        // SMS sent (-21) or failed (-22)
        if (event.param == -21) {
            if (event.data != null) {
                final int intValue;
                // Campaign SMS (141) sent: row 0's counter grows and rewardState becomes 1, both
                // saved before the dialog's timer leads to 145.
                if ((intValue = ((Integer) event.data).intValue()) == 141) {
                    popScreen();
                    final MenuList menuList;
                    (menuList = new MenuList(103))
                            .setText("\u53d1\u9001\u6210\u529f\uff0c\u767e\u53d8\u9020\u578b\uff0c\u7279\u6b8a\u9053\u5177\u4efb\u4f60\u6362\u3002\u795d\u60a8\u6e38\u620f\u6109\u5feb \uff01");
                    menuList.setMode(1, 10, 145);
                    menuList.setImage(GameCanvas.backImage);
                    showScreen(menuList);
                    GameCanvas.levelScores[0][0]++;
                    GameCanvas.rewardState = 1;
                    saveSettings();
                    saveLevels();
                    return;
                }
                // Any other reply id came from an order (687). It is reported to the server with
                // the nickname, 168 is queued, and the waiting dialog is popped.
                if (intValue != 149) {
                    final Integer value = (Integer) event.data;
                    final AttackRequest smsReportRequest;
                    (smsReportRequest = new AttackRequest()).setValues(value.intValue(), Dance.nickname);
                    Dance.getCanvas().sendMessage(smsReportRequest);
                    postEvent(5, 168);
                    popScreen();
                    return;
                }
                popScreen();
                final MenuList menuList;
                (menuList = new MenuList(103)).setImage(GameCanvas.backImage);
                menuList.setText("\u53d1\u9001\u6210\u529f\uff01\u8bf7\u767b\u5f55\u6216\u8005\u6ce8\u518c\u540e\uff0c\u67e5\u770b\u6240\u83b7\u5956\u52b1\u3002");
                menuList.addItem(128, "\u8fdb\u5165\u821e\u53f0");
                menuList.addItem(124, "\u8fd4\u56de");
                showScreen(menuList);
                // Reward SMS (149) sent: the level's counter grows, and its score is stored when
                // the run was passed (lastScore 0 or more). On the connected backup link the
                // current page is also uploaded at once.
                if (GameCanvas.levelIndex >= 0) {
                    GameCanvas.levelScores[GameCanvas.levelIndex + 1][0]++;
                    if (GameCanvas.lastScore >= 0) {
                        GameCanvas.levelScores[GameCanvas.levelIndex + 1][1] = GameCanvas.lastScore;
                    }
                }
                saveSettings();
                saveLevels();
                if (SocketClient.connected && SocketClient.usingBackup) {
                    final BoardUpload boardUpload = new BoardUpload();
                    final int[] ids = new int[GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length - GameCanvas.scoreUploadStart : 5];
                    for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                        if (page == 0) {
                            ids[0] = 0;
                        } else {
                            ids[page - GameCanvas.scoreUploadStart] = GameCanvas.levelIds[page - 1];
                        }
                    }
                    final int[][] scores = new int[ids.length][2];
                    for (int page = GameCanvas.scoreUploadStart; page < (GameCanvas.scoreUploadStart + 5 > GameCanvas.levelScores.length ? GameCanvas.levelScores.length : GameCanvas.scoreUploadStart + 5); page++) {
                        for (int k = 0; k < 2; k++) {
                            scores[page - GameCanvas.scoreUploadStart][k] = GameCanvas.levelScores[page][k];
                        }
                    }
                    boardUpload.setBoard(ids, scores, GameCanvas.deviceId);
                    sendMessage(boardUpload);
                    return;
                }
            }
        } else if (event.param == -22 && event.data != null) {
            final int intValue;
            if ((intValue = ((Integer) event.data).intValue()) == 141) {
                popScreen();
                this.pendingDialog = new MenuList(103);
                this.pendingDialog.setImage(GameCanvas.backImage);
                this.pendingDialog.setText("\u5f88\u9057\u61be\uff0c\u7531\u4e8e\u7f51\u7edc\u4f20\u8f93\u7b49\u95ee\u9898\uff0c\u60a8\u7684\u64cd\u4f5c\u672a\u6210\u529f\uff01 \u60a8\u53ef\u4ee5\u9a6c\u4e0a\u91cd\u8bd5\uff0c\u6216\u7b49\u5f85\u7f51\u7edc\u73af\u5883\u597d\u540e\u518d\u8bd5\u3002\u54a8\u8be2\u7535\u8bdd:010-5550 0199");
                this.pendingDialog.addItem(140, "\u91cd\u8bd5");
                this.pendingDialog.addItem(138, "\u8fd4\u56de");
                showScreen(this.pendingDialog);
                return;
            }
            if (intValue == 149) {
                popScreen();
                this.pendingDialog = new MenuList(103);
                this.pendingDialog.setImage(GameCanvas.backImage);
                this.pendingDialog.setText("\u5f88\u9057\u61be\uff0c\u7531\u4e8e\u7f51\u7edc\u4f20\u8f93\u7b49\u95ee\u9898\uff0c\u60a8\u7684\u64cd\u4f5c\u672a\u6210\u529f\uff01 \u60a8\u53ef\u4ee5\u9a6c\u4e0a\u91cd\u8bd5\uff0c\u6216\u7b49\u5f85\u7f51\u7edc\u73af\u5883\u597d\u540e\u518d\u8bd5\u3002\u54a8\u8be2\u7535\u8bdd:010-5550 0199");
                this.pendingDialog.addItem(148, "\u91cd\u8bd5");
                this.pendingDialog.addItem(124, "\u8fd4\u56de");
                showScreen(this.pendingDialog);
                return;
            }
            this.pendingDialog = new MenuList(103);
            this.pendingDialog.setText("\u7f34\u8d39\u5931\u8d25!");
            this.pendingDialog.setMode(1, 3, 108);
            popScreen();
            showScreen(this.pendingDialog);
            postEvent(5, 168);
        }
    }

    /**
     * Starts a fresh network thread. Clearing networkRunning first makes any earlier loop leave at
     * its next check, and networkThread names the newest thread, so an older loop that saw the
     * flag set again still exits.
     */
    public final void startNetworkThread() {
        if (GameCanvas.autoReconnect) {
            GameCanvas.socket.setAddress(Dance.gameHost + ":" + Dance.loginPort);
        }
        GameCanvas.networkRunning = false;
        // Each start builds a new runnable that owns one thread. GameCanvas.networkThread is set
        // to that thread before it starts, so the identity check in run() lets only the newest
        // loop continue.
        new Runnable() {
            Thread thread;

            final void start() {
                if (this.thread != null) {
                    try {
                        this.thread.join();
                    } catch (InterruptedException ex) {
                    }
                }
                this.thread = new Thread(this);
                GameCanvas.networkThread = this.thread;
                this.thread.start();
            }

            // socket.start() is called while holding Dance.lock and the thread then waits on it.
            // Another thread must hold the lock to notify, so a notify sent after start() cannot
            // arrive before this thread is waiting.
            public final void run() {
                synchronized (Dance.lock) {
                    GameCanvas.socket.start();
                    try {
                        Dance.lock.wait();
                    } catch (InterruptedException ex) {
                    }
                }
                final byte[] buffer = new byte[1024];
                // Each pass sends everything queued, sleeps 80 ms, then reads at most one packet.
                // The loop stops as soon as networkRunning is false or another thread has become
                // networkThread.
                while (GameCanvas.networkRunning) {
                    if (GameCanvas.networkThread != Thread.currentThread()) {
                        return;
                    }
                    synchronized (GameCanvas.sendQueue) {
                        if (GameCanvas.sendQueue.size() > 0) {
                            while (GameCanvas.sendQueue.size() > 0) {
                                final Packet message;
                                // Each packet is encoded into the shared 1024-byte buffer and
                                // sent; the buffer is zeroed before the next so no bytes from a
                                // longer packet are left behind.
                                final int length = (message = (Packet) GameCanvas.sendQueue.elementAt(0)).encode(buffer);
                                GameCanvas.socket.sendPacket(buffer, length);
                                for (int i = 0; i < 1024; i++) {
                                    buffer[i] = 0;
                                }
                                GameCanvas.sendQueue.removeElementAt(0);
                            }
                            System.gc();
                        }
                    }
                    try {
                        Thread.sleep(80L);
                        if (GameCanvas.socket.getBufferLength() <= 0) {
                            continue;
                        }
                        final int packetLength;
                        // A length from 1 to 2047 is read as a packet; anything else empties the
                        // socket's buffer so reading can start again with fresh data.
                        if ((packetLength = GameCanvas.socket.peekPacketLength()) > 0 && packetLength < 2048) {
                            final byte[] data;
                            // Packets shorter than 16 bytes are dropped after extraction; the
                            // group is the little-endian int at offset 0 and the opcode the one at
                            // offset 12.
                            if ((data = GameCanvas.socket.extractPacket(packetLength)) != null && data.length >= 16) {
                                int group = -1;
                                int opcode = -1;
                                try {
                                    group = BinaryUtils.readIntLE(data, 0);
                                    opcode = BinaryUtils.readIntLE(data, 12);
                                } catch (Exception ex) {
                                }
                                // A negative group or opcode, including a failed read, empties the
                                // socket's buffer. A known pair whose decode fails does the same.
                                // An unknown pair is just skipped, since its bytes were already
                                // taken out.
                                if (group >= 0 && opcode >= 0) {
                                    // pick the reply class by message group and opcode
                                    Packet packet = null;
                                    switch (group) {
                                        case 1:
                                            switch (opcode) {
                                                case 6:
                                                    packet = new LogoutReply();
                                                    break;
                                                case 8:
                                                    packet = new ReplyInt();
                                                    break;
                                                case 38:
                                                    packet = new RecordPacket();
                                                    break;
                                                case 70:
                                                    packet = new DetailPacket();
                                                    break;
                                                case 72:
                                                    packet = new AckPacket();
                                                    break;
                                                case 74:
                                                    packet = new CountPacket();
                                                    break;
                                                case 76:
                                                    packet = new StringPairPacket();
                                                    break;
                                                case 78:
                                                    packet = new LoginResult();
                                                    break;
                                                case 80:
                                                    packet = new ServerListPacket();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 3:
                                            switch (opcode) {
                                                case 514:
                                                    packet = new RankResult();
                                                    break;
                                                case 516:
                                                    packet = new PlayerListResponse();
                                                    break;
                                                case 518:
                                                    packet = new IndexResponse();
                                                    break;
                                                case 520:
                                                    packet = new JoinRoomReply();
                                                    break;
                                                case 521:
                                                    packet = new PlayerProfile();
                                                    break;
                                                case 523:
                                                    packet = new PointsResponse();
                                                    break;
                                                case 534:
                                                    packet = new TimeReply();
                                                    break;
                                                case 538:
                                                    packet = new ScoreResponse2();
                                                    break;
                                                case 540:
                                                    packet = new InventoryResponse2();
                                                    break;
                                                case 544:
                                                    packet = new StatusResponse();
                                                    break;
                                                case 545:
                                                    packet = new ProfileResponse();
                                                    break;
                                                case 547:
                                                    packet = new ScoreResponse();
                                                    break;
                                                case 548:
                                                    packet = new FriendRequestNotice();
                                                    break;
                                                case 550:
                                                    packet = new FriendListResponse();
                                                    break;
                                                case 552:
                                                    packet = new LevelResponse2();
                                                    break;
                                                case 555:
                                                    packet = new UserListResult();
                                                    break;
                                                case 557:
                                                    packet = new ShopInfoReply();
                                                    break;
                                                case 559:
                                                    packet = new BalanceResponse();
                                                    break;
                                                case 560:
                                                    packet = new VersionResponse();
                                                    break;
                                                case 562:
                                                    packet = new OkReply();
                                                    break;
                                                case 564:
                                                    packet = new ServerListResponse();
                                                    break;
                                                case 566:
                                                    packet = new BalanceResponse2();
                                                    break;
                                                case 571:
                                                    packet = new ConfirmReply();
                                                    break;
                                                case 572:
                                                    packet = new AccountInfoResponse();
                                                    break;
                                                case 584:
                                                    packet = new AckReply();
                                                    break;
                                                case 585:
                                                    packet = new SessionResponse();
                                                    break;
                                                case 589:
                                                    packet = new CharacterResponse();
                                                    break;
                                                case 592:
                                                    packet = new CoinsResponse();
                                                    break;
                                                case 594:
                                                    packet = new PlayerStatsReply();
                                                    break;
                                                case 596:
                                                    packet = new ConfirmResponse();
                                                    break;
                                                case 598:
                                                    packet = new LevelResponse();
                                                    break;
                                                case 601:
                                                    packet = new AccountReply();
                                                    break;
                                                case 607:
                                                    packet = new MapResponse();
                                                    break;
                                                case 611:
                                                    packet = new RechargeResponse();
                                                    break;
                                                case 615:
                                                    packet = new NoticeResponse();
                                                    break;
                                                case 617:
                                                    packet = new CoinReply();
                                                    break;
                                                case 626:
                                                    packet = new StatusReply();
                                                    break;
                                                case 627:
                                                    packet = new ScoreReply();
                                                    break;
                                                case 631:
                                                    packet = new AccountInfo();
                                                    break;
                                                case 633:
                                                    packet = new RankResponse();
                                                    break;
                                                case 635:
                                                    packet = new TimeResponse();
                                                    break;
                                                case 644:
                                                    packet = new ItemCatalogReply();
                                                    break;
                                                case 646:
                                                    packet = new LevelReply();
                                                    break;
                                                case 648:
                                                    packet = new VipReply();
                                                    break;
                                                case 654:
                                                    packet = new GuildReply();
                                                    break;
                                                case 656:
                                                    packet = new ShopListReply();
                                                    break;
                                                case 658:
                                                    packet = new HealthResponse();
                                                    break;
                                                case 668:
                                                    packet = new InventoryResponse();
                                                    break;
                                                case 672:
                                                    packet = new ChapterListReply();
                                                    break;
                                                case 674:
                                                    packet = new ExpReply();
                                                    break;
                                                case 675:
                                                    packet = new NameReply();
                                                    break;
                                                case 677:
                                                    packet = new XpResponse();
                                                    break;
                                                case 680:
                                                    packet = new RoundReply();
                                                    break;
                                                case 684:
                                                    packet = new PlayerInfo();
                                                    break;
                                                case 687:
                                                    packet = new ServerListResponse2();
                                                    break;
                                                case 689:
                                                    packet = new SkinResponse();
                                                    break;
                                                case 691:
                                                    packet = new ProfileReply();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 4:
                                            switch (opcode) {
                                                case 790:
                                                    packet = new LoginResponse();
                                                    break;
                                                case 794:
                                                    packet = new CodeResponse();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 5:
                                            switch (opcode) {
                                                case 1026:
                                                    packet = new AckResponse();
                                                    break;
                                                case 1028:
                                                    packet = new StatsResponse();
                                                    break;
                                                case 1029:
                                                    packet = new ValueResponse();
                                                    break;
                                                case 1031:
                                                    packet = new MatchResult();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 6:
                                            switch (opcode) {
                                                case 1282:
                                                    packet = new PingResponse();
                                                    break;
                                                case 1284:
                                                    packet = new ItemCountResponse();
                                                    break;
                                                case 1286:
                                                    packet = new FullListResponse();
                                                    break;
                                                case 1288:
                                                    packet = new DetailResponse();
                                                    break;
                                                case 1290:
                                                    packet = new RecordResponse();
                                                    break;
                                                case 1292:
                                                    packet = new CountResponse();
                                                    break;
                                                case 1294:
                                                    packet = new ListResponse();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    if (packet != null) {
                                        if (packet.decode(data)) {
                                            // The decoded packet goes to the update thread as a
                                            // type-6 event with the opcode as param, where
                                            // handleServerEvent or a screen handles it.
                                            Widget.addEventWithData(6, opcode, packet);
                                            continue;
                                        }
                                        GameCanvas.socket.clearBuffer();
                                    }
                                    continue;
                                }
                                GameCanvas.socket.clearBuffer();
                            }
                            continue;
                        }
                        GameCanvas.socket.clearBuffer();
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }.start();
    }
}
