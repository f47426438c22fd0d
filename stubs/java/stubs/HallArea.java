// Stand-in for the game server's dance hall and rooms: enter/leave the hall (570/571, 573), the room list (517/518),
// quick match (533/534), create (591/592), join (630/631, 519/520 + 626, 625 after an invitation, 593 -> 521),
// leave (590), the owner's settings (526 keys, 632/633 mode, 634/635 bonus, 522/523 scene, 535 open/lock,
// 537/538 kick, the song: roomSong() for ShopArea's g6 1283), invitations (583/584 -> 585), hall and room chat (565/566 -> 572,
// 543/544 -> 545), invite to dance (673/674 -> 675, 676 -> 677), online players and search (667/668, 683/684),
// GM mute and shout (g4 789/790, 793/794 -> 607) and a two-player match (528 -> 589, g5 1025/1026, 1027 -> 1028/1029,
// 1030 -> 1031, 1032). Operator pushes for tests and stubs/play: notice (601), broadcast (607), kick (627).
// Rooms live in memory; reply layouts and lengths follow the decoders GameCanvas.startNetworkThread builds.
package stubs;

import java.util.ArrayList;
import java.util.List;

public final class HallArea implements Area {
    static final int GAME = 3, GM = 4, MATCH = 5, QUERY = 6;
    /** Room slots of the hall (the list shows 10 per page; a free slot is "空闲"). */
    public static final int ROOMS = 30, PAGE = 10;
    /**
     * Songs a room can be set to: id, name, level (the client's 难度, which it dances as the tempo), length (1/100 s);
     * 1028 and 2030 are built into the client, with the level and length it dances them with offline (GameCanvas.songLevels,
     * playMusic's delays).
     */
    static final Object[][] SONGS = {{1028, "\u624b\u821e\u68a6\u4e16\u754c", 140, 1500}, {2030, "\u52b2\u821e\u6d3e\u5bf9\u591c", 150, 1500},
            {3001, "\u7231\u60c5\u4e70\u5356", 120, 1500}};

    /** One room: its owner and guest (null = empty seat) and the owner's settings. */
    public static final class Room {
        public final int no;
        public String owner, guest, name = "";
        public int keys = 4, sync, bonus, scene = 1, locked, songId = 1028, songLevel = (Integer) SONGS[0][2];
        public String songName = (String) SONGS[0][1];
        /** Seat states 1 waiting, 2 ready; playing while a match runs. */
        public int ownerState = 1, guestState = 1;
        public boolean playing;
        Match match;

        Room(int no) {
            this.no = no;
        }

        public int count() {
            return (owner != null ? 1 : 0) + (guest != null ? 1 : 0);
        }
    }

    /** One player's side of a match, scored from the RangeRequests (1027) the player's own client sends. */
    static final class Side {
        final String name;
        int score, good, cool, combo, maxCombo, beats;
        boolean ready, done;

        Side(String name) {
            this.name = name;
        }
    }

    static final class Match {
        final Side[] sides;

        Match(String a, String b) {
            sides = b == null ? new Side[] {new Side(a)} : new Side[] {new Side(a), new Side(b)};
        }

        Side side(String n) {
            for (Side s : sides) {
                if (s.name.equals(n)) {
                    return s;
                }
            }
            return null;
        }
    }

    private World world;
    public final Room[] rooms = new Room[ROOMS];

