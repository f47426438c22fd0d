// Stand-in for the game server's cafe (网吧: friends, messages, mailbox), its ranking boards and the forum web
// pages the WAP gateway serves: add a friend (546 -> push 548 to the other player, whose answer 549 gives the
// asker 547), friend list (554/555), delete a friend (551/552), leave a message (558/559 + push 560), mailbox
// (563/564 list, 556/557 open, 561/562 delete or clear), ranking (group 6: 1293/1294 boards, 1285/1286 a board's
// page, from the scores the World holds) and the forum (HTTP dpjavabbs, dpjavatop, topiclist, newtopic .jsp).
// Reply lengths follow the decoders GameCanvas.startNetworkThread builds (ScoreResponse 20, FriendRequestNotice 96,
// LevelResponse2 28, UserListResult 428, BalanceResponse 60, VersionResponse 36, ServerListResponse 600,
// ShopInfoReply 160, OkReply 20, ListResponse 228, FullListResponse 392).
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

public final class CafeArea implements Area {
    static final int GAME = 3, QUERY = 6;
    /** Rows per page: friends, mails and ranking rows (10 fit the lists), boards, forum items and posts. */
    public static final int ROWS = 10, BOARDS = 4, FORUM_ITEMS = 5, POSTS = 4;

    /** One mailbox entry (a message left with 558). */
    public static final class Mail {
        public final int id;
        public final String from, text, time;
        public boolean read;

        Mail(int id, String from, String text) {
            this.id = id;
            this.from = from;
            this.text = text;
            this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        }
    }

    /** A forum line: 0 plain text, 1 category (its posts: topiclist), 2 list (dpjavatop), 3 link (url). */
    public static final class Item {
        public final int id, type;
        public final String name, url;

