// Stand-in for the game's login server and the account side of its game server: login (71/72), quick start
// (75/76), register (73/74), partner login (HTTP login.do, then 77/78), server list and hand-over (79/80,
// 37/38, 69/70), game-server login (513/514), offline score upload (679/680), phone binding (614/615),
// profile (616/617), password (7/8, 597/598), nickname (657/658), logout (595/596) and the heartbeat (606).
// Reply layouts and lengths follow the client's decoders (app.packet.message.*, app.net.packet.*,
// app.protocol.*) that GameCanvas.startNetworkThread builds for each opcode.
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class AccountArea implements Area {
    static final int LOGIN = 1, GAME = 3;
    private final Random random = new Random();
    private StandIn server;
    private World world;

    @Override
    public void register(StandIn s) {
        server = s;
        world = s.world;
        s.on(LOGIN, 71, this::login);
        s.on(LOGIN, 73, this::register);
        s.on(LOGIN, 75, this::quickStart);
        s.on(LOGIN, 77, this::partnerBind);
        s.on(LOGIN, 79, this::serverList);
        s.on(LOGIN, 37, (ss, r) -> handOver(ss, 38, r.i32(16)));
        s.on(LOGIN, 69, (ss, r) -> handOver(ss, 70, 0));
        s.on(LOGIN, 7, (ss, r) -> Reply.of(LOGIN, 8, 20).i32(16, changePassword(ss, r.str(16, 16), r.str(32, 16), r.str(48, 16))));
        s.on(GAME, 597, (ss, r) -> Reply.of(GAME, 598, 28).i32(16, changePassword(ss, r.str(16, 16), r.str(32, 16), r.str(48, 24))));
        s.on(GAME, 513, this::gameLogin);
        s.on(GAME, 679, this::uploadScores);
        s.on(GAME, 606, (ss, r) -> null); // heartbeat: nothing to answer
        s.on(GAME, 614, this::bindPhone);
        s.on(GAME, 616, this::profile);
        s.on(GAME, 657, this::updateProfile);
        s.on(GAME, 595, this::logout);
        s.onHttp("/login.do", this::partnerLogin);
    }

    /** 71: [16] nickname 16, [32] password 16, [48] channel, [52] 10, [56] version -> 72 (24 B): [16] 0 ok, 1 wrong password, 2 no such nickname, 3 already logged in, 5 version. */
    Reply login(Session s, Request r) {
        Account a = world.account(r.str(16, 16));
        int code;
        if (r.i32(56) != World.CLIENT_VERSION) {
            code = 5;
        } else if (a == null) {
            code = 2;
        } else if (!a.password.equals(r.str(32, 16))) {
            code = 1;
        } else if (world.sessionOf(a.nickname) != null && world.sessionOf(a.nickname) != s) {
            code = 3;
        } else {
            s.account = a;
            code = 0;
        }
        return Reply.of(LOGIN, 72, 24).i32(16, code);
    }

    /** 73: [16] nick 16, [32] pwd 16, [48] gender, [52] area 16, [68] mood 32, [100] channel, [104] 10, [108] phone 32, [140] version -> 74 (20 B): 0 ok, 1 exists, 2 failed. */
    Reply register(Session s, Request r) {
        String nick = r.str(16, 16).trim(), pwd = r.str(32, 16);
        int code;
        if (nick.isEmpty() || pwd.isEmpty() || r.i32(140) != World.CLIENT_VERSION) {
            code = 2;
        } else {
            Account a = world.create(nick, pwd, r.i32(48) == 0 ? 0 : 1);
            if (a == null) {
                code = 1;
            } else {
                a.phone = r.str(108, 32);
                s.account = a;
                code = 0;
            }
        }
        return Reply.of(LOGIN, 74, 20).i32(16, code);
    }

    /** 75: [16] channel, [20] 10, [24] version -> 76 (56 B): [16] 0 ok / 1 failed, [20] nick 16, [36] pwd 16, [52] gender. */
    Reply quickStart(Session s, Request r) {
        Reply reply = Reply.of(LOGIN, 76, 56);
        if (r.i32(24) != World.CLIENT_VERSION) {
            return reply.i32(16, 1);
        }
        Account a = null;
        while (a == null) {
            a = world.create("guest" + (100 + random.nextInt(900)), "" + (100000 + random.nextInt(900000)), random.nextInt(2));
        }
        a.temporary = true;
        s.account = a;
        return reply.i32(16, 0).str(20, 16, a.nickname).str(36, 16, a.password).i32(52, a.gender);
    }

    /**
     * HTTP POST login.do, body username=&password= (the partner site). A new partner id is signed up with that password
     * (its nickname is the id); a known one must give its password. Answer: state 0 with the id and the
     * %XX-encoded UTF-8 nickname, state 1 otherwise.
     */
    Object partnerLogin(HttpCall c) {
        String user = c.param("username").trim(), pwd = c.param("password");
        if (user.isEmpty() || pwd.isEmpty() || !c.method.equals("POST")) { // credentials only in a POST body
            return "<state>1</state>";
        }
        World.Partner p;
        synchronized (world) {
            p = world.partners.get(user);
            if (p == null) {
                p = new World.Partner(user, pwd, user, 0);
                world.partners.put(user, p);
            } else if (!p.password.equals(pwd)) {
                return "<state>1</state>";
            }
        }
        p.verified = true;
        return "<state>0</state><username>" + user + "</username><nickname>"
                + URLEncoder.encode(p.nickname, StandardCharsets.UTF_8) + "</nickname><gendar>" + p.gender + "</gendar>";
    }

    /**
     * 77: [16] partner id 24, [40] nickname 16, [56] pwd 16, [72] gender, [76] channel, [80] 10, [84] version
     * -> 78 (52 B, app.protocol.account.LoginResult): [16] 0 ok / 1 failed / 2 nickname taken, [20] nick 16, [36] pwd 16.
     * A partner id already bound logs in to its game account.
     */
    Reply partnerBind(Session s, Request r) {
        String user = r.str(16, 24), nick = r.str(40, 16).trim(), pwd = r.str(56, 16);
        World.Partner p = world.partners.get(user);
        Reply reply = Reply.of(LOGIN, 78, 52);
        if (p == null || !p.verified || r.i32(84) != World.CLIENT_VERSION) {
            return reply.i32(16, 1);
        }
        Account a = null;
        for (Account x : world.accounts()) {
            if (user.equals(x.partner)) {
                a = x;
            }
        }
        if (a == null) {
            if (nick.isEmpty() || pwd.isEmpty()) {
                return reply.i32(16, 1);
            }
            a = world.create(nick, pwd, r.i32(72) == 0 ? 0 : 1);
            if (a == null) {
                return reply.i32(16, 2).str(20, 16, nick);
            }
            a.partner = user;
            a.profileDone = false;
        }
        s.account = a;
        return reply.i32(16, 0).str(20, 16, a.nickname).str(36, 16, a.password);
    }

    /** 79 -> 80 (260 B): [16] count (at most 3, so that 自动分配 fits the list), 24 B each: name 16, id (sent back in 37), state 0/1/2. */
    Reply serverList(Session s, Request r) {
        Reply reply = Reply.of(LOGIN, 80, 260);
        int n = Math.min(3, world.servers.size());
        reply.i32(16, n);
        for (int i = 0; i < n; i++) {
            World.GameServer g = world.servers.get(i);
            reply.str(20 + 24 * i, 16, g.name).i32(36 + 24 * i, g.id).i32(40 + 24 * i, world.state(g));
        }
        return reply;
    }

    /** 37 (chosen id) / 69 (automatic) -> 38 / 70 (56 B): [16] user id, [20] host 32, [52] port: the stand-in's game listener. */
    Reply handOver(Session s, int opcode, int chosen) {
        World.GameServer pick = null;
        for (World.GameServer g : world.servers) {
            if (g.id == chosen && world.state(g) < 2) {
                pick = g;
            }
        }
        if (pick == null) { // automatic, or the chosen one is full: the least loaded one
            for (World.GameServer g : world.servers) {
                if (pick == null || world.load(g.id) * pick.capacity < world.load(pick.id) * g.capacity) {
                    pick = g;
                }
            }
        }
        Reply reply = Reply.of(LOGIN, opcode, 56).str(20, 32, server.gameHost).i32(52, server.gamePort);
        if (s.account != null) {
            synchronized (world) {
                world.handovers.put(s.account.userId, pick.id);
            }
            reply.i32(16, s.account.userId);
        }
        return reply;
    }

    /**
     * 513: [72] user id, [76] version -> 514 (212 B, app.net.packet.RankResult): [16] 0 ok, 1 not handed over,
     * 2 profile missing (partner account), 3 version, 4 temporary account; [20] nick 16, [36] pwd 16, [52] score,
     * [56] best, [60] last, [68] gender, [72] players online, [208] phone bound (0 = ask for it).
     */
    Reply gameLogin(Session s, Request r) {
        Reply reply = Reply.of(GAME, 514, 212);
        if (r.i32(76) != World.CLIENT_VERSION) {
            return reply.i32(16, 3);
        }
        Integer serverId;
        synchronized (world) {
            serverId = world.handovers.remove(r.i32(72));
        }
        Account a = serverId != null ? world.accountById(r.i32(72)) : null;
        if (a == null) {
            return reply.i32(16, 1);
        }
        Session old = world.sessionOf(a.nickname);
        if (old != null && old != s) {
            old.close();
        }
        s.account = a;
        s.serverId = serverId;
        int best = 0;
        for (int[] v : a.practice.values()) {
            best = Math.max(best, v[1]);
        }
        int code = a.temporary ? 4 : a.partner != null && !a.profileDone ? 2 : 0;
        return reply.i32(16, code).str(20, 16, a.nickname).str(36, 16, a.password).i32(52, a.score).i32(56, best)
                .i32(60, 0).i32(68, a.gender).i32(72, HallArea.gm(a)).i32(208, a.phone.isEmpty() ? 0 : 1);
    }

    /** 679: 5 x {task id, count, best score} from 16, [76] device id 32 -> 680 (20 B): [16] 0 stored, 1 not logged in. */
    Reply uploadScores(Session s, Request r) {
        Reply reply = Reply.of(GAME, 680, 20);
        Account a = s.account;
        if (a == null || s.serverId == 0) {
            return reply.i32(16, 1);
        }
        for (int k = 0; k < 5; k++) {
            int id = r.i32(16 + 12 * k), count = r.i32(20 + 12 * k), best = r.i32(24 + 12 * k);
            if (count > 0 || best > 0) {
                int[] v = a.practice.computeIfAbsent(id, x -> new int[2]);
                v[0] += count;
                v[1] = Math.max(v[1], best);
                a.score += best;
            }
        }
        return reply.i32(16, 0);
    }

    /** 614: [16] phone 32 (app.net.packet.ChatRequest; 11 digits do not fit the 16 bytes it used to send) -> 615 (20 B; the client reads no field): [16] 0 bound, 1 not a phone number. */
    Reply bindPhone(Session s, Request r) {
        String phone = r.str(16, 32).trim();
        boolean ok = s.account != null && phone.matches("1[0-9]{10}");
        if (ok) {
            s.account.phone = phone;
        }
        return Reply.of(GAME, 615, 20).i32(16, ok ? 0 : 1);
    }

    /** 616: [16] nick 16, [32] area 16, [48] mood 32, [80] gender -> 617 (20 B): [16] 0 ok, 1 failed. */
    Reply profile(Session s, Request r) {
        Account a = s.account;
        if (a == null || !a.nickname.equals(r.str(16, 16))) {
            return Reply.of(GAME, 617, 20).i32(16, 1);
        }
        a.gender = r.i32(80) == 0 ? 0 : 1;
        a.profileDone = true;
        return Reply.of(GAME, 617, 20).i32(16, 0);
    }

    /** 657: [32] nick 16, [48] pwd 16, [64] area 16, [80] mood 32, [112] phone 32, [144] gender -> 658 (20 B): 0 ok, 1 failed, 2 nickname exists. */
    Reply updateProfile(Session s, Request r) {
        Reply reply = Reply.of(GAME, 658, 20);
        Account a = s.account;
        String nick = r.str(32, 16).trim(), pwd = r.str(48, 16);
        if (a == null || nick.isEmpty() || pwd.isEmpty()) {
            return reply.i32(16, 1);
        }
        if (!world.rename(a, nick)) {
            return reply.i32(16, 2);
        }
        a.password = pwd;
        String phone = r.str(112, 32).trim();
        if (!phone.isEmpty()) {
            a.phone = phone;
        }
        a.gender = r.i32(144) == 0 ? 0 : 1;
        a.temporary = false;
        return reply.i32(16, 0);
    }

    /** 7 / 597: nickname, old password, new password -> 0 changed, 1 wrong old password, 2 no such nickname. */
    int changePassword(Session s, String nick, String old, String neu) {
        Account a = world.account(nick);
        if (a == null) {
            return 2;
        }
        if (!a.password.equals(old) || neu.isEmpty()) {
            return 1;
        }
        a.password = neu;
        return 0;
    }

    /** 595 -> 596 (20 B): [16] 0 logged out. The session stays open; the client drops it. */
    Reply logout(Session s, Request r) {
        s.account = null;
        s.serverId = 0;
        return Reply.of(GAME, 596, 20).i32(16, 0);
    }
}