    @Override
    public void register(StandIn s) {
        world = s.world;
        for (int i = 0; i < ROOMS; i++) {
            rooms[i] = new Room(i);
        }
        s.on(GAME, 570, this::enterHall);
        s.on(GAME, 573, (ss, r) -> { ss.inHall = false; return null; });
        s.on(GAME, 517, this::roomList);
        s.on(GAME, 533, this::quickMatch);
        s.on(GAME, 591, this::createRoom);
        s.on(GAME, 630, this::roomInfo);
        s.on(GAME, 519, (ss, r) -> join(ss, r.i32(16), false));
        s.on(GAME, 625, (ss, r) -> join(ss, r.i32(16), true));
        s.on(GAME, 593, (ss, r) -> { Room room = roomOf(ss); return room == null ? null : state(room, name(ss), 521); });
        s.on(GAME, 590, (ss, r) -> { leave(ss); return null; });
        s.on(GAME, 526, (ss, r) -> set(ss, r, -1));
        s.on(GAME, 632, (ss, r) -> set(ss, r, 633));
        s.on(GAME, 634, (ss, r) -> set(ss, r, 635));
        s.on(GAME, 522, (ss, r) -> set(ss, r, 523));
        s.on(GAME, 535, (ss, r) -> set(ss, r, -1));
        s.on(GAME, 537, this::kick);
        s.on(GAME, 583, this::invite);
        s.on(GAME, 565, this::hallChat);
        s.on(GAME, 543, this::roomChat);
        s.on(GAME, 673, this::inviteToDance);
        s.on(GAME, 676, this::answerDance);
        s.on(GAME, 667, this::players);
        s.on(GAME, 683, this::search);
        s.on(GM, 789, this::mute);
        s.on(GM, 793, this::shout);
        s.on(GAME, 528, this::start);
        s.on(MATCH, 1025, this::ready);
        s.on(MATCH, 1027, this::move);
        s.on(MATCH, 1030, this::finish);
        s.on(MATCH, 1032, (ss, r) -> { Room room = roomOf(ss); return room == null ? null : state(room, name(ss), 594); });
    }

    static String name(Session s) {
        return s.account != null ? s.account.nickname : "";
    }

    /** GM level of an account (0 = none). */
    public static int gm(Account a) {
        return a == null ? 0 : a.gm;
    }

    // ---- hall -----------------------------------------------------------------------------------

    /** 570 -> 571 (20 B, ConfirmReply): [16] 0 entered, 1 not logged in. */
    Reply enterHall(Session s, Request r) {
        if (s.account == null) {
            return Reply.of(GAME, 571, 20).i32(16, 1);
        }
        s.inHall = true;
        return Reply.of(GAME, 571, 20);
    }

    /** 0 空闲, 1 等待, 2 上锁, 3 忙碌 (full or dancing). */
    synchronized int listState(Room room) {
        clean(room);
        if (room.count() == 0) {
            return 0;
        }
        return room.playing || room.count() == 2 ? 3 : room.locked == 1 ? 2 : 1;
    }

    /** 517 [16] page (1..) -> 518 (392 B, IndexResponse): [20] n, 36 B from 24 {state, room no., 0, 0, 0, name 16}, [384] page, [388] pages. */
    synchronized Reply roomList(Session s, Request r) {
        int pages = (ROOMS + PAGE - 1) / PAGE;
        int page = Math.max(1, Math.min(pages, r.i32(16)));
        Reply reply = Reply.of(GAME, 518, 392);
        int n = 0;
        for (int i = (page - 1) * PAGE; i < ROOMS && n < PAGE; i++, n++) {
            Room room = rooms[i];
            int off = 24 + 36 * n;
            reply.i32(off, listState(room)).i32(off + 4, room.no).str(off + 20, 16, room.count() > 0 ? room.name : "");
        }
        return reply.i32(20, n).i32(384, page).i32(388, pages);
    }

    /** 533 -> 534 (24 B, TimeReply): [16] room no., [20] 1 found (a waiting open room), 0 none. */
    synchronized Reply quickMatch(Session s, Request r) {
        for (Room room : rooms) {
            if (listState(room) == 1) {
                return Reply.of(GAME, 534, 24).i32(16, room.no).i32(20, 1);
            }
        }
        return Reply.of(GAME, 534, 24);
    }