        public Item(int id, String name, int type, String url) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.url = url;
        }
    }

    /** A ranking board (1294) and the number it ranks players by (1286). */
    static final class Board {
        final int id;
        final String name;
        final ToIntFunction<Account> value;

        Board(int id, String name, ToIntFunction<Account> value) {
            this.id = id;
            this.name = name;
            this.value = value;
        }
    }

    private World world;
    private HallArea hall;
    private final Map<Account, Set<String>> friends = new HashMap<>();
    /** Friend requests waiting for an answer: "asker>target". */
    private final Set<String> asked = new LinkedHashSet<>();
    private final Map<Account, List<Mail>> mailboxes = new HashMap<>();
    private int nextMail = 1;
    /** Forum: the home page, the lists (dpjavatop) and the categories' posts ({sender, text}, newest first). */
    public final List<Item> forumHome = new ArrayList<>();
    public final Map<Integer, List<Item>> forumLists = new HashMap<>();
    public final Map<Integer, List<String[]>> forumPosts = new HashMap<>();
    final List<Board> boards = new ArrayList<>();

    @Override
    public void register(StandIn s) {
        world = s.world;
        hall = s.hall;
        s.on(GAME, 546, this::addFriend);
        s.on(GAME, 549, this::answerFriend);
        s.on(GAME, 551, this::deleteFriend);
        s.on(GAME, 554, this::friendList);
        s.on(GAME, 558, this::leaveMessage);
        s.on(GAME, 563, this::mailList);
        s.on(GAME, 556, this::openMail);
        s.on(GAME, 561, this::deleteMail);
        s.on(QUERY, 1293, this::boardList);
        s.on(QUERY, 1285, this::boardPage);
        s.onHttp("/dpjavabbs.jsp", c -> page(forumHome, c.param("pageno")));
        s.onHttp("/dpjavatop.jsp", c -> page(forumLists.get(num(c.param("id"))), c.param("pageno")));
        s.onHttp("/topiclist.jsp", c -> posts(num(c.param("categoryid")), c.param("pageno")));
        s.onHttp("/newtopic.jsp", this::newTopic);

        boards.add(new Board(1, "\u79ef\u5206\u699c", a -> a.score)); // 积分榜
        boards.add(new Board(2, "\u7b49\u7ea7\u699c", a -> a.level)); // 等级榜
        boards.add(new Board(3, "\u7ecf\u9a8c\u699c", a -> a.exp)); // 经验榜
        boards.add(new Board(4, "\u8d22\u5bcc\u699c", a -> a.coinsG)); // 财富榜
        boards.add(new Board(5, "\u7ec3\u529f\u699c", a -> a.practice.values().stream().mapToInt(v -> v[1]).sum())); // 练功榜

        forumHome.add(new Item(0, "\u6b22\u8fce\u6765\u5230\u52b2\u821e\u8bba\u575b", 0, null)); // 欢迎来到劲舞论坛
        forumHome.add(new Item(1, "\u704c\u6c34\u533a", 1, null)); // 灌水区
        forumHome.add(new Item(10, "\u516c\u544a", 2, null)); // 公告
        forumHome.add(new Item(2, "\u653b\u7565\u533a", 1, null)); // 攻略区
        forumHome.add(new Item(0, "\u5b98\u7f51", 3, "wap.example/dance")); // 官网
        forumHome.add(new Item(3, "\u4ea4\u53cb\u533a", 1, null)); // 交友区
        List<Item> notices = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            notices.add(new Item(0, "\u516c\u544a" + i + "\uff1a\u65b0\u6b4c\u4e0a\u7ebf", 0, null)); // 公告i：新歌上线
        }
        forumLists.put(10, notices);
        for (int c = 1; c <= 3; c++) {
            forumPosts.put(c, new ArrayList<>()); // 攻略区 and 交友区 open with no posts
        }
        forumPosts.get(1).add(new String[] {"\u7248\u4e3b", "\u6b22\u8fce\u53d1\u8a00"}); // 版主：欢迎发言
        for (int i = 1; i <= 5; i++) {
            forumPosts.get(1).add(0, new String[] {"dj" + i, "\u5927\u5bb6\u597d" + i}); // 大家好i
        }
    }

    // ---- friends --------------------------------------------------------------------------------

    public synchronized Set<String> friendsOf(Account a) {
        return friends.computeIfAbsent(a, k -> new LinkedHashSet<>());
    }

    /** Makes two players friends (tests prepare the World with it). */
    public void befriend(Account a, Account b) {
        friendsOf(a).add(b.nickname);
        friendsOf(b).add(a.nickname);
    }

    /** 546: [16] nick 16, [32] note 64 -> push 548 (96 B: [16] asker, [32] note) to that player; the answer brings 547. */
    Reply addFriend(Session s, Request r) {
        Reply reply = Reply.of(GAME, 547, 20);
        Account me = s.account, other = world.account(r.str(16, 16).trim());
        if (me == null || other == me) {
            return reply.i32(16, 3);
        }
        if (other == null) {
            return reply.i32(16, 2); // 该用户不存在或者用户不在线
        }
        if (friendsOf(me).contains(other.nickname)) {
            return reply.i32(16, 0);
        }
        synchronized (this) {
            asked.add(me.nickname + ">" + other.nickname);
        }
        if (!world.push(other.nickname, Reply.of(GAME, 548, 96).str(16, 16, me.nickname).str(32, 64, r.str(32, 64)))) {
            synchronized (this) {
                asked.remove(me.nickname + ">" + other.nickname);
            }
            return reply.i32(16, 4); // 该用户不在线
        }
        return null;
    }

    /** 549 (FriendAnswer): [16] asker 16, [32] 0 accept / 1 refuse -> 547 to the asker: 0 added, 1 refused. */
    Reply answerFriend(Session s, Request r) {
        Account me = s.account, asker = world.account(r.str(16, 16));
        if (me == null || asker == null) {
            return null;
        }
        synchronized (this) {
            if (!asked.remove(asker.nickname + ">" + me.nickname)) {
                return null;
            }
        }
        boolean yes = r.i32(32) == 0;
        if (yes) {
            friendsOf(me).add(asker.nickname);
            friendsOf(asker).add(me.nickname);
        }
        world.push(asker.nickname, Reply.of(GAME, 547, 20).i32(16, yes ? 0 : 1));
        return null;
    }

    /** 551: [16] name 16 -> 552 (28 B): [16] 0 deleted, 1 not a friend. */
    Reply deleteFriend(Session s, Request r) {
        boolean ok = s.account != null && friendsOf(s.account).remove(r.str(16, 16));
        return Reply.of(GAME, 552, 28).i32(16, ok ? 0 : 1);
    }

    /** 554: [16] page -> 555 (428 B): 40 B from 16 {name 16, user id, state 0 free / 3 offline, title 12, gender}, [416] page, [420] pages, [424] n. */
    Reply friendList(Session s, Request r) {
        Reply reply = Reply.of(GAME, 555, 428);
        List<Account> list = new ArrayList<>();
        if (s.account != null) {
            for (String n : new ArrayList<>(friendsOf(s.account))) {
                Account a = world.account(n);
                if (a != null) {
                    list.add(a);
                }
            }
        }
        int[] p = paging(list.size(), ROWS, r.i32(16));
        for (int i = 0; i < p[2]; i++) {
            Account a = list.get(p[3] + i);
            int o = 16 + 40 * i;
            reply.str(o, 16, a.nickname).i32(o + 16, a.userId).i32(o + 20, status(a))
                    .str(o + 24, 12, title(a)).i32(o + 36, a.gender);
        }
        return reply.i32(416, p[0]).i32(420, p[1]).i32(424, p[2]);
    }

    /** 称号: as the hall's player list shows it. */
    static String title(Account a) {
        return HallArea.title(a);
    }

    /** 0 空闲, 1 等待 (in a room), 2 游戏中 (as the hall counts them), 3 离线. */
    int status(Account a) {
        Session s = world.sessionOf(a.nickname);
        return s == null ? 3 : hall.status(s);
    }

    /** {page, pages, rows on it, first index}: the page asked for, kept within 1..pages (an empty list has 1 page). */
    static int[] paging(int total, int size, int asked) {
        int pages = Math.max(1, (total + size - 1) / size);
        int page = Math.max(1, Math.min(asked, pages));
        int first = (page - 1) * size;
        return new int[] {page, pages, Math.min(size, total - first), first};
    }

    // ---- messages and mailbox -------------------------------------------------------------------

    public synchronized List<Mail> mailbox(Account a) {
        return mailboxes.computeIfAbsent(a, k -> new ArrayList<>());
    }

    /** 558: [24] text 64, [88] to 16, [104] from 16 -> 559 (60 B): [24] 0 left, 1 no such user, 2 failed; push 560 (36 B: [20] sender) to the recipient. */
    Reply leaveMessage(Session s, Request r) {
        Reply reply = Reply.of(GAME, 559, 60);
        Account to = world.account(r.str(88, 16).trim());
        String text = r.str(24, 64).trim();
        if (to == null) {
            return reply.i32(24, 1);
        }
        if (s.account == null || text.isEmpty()) {
            return reply.i32(24, 2);
        }
        synchronized (this) {
            mailbox(to).add(0, new Mail(nextMail++, s.account.nickname, text));
        }
        world.push(to.nickname, Reply.of(GAME, 560, 36).str(20, 16, s.account.nickname));
        return reply.i32(24, 0);
    }

    /** 563: [24] my name 16, [40] page -> 564 (600 B): [24] 1 = empty, 56 B from 28 {title 16, text 32, mail id, read}, [588] page, [592] pages, [596] n. */
    synchronized Reply mailList(Session s, Request r) {
        Reply reply = Reply.of(GAME, 564, 600);
        List<Mail> box = s.account != null ? mailbox(s.account) : new ArrayList<>();
        if (box.isEmpty()) {
            return reply.i32(24, 1);
        }
        int[] p = paging(box.size(), ROWS, r.i32(40));
        for (int i = 0; i < p[2]; i++) {
            Mail m = box.get(p[3] + i);
            int o = 28 + 56 * i;
            reply.str(o, 16, m.from).str(o + 16, 32, m.text).i32(o + 48, m.id).i32(o + 52, m.read ? 1 : 0);
        }
        return reply.i32(588, p[0]).i32(592, p[1]).i32(596, p[2]);
    }

    synchronized Mail mail(Account a, int id) {
        for (Mail m : mailbox(a)) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** 556: [24] mail id -> 557 (160 B): [24] 0 ok / 1 no such mail, [28] text 64, [92] sender 16, [108] time 48. */
    Reply openMail(Session s, Request r) {
        Reply reply = Reply.of(GAME, 557, 160);
        Mail m = s.account != null ? mail(s.account, r.i32(24)) : null;
        if (m == null) {
            return reply.i32(24, 1);
        }
        m.read = true;
        return reply.str(28, 64, m.text).str(92, 16, m.from).str(108, 48, m.time);
    }

    /** 561: [16] 0 delete one / 1 clear all, [20] mail id -> 562 (20 B): [16] 0 done, 1 no such mail. */
    Reply deleteMail(Session s, Request r) {
        boolean ok = s.account != null;
        if (ok) {
            synchronized (this) {
                if (r.i32(16) == 1) {
                    mailbox(s.account).clear();
                } else {
                    ok = mailbox(s.account).remove(mail(s.account, r.i32(20)));
                }
            }
        }
        return Reply.of(GAME, 562, 20).i32(16, ok ? 0 : 1);
    }

    // ---- ranking (group 6) ----------------------------------------------------------------------

    /** 1293: [16] page -> 1294 (228 B): 20 B from 16 {board id, name 16}, [216] page, [220] pages, [224] n. */
    Reply boardList(Session s, Request r) {
        Reply reply = Reply.of(QUERY, 1294, 228);
        int[] p = paging(boards.size(), BOARDS, r.i32(16));
        for (int i = 0; i < p[2]; i++) {
            Board b = boards.get(p[3] + i);
            reply.i32(16 + 20 * i, b.id).str(20 + 20 * i, 16, b.name);
        }
        return reply.i32(216, p[0]).i32(220, p[1]).i32(224, p[2]);
    }

    /** 1285: [16] my name 16, [32] page, [36] board -> 1286 (392 B): [16] 0 ok / 1 no such board, 36 B from 20 {rank, name 16, title 12, value}, [380] page, [384] pages, [388] n. */
    Reply boardPage(Session s, Request r) {
        Reply reply = Reply.of(QUERY, 1286, 392);
        Board b = null;
        for (Board x : boards) {
            if (x.id == r.i32(36)) {
                b = x;
            }
        }
        if (b == null) {
            return reply.i32(16, 1);
        }
        ToIntFunction<Account> v = b.value;
        List<Account> list = world.accounts();
        list.sort(Comparator.comparingInt(v).reversed().thenComparing(a -> a.nickname));
        int[] p = paging(list.size(), ROWS, r.i32(32));
        for (int i = 0; i < p[2]; i++) {
            Account a = list.get(p[3] + i);
            int o = 20 + 36 * i;
            reply.i32(o, p[3] + i + 1).str(o + 4, 16, a.nickname).str(o + 20, 12, title(a)).i32(o + 32, v.applyAsInt(a));
        }
        return reply.i32(380, p[0]).i32(384, p[1]).i32(388, p[2]);
    }

    // ---- forum (HTTP through the gateway) -------------------------------------------------------

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** dpjavabbs (pageno=N, 0 = first) and dpjavatop (id=list): <page>, <allpage>, <num>, then id, name, type (and url for type 3). */
    synchronized String page(List<Item> items, String pageNo) {
        if (items == null) {
            return null;
        }
        int[] p = paging(items.size(), FORUM_ITEMS, num(pageNo));
        StringBuilder sb = head(p);
        for (int i = 0; i < p[2]; i++) {
            Item it = items.get(p[3] + i);
            sb.append("<id>").append(it.id).append("</id><name>").append(it.name).append("</name><type>").append(it.type).append("</type>");
            if (it.type == 3) {
                sb.append("<url>").append(it.url).append("</url>");
            }
        }
        return sb.toString();
    }

    static StringBuilder head(int[] p) {
        return new StringBuilder("<page>").append(p[0]).append("</page><allpage>").append(p[1]).append("</allpage><num>")
                .append(p[2]).append("</num>");
    }

    /** topiclist (categoryid, pageno): <page>, <allpage>, <num>, then sender and msg of each post, newest first. */
    synchronized String posts(int category, String pageNo) {
        List<String[]> list = forumPosts.get(category);
        if (list == null) {
            return null;
        }
        int[] p = paging(list.size(), POSTS, num(pageNo));
        StringBuilder sb = head(p);
        for (int i = 0; i < p[2]; i++) {
            String[] post = list.get(p[3] + i);
            sb.append("<sender>").append(post[0]).append("</sender><msg>").append(post[1]).append("</msg>");
        }
        return sb.toString();
    }

    /** newtopic: username, password, categoryid, content (form-encoded; channelid and produceid follow it). */
    Object newTopic(HttpCall c) {
        Account a = world.account(c.param("username"));
        String text = c.param("content").trim();
        synchronized (this) {
            List<String[]> list = forumPosts.get(num(c.param("categoryid")));
            if (a == null || !a.password.equals(c.param("password")) || list == null || text.isEmpty()) {
                return "<state>1</state>";
            }
            list.add(0, new String[] {a.nickname, text});
        }
        return "<state>0</state>";
    }
}