    /** 591 -> 592 (24 B, CoinsResponse): [16] room no. reserved for the creator, [20] 1 ok / 0 hall full. */
    synchronized Reply createRoom(Session s, Request r) {
        for (Room room : rooms) {
            if (listState(room) == 0 && room.owner == null) {
                reset(room);
                room.owner = name(s);
                room.name = name(s);
                return Reply.of(GAME, 592, 24).i32(16, room.no).i32(20, 1);
            }
        }
        return Reply.of(GAME, 592, 24);
    }

    static void reset(Room room) {
        room.owner = room.guest = null;
        room.keys = 4;
        room.sync = room.bonus = room.locked = 0;
        room.scene = 1;
        room.songId = (Integer) SONGS[0][0];
        room.songName = (String) SONGS[0][1];
        room.songLevel = (Integer) SONGS[0][2];
        room.ownerState = room.guestState = 1;
        room.playing = false;
        room.match = null;
    }

    /** 630 [16] room no. -> 631 (60 B, AccountInfo): [16] 0 ok / 1 no such room, [20] song id, [24] song name 32, [56] room no. */
    synchronized Reply roomInfo(Session s, Request r) {
        int no = r.i32(16);
        if (no < 0 || no >= ROOMS) {
            return Reply.of(GAME, 631, 60).i32(16, 1).i32(56, no);
        }
        Room room = rooms[no];
        return Reply.of(GAME, 631, 60).i32(20, room.songId).str(24, 32, room.songName).i32(56, no);
    }

    /**
     * 519 / 625 (after an invitation) [16] room no. -> 520 (20 B): [16] 0 ok, 1 full, 2 failed (locked, dancing, no
     * room), 3 not enough G for the bonus; on 0 also 626 (24 B, StatusReply): [16] 0, [20] room no.; the other seat gets 594.
     */
    synchronized Reply join(Session s, int no, boolean invited) {
        String me = name(s);
        int code = 0;
        Room room = no >= 0 && no < ROOMS ? rooms[no] : null;
        if (room == null || s.account == null) {
            code = 2;
        } else {
            clean(room);
            if (me.equals(room.owner) || me.equals(room.guest)) {
                code = 0;
            } else if (room.count() == 2 || room.playing) {
                code = room.playing ? 2 : 1;
            } else if (room.locked == 1 && !invited && room.owner != null) {
                code = 2;
            } else if (room.owner != null && s.account.coinsG < room.bonus) {
                code = 3;
            }
        }
        if (code != 0) {
            return Reply.of(GAME, 520, 20).i32(16, code);
        }
        leave(s);
        if (room.owner == null) {
            reset(room);
            room.owner = me;
            room.name = me;
        } else if (!me.equals(room.owner)) {
            room.guest = me;
            room.guestState = 1;
        }
        s.room = room;
        s.send(Reply.of(GAME, 520, 20));
        pushState(room, me);
        return Reply.of(GAME, 626, 24).i32(20, room.no);
    }

    synchronized Room roomOf(Session s) {
        Room room = s.room;
        if (room != null) {
            String me = name(s);
            if (me.equals(room.owner) || me.equals(room.guest)) {
                return room;
            }
            s.room = null;
        }
        return null;
    }

    /** Drops seats whose player is gone (disconnected); the guest moves up when the owner is gone. */
    synchronized void clean(Room room) {
        if (room.guest != null && world.sessionOf(room.guest) == null) {
            room.guest = null;
        }
        if (room.owner != null && world.sessionOf(room.owner) == null) {
            room.owner = room.guest;
            room.ownerState = room.guestState;
            room.guest = null;
            if (room.owner != null) {
                room.name = room.owner;
            }
        }
        if (room.owner == null) {
            reset(room);
        }
    }

    /** 590: leaves the current room (no reply); the guest becomes owner; the one left gets 594. */
    synchronized void leave(Session s) {
        Room room = roomOf(s);
        s.room = null;
        if (room == null) {
            return;
        }
        String me = name(s);
        if (me.equals(room.guest)) {
            room.guest = null;
        } else {
            room.owner = room.guest;
            room.ownerState = room.guestState;
            room.guest = null;
            room.name = room.owner != null ? room.owner : "";
        }
        room.guestState = 1;
        room.playing = false;
        room.match = null;
        if (room.owner == null) {
            reset(room);
        } else {
            pushState(room, null);
        }
    }

    /** Room information as seen by one player (521 answer to 593, 594 push): 320 B, PlayerProfile/PlayerStatsReply layout. */
    synchronized Reply state(Room room, String viewer, int opcode) {
        Reply p = Reply.of(GAME, opcode, 320).i32(16, room.no).i32(20, room.keys).i32(24, viewer.equals(room.owner) ? 1 : 0)
                .i32(28, room.sync).i32(32, room.locked).i32(36, room.count()).i32(40, room.bonus).str(44, 32, room.songName)
                .i32(76, room.songLevel).i32(80, room.scene).i32(84, room.songId);
        String[] seat = {room.owner, room.guest};
        int[] st = {room.ownerState, room.guestState};
        for (int i = 0; i < 2; i++) {
            if (seat[i] != null) {
                Account a = world.account(seat[i]);
                p.str(92 + 116 * i, 16, seat[i]).str(108 + 116 * i, 16, title(a)).i32(124 + 116 * i, st[i]);
            }
        }
        return p;
    }

    static String title(Account a) {
        return a == null ? "" : "Lv" + a.level;
    }

    /** Pushes the room state (594) to the seats, except {@code skip}. */
    synchronized void pushState(Room room, String skip) {
        for (String n : new String[] {room.owner, room.guest}) {
            if (n != null && !n.equals(skip)) {
                world.push(n, state(room, n, 594));
            }
        }
    }

    /**
     * Owner settings: 526 [16] keys 4|8, 535 [16] 0 open / 1 lock (no reply), 632 [16] 0 free / 1 sync -> 633,
     * 634 [16] bonus -> 635 (3 no G, 4 partner has no G), 522 [16] scene 1|2 -> 523 (1 no such scene). Replies 20 B,
     * [16] 1 = not the owner.
     */
    synchronized Reply set(Session s, Request r, int replyOp) {
        Room room = roomOf(s);
        int v = r.i32(16), code = 0;
        if (room == null || !name(s).equals(room.owner)) {
            code = replyOp == 523 ? 2 : 1;
        } else {
            switch (r.opcode) {
                case 526: room.keys = v == 8 ? 8 : 4; break;
                case 535: room.locked = v == 1 ? 1 : 0; break;
                case 632: room.sync = v == 1 ? 1 : 0; break;
                case 634: {
                    Account g = room.guest != null ? world.account(room.guest) : null;
                    code = s.account.coinsG < v ? 3 : g != null && g.coinsG < v ? 4 : 0;
                    if (code == 0) {
                        room.bonus = v;
                    }
                    break;
                }
                case 522: if (v == 1 || v == 2) { room.scene = v; } else { code = 1; } break;
            }
            if (code == 0) {
                room.guestState = 1;
                pushState(room, null);
            }
        }
        return replyOp < 0 ? null : Reply.of(GAME, replyOp, 20).i32(16, code);
    }

    /**
     * Room song: the owner's g6 1283 while in a room. ShopArea owns 1283 and may call this first: true when
     * the player owns a room (its song is now id, both seats get 594), false otherwise. name null: from the hall's table.
     */
    public synchronized boolean roomSong(Session s, int id, String name, int level) {
        Room room = roomOf(s);
        if (room == null || !name(s).equals(room.owner) || room.playing) {
            return false;
        }
        Object[] known = song(id);
        room.songId = id;
        room.songName = name != null ? name : known != null ? (String) known[1] : "" + id;
        room.songLevel = name != null || known == null ? level : (Integer) known[2];
        room.guestState = 1;
        pushState(room, null);
        return true;
    }

    static Object[] song(int id) {
        for (Object[] s : SONGS) {
            if ((Integer) s[0] == id) {
                return s;
            }
        }
        return null;
    }

    /** 537 [16] 1 -> 538 (20 B): [16] 2 kicked (owner) / 1 not the owner / 0 nobody to kick; the guest gets 538 3. */
    synchronized Reply kick(Session s, Request r) {
        Room room = roomOf(s);
        if (room == null || !name(s).equals(room.owner)) {
            return Reply.of(GAME, 538, 20).i32(16, 1);
        }
        if (room.guest == null) {
            return Reply.of(GAME, 538, 20);
        }
        Session g = world.sessionOf(room.guest);
        room.guest = null;
        room.guestState = 1;
        if (g != null) {
            g.room = null;
            g.send(Reply.of(GAME, 538, 20).i32(16, 3));
        }
        s.send(Reply.of(GAME, 538, 20).i32(16, 2));
        return state(room, name(s), 594);
    }

    /** 583 [16] invitee 16, [32] room no. -> 584 (20 B): [16] 0 sent / 1 failed (offline, not in that room); invitee gets 585 (36 B). */
    synchronized Reply invite(Session s, Request r) {
        String who = r.str(16, 16);
        Room room = roomOf(s);
        int no = r.i32(32);
        boolean ok = room != null && room.no == no && !who.equals(name(s))
                && world.push(who, Reply.of(GAME, 585, 36).str(16, 16, name(s)).i32(32, no));
        return Reply.of(GAME, 584, 20).i32(16, ok ? 0 : 1);
    }

    // ---- chat -----------------------------------------------------------------------------------

    /** 565 [16] text 64, [80] sender 20 -> 566 (20 B): [16] 0 / 1 failed (muted, not in the hall); everyone in the hall gets 572 (108 B). */
    Reply hallChat(Session s, Request r) {
        if (s.account == null || s.account.muted) {
            return Reply.of(GAME, 566, 20).i32(16, 1);
        }
        Reply line = Reply.of(GAME, 572, 108).str(16, 64, r.str(16, 64)).str(80, 20, name(s)).i32(100, 0xFFFFFF);
        world.pushAll(x -> x.inHall, line);
        return Reply.of(GAME, 566, 20);
    }

    /** 543 [16] text 64, [80] sender 16 -> 544 (20 B): [16] 0 / 1 failed (not in a room); both seats get 545 (96 B). */
    Reply roomChat(Session s, Request r) {
        Room room = roomOf(s);
        if (room == null) {
            return Reply.of(GAME, 544, 20).i32(16, 1);
        }
        Reply line = Reply.of(GAME, 545, 96).str(16, 64, r.str(16, 64)).str(80, 16, name(s));
        for (String n : new String[] {room.owner, room.guest}) {
            if (n != null) {
                world.push(n, line);
            }
        }
        return Reply.of(GAME, 544, 20);
    }

    // ---- players --------------------------------------------------------------------------------

    /** 0 空闲, 1 等待 (in a room), 2 忙碌 (dancing). */
    int status(Session s) {
        Room room = roomOf(s);
        return room == null ? 0 : room.playing ? 2 : 1;
    }

    /** 673 [16] name -> 674 (24 B): [16] 0 sent, 2 no such user, 3 failed (self), 4 offline; the target gets 675 (32 B). */
    Reply inviteToDance(Session s, Request r) {
        String who = r.str(16, 16);
        int code = world.account(who) == null ? 2 : who.equals(name(s)) ? 3
                : world.push(who, Reply.of(GAME, 675, 32).str(16, 16, name(s))) ? 0 : 4;
        return Reply.of(GAME, 674, 24).i32(16, code);
    }

    /**
     * 676 [16] inviter 16, [32] 0 accept / 1 refuse. Accept: a new room, inviter owner and answerer guest; both get
     * 677 (24 B) [16] 0 and then the room state (594). Refuse: the inviter gets 674 1; inviter gone: the answerer 677 1.
     */
    synchronized Reply answerDance(Session s, Request r) {
        Session inviter = world.sessionOf(r.str(16, 16));
        if (r.i32(32) != 0) {
            if (inviter != null) {
                inviter.send(Reply.of(GAME, 674, 24).i32(16, 1));
            }
            return null;
        }
        Room free = null;
        for (Room room : rooms) {
            if (free == null && listState(room) == 0) {
                free = room;
            }
        }
        if (inviter == null || inviter == s || free == null) {
            return Reply.of(GAME, 677, 24).i32(16, 1);
        }
        leave(inviter);
        leave(s);
        reset(free);
        free.owner = name(inviter);
        free.name = free.owner;
        free.guest = name(s);
        inviter.room = free;
        s.room = free;
        inviter.send(Reply.of(GAME, 677, 24));
        s.send(Reply.of(GAME, 677, 24));
        pushState(free, null);
        return null;
    }

    /** 667 [16] page (1..) -> 668 (428 B): 40 B from 16 {name 16, user id, status, title 12, gender}, [416] page, [420] pages, [424] n. */
    Reply players(Session s, Request r) {
        List<Session> all = new ArrayList<>(world.online());
        int pages = Math.max(1, (all.size() + 9) / 10);
        int page = Math.max(1, Math.min(pages, r.i32(16)));
        Reply reply = Reply.of(GAME, 668, 428);
        int n = 0;
        for (int i = (page - 1) * 10; i < all.size() && n < 10; i++, n++) {
            Session p = all.get(i);
            int off = 16 + 40 * n;
            reply.str(off, 16, name(p)).i32(off + 16, p.account.userId).i32(off + 20, status(p)).str(off + 24, 12, title(p.account))
                    .i32(off + 36, p.account.gender);
        }
        return reply.i32(416, page).i32(420, pages).i32(424, n);
    }

    /** 683 [16] name -> 684 (60 B, PlayerInfo): [16] 0 found / 1 no such user / 2 offline, [20] name 16, [36] id, [40] status, [44] title 12, [56] gender. */
    Reply search(Session s, Request r) {
        String who = r.str(16, 16);
        Account a = world.account(who);
        Session p = world.sessionOf(who);
        Reply reply = Reply.of(GAME, 684, 60).str(20, 16, who);
        if (a == null) {
            return reply.i32(16, 1);
        }
        if (p == null) {
            return reply.i32(16, 2);
        }
        return reply.i32(36, a.userId).i32(40, status(p)).str(44, 12, title(a)).i32(56, a.gender);
    }

    // ---- GM -------------------------------------------------------------------------------------

    /** g4 789 [16] name 16, [32] reason 64, [96] minutes -> g4 790 (36 B): [16] 0 muted / 1 no right / 2 no user / 3 failed, [20] name; the target gets 627 3. */
    Reply mute(Session s, Request r) {
        String who = r.str(16, 16);
        Account a = world.account(who);
        int code = gm(s.account) <= 0 ? 1 : a == null ? 2 : a == s.account ? 3 : 0;
        if (code == 0) {
            a.muted = true;
            Session t = world.sessionOf(who);
            if (t != null) {
                t.inHall = false;
                t.send(Reply.of(GAME, 627, 20).i32(16, 3));
            }
        }
        return Reply.of(GM, 790, 36).i32(16, code).str(20, 16, who);
    }

    /** g4 793 [16] text 64 -> g4 794 (20 B): [16] 0 / 1 no right; everyone online gets 607 with a "喊" line. */
    Reply shout(Session s, Request r) {
        if (gm(s.account) <= 0) {
            return Reply.of(GM, 794, 20).i32(16, 1);
        }
        broadcast(2, name(s), r.str(16, 64));
        return Reply.of(GM, 794, 20);
    }

    // ---- operator pushes ------------------------------------------------------------------------

    /** 601 (276 B) to everyone online: [16] type 0 text / 1 link / 2 download, [20] text 128, [148] url 128. */
    public void notice(int type, String text, String url) {
        world.pushAll(x -> true, Reply.of(GAME, 601, 276).i32(16, type).str(20, 128, text).str(148, 128, url));
    }

    /** 607 (384 B) to everyone online: one line {kind 0 system / 1 小喇叭 / 2 喊, text 48, sender 16, color}, [376] 0, [380] 1. */
    public void broadcast(int kind, String sender, String text) {
        world.pushAll(x -> true, Reply.of(GAME, 607, 384).i32(16, kind).str(20, 48, text).str(68, 16, sender).i32(84, 0xFFFF00).i32(380, 1));
    }

    /** 627 (20 B) [16] reason 0 other phone / 1 admin / 2 timeout / 3 chat room; 0 and 1 also end the session. */
    public boolean kick(String nick, int reason) {
        Session t = world.sessionOf(nick);
        if (t == null) {
            return false;
        }
        t.send(Reply.of(GAME, 627, 20).i32(16, reason));
        if (reason <= 1) {
            leave(t);
            t.close();
        }
        return true;
    }

    // ---- match ----------------------------------------------------------------------------------

    /**
     * 528 "开始": the player is ready (2). When every seat is ready each one gets 589 (172 B): [16] scene, [20] mode
     * (0 free / 1 sync), [24] keys, [32] race (2 = two players; else the client's own CPU partner), [36] song 32,
     * [68] tempo, [72] length (1/100 s) of the room's song, [80] song id, 2 x 44 B from 84 {dance id 1011+style, name 16,
     * title 16, team, 0} with the receiver first.
     */
    synchronized Reply start(Session s, Request r) {
        Room room = roomOf(s);
        if (room == null || room.playing) {
            return null;
        }
        if (name(s).equals(room.owner)) {
            room.ownerState = 2;
        } else {
            room.guestState = 2;
        }
        if (room.ownerState != 2 || room.guest != null && room.guestState != 2) {
            pushState(room, null);
            return null;
        }
        room.playing = true;
        room.match = new Match(room.owner, room.guest);
        // a song outside SONGS is a shop song: it lasts as long as its file (ShopMidi)
        Object[] song = song(room.songId);
        int length = song != null ? (Integer) song[3] : ShopMidi.length(room.songLevel);
        for (Side me : room.match.sides) {
            Side other = room.match.sides.length > 1 ? room.match.side(me.name.equals(room.owner) ? room.guest : room.owner) : null;
            Reply p = Reply.of(GAME, 589, 172).i32(16, room.scene).i32(20, room.sync).i32(24, room.keys)
                    .i32(32, other != null ? 2 : 1).str(36, 32, room.songName).i32(68, room.songLevel).i32(72, length).i32(80, room.songId);
            Side[] order = {me, other};
            for (int i = 0; i < 2; i++) {
                if (order[i] != null) {
                    Account a = world.account(order[i].name);
                    int off = 84 + 44 * i;
                    p.i32(off, 1011 + (a != null && a.gender == 1 ? 0 : 2)).str(off + 4, 16, order[i].name).str(off + 20, 16, title(a));
                }
            }
            world.push(me.name, p);
        }
        return null;
    }

    synchronized Match matchOf(Session s) {
        Room room = roomOf(s);
        return room != null && room.playing ? room.match : null;
    }

    /** g5 1025 [16] 1: loaded; when every player is, each gets g5 1026 (16 B): the dance starts. */
    synchronized Reply ready(Session s, Request r) {
        Match m = matchOf(s);
        if (m == null || m.side(name(s)) == null) {
            return null;
        }
        m.side(name(s)).ready = true;
        for (Side x : m.sides) {
            if (!x.ready) {
                return null;
            }
        }
        for (Side x : m.sides) {
            world.push(x.name, Reply.of(MATCH, 1026, 16));
        }
        return null;
    }

    /**
     * g5 1027 [16] score, [20] beat, [24] anti-arrows 0 failed / 1 ok / 2 none, [28] judge 0 BAD / 1 GOOD / 2 COOL / 3 MISS:
     * counted for the result; the partner gets g5 1028 (32 B) [16] score, [28] judge, and after a cleared anti-arrow
     * round g5 1029 (20 B) [16] 1 (one anti-arrow more on its next beat).
     */
    synchronized Reply move(Session s, Request r) {
        Match m = matchOf(s);
        Side me = m == null ? null : m.side(name(s));
        if (me == null) {
            return null;
        }
        int judge = r.i32(28);
        me.score = r.i32(16);
        me.beats++;
        if (judge == 1 || judge == 2) {
            me.good += judge == 1 ? 1 : 0;
            me.cool += judge == 2 ? 1 : 0;
            me.maxCombo = Math.max(me.maxCombo, ++me.combo);
        } else {
            me.combo = 0;
        }
        for (Side x : m.sides) {
            if (x != me) {
                world.push(x.name, Reply.of(MATCH, 1028, 32).i32(16, me.score).i32(28, judge));
                if (r.i32(24) == 1) {
                    world.push(x.name, Reply.of(MATCH, 1029, 20).i32(16, 1));
                }
            }
        }
        return null;
    }

    /**
     * g5 1030 [16] 1: time is up for that player. When all are done each gets g5 1031 (164 B, MatchResult): [16] 0 I won /
     * 1 the partner won / 2 draw or alone without points, 2 x 40 B from 20 {name 16, good, cool, hit (best combo), score,
     * points, G}, [100] message 64 (the client adds its own "继续努力吧！…") - the receiver first. Bonus G moves from loser
     * to winner; alone: no bonus. Then both seats wait again: each player gets the room's state (594) in answer to its
     * g5 1032, sent once the dance screen is closed (a push before that would reach the dance screen, not the room).
     */
    synchronized Reply finish(Session s, Request r) {
        Room room = roomOf(s);
        Match m = matchOf(s);
        if (m == null || m.side(name(s)) == null) {
            return null;
        }
        m.side(name(s)).done = true;
        for (Side x : m.sides) {
            if (!x.done) {
                return null;
            }
        }
        Side a = m.sides[0], b = m.sides.length > 1 ? m.sides[1] : null;
        Side winner = b == null ? (a.score > 0 ? a : null) : a.score > b.score ? a : b.score > a.score ? b : null;
        for (Side me : m.sides) {
            Side other = me == a ? b : a;
            Side[] order = {me, other};
            Reply p = Reply.of(MATCH, 1031, 164).i32(16, winner == null ? 2 : winner == me ? 0 : 1);
            for (int i = 0; i < 2; i++) {
                Side x = order[i];
                if (x == null) {
                    continue;
                }
                int g = b == null || winner == null ? 0 : x == winner ? room.bonus : -room.bonus;
                int pts = x.score / 100 + (x == winner ? 10 : 0);
                int off = 20 + 40 * i;
                p.str(off, 16, x.name).i32(off + 16, x.good).i32(off + 20, x.cool).i32(off + 24, x.maxCombo).i32(off + 28, x.score)
                        .i32(off + 32, pts).i32(off + 36, g);
            }
            p.str(100, 64, winner == me ? "\u606d\u559c\u60a8\u8d62\u4e86\uff01" : "\u8fd9\u6b21\u6ca1\u80fd\u8d62\uff01");
            world.push(me.name, p);
        }
        for (Side x : m.sides) {
            Account acc = world.account(x.name);
            if (acc != null) {
                acc.score += x.score / 100 + (x == winner ? 10 : 0);
                acc.exp += x.beats;
                if (b != null && winner != null) {
                    acc.coinsG += x == winner ? room.bonus : -room.bonus;
                }
            }
        }
        room.playing = false;
        room.match = null;
        room.ownerState = room.guestState = 1;
        return null;
    }
}
