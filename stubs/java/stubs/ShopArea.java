// Stand-in for the game server's My Show and music hall: shop list/buy/gift (643/645/647), props list/use (655/653),
// appearance (g6 1291), the song list (539), song download link (g6 1287) and its HTTP file, "download done" (621),
// current song (g6 1283), the practice tasks (671 -> 672) and the SMS recharge order (686 -> 687; SMS report 610 -> 611, always unpaid).
// Coins are Account.coinsG / coinsM; owned props, songs and the look are Account.props / songs / look.
package stubs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class ShopArea implements Area {
    static final int GAME = 3, QUERY = 6;
    /** Most pieces of one item a player may own (646 code 4 / 648 code 3). */
    public static final int LIMIT = 5;
    /** Number and text of the recharge SMS the 687 order names. */
    public static final String SMS_NUMBER = "1066000001", SMS_TEXT = "DPCZ,";
    /** reqId the order asks the client to tag its SMS with (comes back in -21/-22 and in 610). */
    public static final int SMS_EVENT = 170;
    public static final String SONG_HOST = "music.example";

    /** A shop item. use: 0 plain, 1 needs a text (loudspeaker), 3 card (id 4 gender card, others rename card). */
    public record Item(int id, String label, String name, int g, int m, int level, int days, int category, int use, int gender) {
        boolean unique() {
            return days > 0;
        }
    }

    public record Song(int id, String name, int difficulty, int g, int m, int popularity, int date, String pinyin) {
    }

    public final List<Item> items = new ArrayList<>(List.of(
            new Item(1, "小喇叭", "小喇叭：全服广播一句话", 50, 0, 1, 0, 2, 1, -1),
            new Item(4, "变性卡", "变性卡：改变性别", 200, 0, 1, 0, 2, 3, -1),
            new Item(5, "改名卡", "改名卡：修改昵称", 200, 0, 1, 0, 2, 3, -1),
            new Item(6, "经验卡", "经验卡：经验值加100", 0, 20, 1, 0, 2, 0, -1),
            new Item(11, "时尚T恤", "时尚T恤", 300, 0, 1, 30, 1, 0, -1),
            new Item(12, "钻石皇冠", "钻石皇冠", 5000, 0, 1, 30, 1, 0, -1),
            new Item(13, "天使翅膀", "天使翅膀", 500, 0, 5, 30, 1, 0, -1),
            new Item(14, "水晶舞鞋", "水晶舞鞋", 0, 200, 1, 30, 1, 0, -1),
            new Item(15, "蓬蓬裙", "蓬蓬裙", 100, 0, 1, 30, 1, 0, 0)));

    /** A practice task: kind 0 over points / 1 exactly points / 2 none / 5 all COOL / 6 over points HIT; mode 0 free / 1 sync; level the client's 难度 (its tempo); time 1/100 s. */
    public record Task(String title, int kind, int points, int gold, int mode, int keys, int level, int songId, String song, int time, int scene) {
    }

    /** The practice tasks (ids from 1), the last ones on songs only the music hall has. */
    public final List<Task> tasks = new ArrayList<>(List.of(
            new Task("新手过关", 0, 1000, 110, 0, 4, 100, 1028, "手舞梦世界", 3000, 1),
            new Task("定点打分", 1, 1000, 120, 1, 4, 120, 2030, "劲舞派对夜", 6000, 0),
            new Task("挑战完美", 5, 0, 150, 1, 8, 150, 1028, "手舞梦世界", 9000, 1),
            new Task("连击达人", 6, 20, 130, 0, 4, 120, 2030, "劲舞派对夜", 6000, 2),
            new Task("青春舞曲", 0, 500, 100, 0, 4, 100, 1031, "青春舞曲", 3000, 1),
            new Task("月亮之上", 2, 0, 100, 0, 4, 110, 1032, "月亮之上", 3000, 3)));
    public final List<Song> songs = new ArrayList<>();
    /** Recharge orders issued by 686, as {userId, currency, orderCode, paid 0/1}; nothing ever marks one paid. */
    public final List<int[]> orders = new ArrayList<>();
    /** Songs fetched over HTTP (song ids), in order. */
    public final List<Integer> fetched = new ArrayList<>();
    private World world;
    private HallArea hall;

    public ShopArea() {
        String[][] names = {{"青春舞曲", "qcwq"}, {"月亮之上", "ylzs"}, {"老鼠爱大米", "lsadm"}, {"冲动的惩罚", "cddcf"},
                {"不得不爱", "bdba"}, {"江南", "jn"}, {"七里香", "qlx"}, {"吉祥三宝", "jxsb"}, {"爱情买卖", "aqmm"},
                {"最炫民族风", "zxmzf"}, {"两只蝴蝶", "lzhd"}, {"童话", "th"}};
        for (int i = 0; i < names.length; i++) {
            int g = i == 3 ? 5000 : i % 4 == 2 ? 0 : 100 + 10 * i;
            songs.add(new Song(1031 + i, names[i][0], 100 + 10 * (i % 5), g, i % 4 == 2 ? 5 : 0, (i * 7) % 12, 20070100 + i, names[i][1]));
        }
    }

    @Override
    public void register(StandIn s) {
        world = s.world;
        hall = s.hall;
        s.on(GAME, 643, this::shopList);
        s.on(GAME, 645, this::buy);
        s.on(GAME, 647, this::gift);
        s.on(GAME, 655, this::props);
        s.on(GAME, 653, this::use);
        s.on(QUERY, 1291, this::look);
        s.on(GAME, 539, this::songList);
        s.on(QUERY, 1287, this::download);
        s.on(GAME, 621, (ss, r) -> null); // download done: the file was charged at 1287
        s.on(QUERY, 1283, this::currentSong);
        s.on(GAME, 671, this::tasks);
        s.on(GAME, 686, this::charge);
        s.on(GAME, 610, this::smsReport);
        s.onHttp(".mid", this::songFile); // /songs/<id>.mid
    }

    public Item item(int id) {
        for (Item it : items) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    /** Page (from 1) of 116-B item records from 20, [1180] count, [1184] page, [1188] pages: the 644 and 656 layout (1192 B). */
    static Reply itemPage(int opcode, List<Item> list, Map<Integer, Integer> counts, int page) {
        Reply r = Reply.of(GAME, opcode, 1192);
        int[] p = CafeArea.paging(list.size(), 10, page);
        for (int i = 0; i < p[2]; i++) {
            Item it = list.get(p[3] + i);
            int o = 20 + 116 * i;
            String name = counts != null ? it.name + " x" + counts.get(it.id) : it.name;
            r.i32(o, it.id).str(o + 4, 16, it.label).str(o + 20, 64, name).i32(o + 84, it.g).i32(o + 88, it.m)
                    .str(o + 92, 16, "" + it.level).i32(o + 108, counts != null ? it.use : it.level).i32(o + 112, it.days);
        }
        return r.i32(1180, p[2]).i32(1184, p[0]).i32(1188, p[1]);
    }

    /** 643: [16] page (the client leaves 0: page 1), [24] category (0 all), [28] player 32, [60] sort (0 newest, 1 G price, 2 level) -> 644. */
    Reply shopList(Session s, Request r) {
        int category = r.i32(24), sort = r.i32(60);
        List<Item> list = new ArrayList<>();
        for (Item it : items) {
            if (category == 0 || it.category == category) {
                list.add(it);
            }
        }
        list.sort(sort == 0 ? Comparator.comparingInt((Item it) -> -it.id)
                : sort == 2 ? Comparator.comparingInt((Item it) -> it.level) : Comparator.comparingInt((Item it) -> it.g * 100 + it.m));
        if (list.isEmpty()) {
            return Reply.of(GAME, 644, 1192).i32(16, 1).i32(1180, 1); // the decoder rejects 0 items
        }
        return itemPage(644, list, null, r.i32(16));
    }

    /** Common checks of buy and gift: 0 ok, else the 646 code (1 fail, 2 G, 3 M, 4 limit, 5 level, 6 owned). */
    int check(Account payer, Account owner, Item it) {
        if (it == null) {
            return 1;
        }
        int have = owner.props.getOrDefault(it.id, 0);
        if (it.unique() && have > 0) {
            return 6;
        }
        if (have >= LIMIT) {
            return 4;
        }
        if (payer.coinsG < it.g) {
            return 2;
        }
        if (payer.coinsM < it.m) {
            return 3;
        }
        if (owner.level < it.level) {
            return 5;
        }
        return 0;
    }

    void deliver(Account payer, Account owner, Item it) {
        payer.coinsG -= it.g;
        payer.coinsM -= it.m;
        owner.props.merge(it.id, 1, Integer::sum);
    }

    /** 645: [16] item -> 646 (20): 0 ok, 1 fail, 2 not enough G, 3 not enough M, 4 limit, 5 level too low, 6 owned. */
    Reply buy(Session s, Request r) {
        Reply reply = Reply.of(GAME, 646, 20);
        if (s.account == null) {
            return reply.i32(16, 1);
        }
        Item it = item(r.i32(16));
        int code = check(s.account, s.account, it);
        if (code == 0) {
            deliver(s.account, s.account, it);
        }
        return reply.i32(16, code);
    }

    /** 647: [16] item, [20] to 16 -> 648 (20): 0 ok, 1 fail, 2 not logged in, 3 target full, 4 G, 5 M, 6 target owns it. */
    Reply gift(Session s, Request r) {
        Reply reply = Reply.of(GAME, 648, 20);
        if (s.account == null) {
            return reply.i32(16, 2);
        }
        Account to = world.account(r.str(20, 16).trim());
        Item it = item(r.i32(16));
        if (to == null || to == s.account) {
            return reply.i32(16, 1);
        }
        int code = check(s.account, to, it);
        if (code == 5) {
            code = 0; // a gift may wait for the receiver's level
        }
        if (code == 0) {
            deliver(s.account, to, it);
        }
        return reply.i32(16, new int[] {0, 1, 4, 5, 3, 0, 6}[code]);
    }

    /** 655: [16] page -> 656 (1192): the player's props, "level" int = use type; count may be 0. */
    Reply props(Session s, Request r) {
        if (s.account == null) {
            return Reply.of(GAME, 656, 1192).i32(16, 1);
        }
        Map<Integer, Integer> own = s.account.props;
        List<Item> list = new ArrayList<>();
        for (Integer id : own.keySet()) {
            if (own.get(id) > 0 && item(id) != null) {
                list.add(item(id));
            }
        }
        return itemPage(656, list, own, r.i32(16));
    }

    /** 653: [16] item, [20] text 48 -> 654 (84): [16] 0 ok / 1 fail / 2 none, [20] message 64. */
    Reply use(Session s, Request r) {
        Reply reply = Reply.of(GAME, 654, 84);
        Account a = s.account;
        Item it = item(r.i32(16));
        if (a == null || it == null) {
            return reply.i32(16, 1);
        }
        Map<Integer, Integer> own = a.props;
        if (own.getOrDefault(it.id, 0) <= 0) {
            return reply.i32(16, 2);
        }
        String text = r.str(20, 48).trim();
        if (it.use == 1) {
            if (text.isEmpty()) {
                return reply.i32(16, 1);
            }
            // 607 broadcast (384 B): one line {kind 1 = 小喇叭, text 48, sender 16, color} from 16, [376] code 0, [380] n
            Reply line = Reply.of(GAME, 607, 384).i32(16, 1).str(20, 48, text).str(68, 16, a.nickname).i32(84, 0xFFFF00).i32(380, 1);
            world.pushAll(x -> true, line);
        }
        if (!it.unique()) {
            own.merge(it.id, -1, Integer::sum);
            own.remove(it.id, 0);
        }
        if (it.id == 6) {
            a.exp += 100;
            return reply.i32(16, 0).str(20, 64, "经验值增加100点");
        }
        if (it.unique()) {
            a.look = it.id;
        }
        return reply.i32(16, 0);
    }

    /** g6 1291: [16] item -> g6 1292 (20): 0 ok, 1 already set, 2 fail (not owned, or no term: not a look), 3 level too low, 4 wrong gender. */
    Reply look(Session s, Request r) {
        Reply reply = Reply.of(QUERY, 1292, 20);
        Account a = s.account;
        Item it = item(r.i32(16));
        if (a == null || it == null || !it.unique() || a.props.getOrDefault(it.id, 0) <= 0) {
            return reply.i32(16, 2);
        }
        if (a.look == it.id) {
            return reply.i32(16, 1);
        }
        if (a.level < it.level) {
            return reply.i32(16, 3);
        }
        if (it.gender >= 0 && it.gender != a.gender) {
            return reply.i32(16, 4);
        }
        a.look = it.id;
        return reply.i32(16, 0);
    }

    public Song song(int id) {
        for (Song so : songs) {
            if (so.id == id) {
                return so;
            }
        }
        return null;
    }

    /** 539: [24] sort (0 人气, 1 日期, 2 拼音, 3 keyword, 4 G, 5 M, 6 size), [28] keyword 32, [60] page -> 540 (680). */
    Reply songList(Session s, Request r) {
        int sort = r.i32(24), page = Math.max(1, r.i32(60));
        String keyword = r.str(28, 32).trim();
        List<Song> list = new ArrayList<>();
        for (Song so : songs) {
            if (sort != 3 || so.name.contains(keyword)) {
                list.add(so);
            }
        }
        Comparator<Song> order = switch (sort) {
            case 0 -> Comparator.comparingInt((Song so) -> -so.popularity);
            case 2 -> Comparator.comparing((Song so) -> so.pinyin);
            case 4 -> Comparator.comparingInt((Song so) -> so.g);
            case 5 -> Comparator.comparingInt((Song so) -> -so.m);
            case 6 -> Comparator.comparingInt((Song so) -> ShopMidi.song(so.id, so.difficulty).length);
            default -> Comparator.comparingInt((Song so) -> -so.date);
        };
        list.sort(order);
        Reply reply = Reply.of(GAME, 540, 680);
        int pages = Math.max(1, (list.size() + 9) / 10);
        page = Math.min(page, pages);
        int n = Math.max(0, Math.min(10, list.size() - (page - 1) * 10));
        for (int i = 0; i < n; i++) {
            Song so = list.get((page - 1) * 10 + i);
            int o = 28 + 64 * i;
            reply.i32(o, so.id).str(o + 4, 32, so.name).str(o + 36, 16, "s" + so.id).i32(o + 52, so.difficulty).i32(o + 56, so.g).i32(o + 60, so.m);
        }
        return reply.i32(24, 0).i32(668, n).i32(672, page).i32(676, pages);
    }

    /**
     * g6 1287: [16] song id -> g6 1288 (228): [16] 0 ok / 2 error / 3 not enough G / 4 not enough M, [20] song id,
     * [24] level, [28] delay (the file's length), [32] file size, [36] name 32, [68] host 32, [100] path 128. The song is paid here.
     */
    Reply download(Session s, Request r) {
        Reply reply = Reply.of(QUERY, 1288, 228);
        Account a = s.account;
        Song so = song(r.i32(16));
        if (a == null || so == null) {
            return reply.i32(16, 2);
        }
        if (!a.songs.contains(so.id)) {
            if (a.coinsG < so.g) {
                return reply.i32(16, 3);
            }
            if (a.coinsM < so.m) {
                return reply.i32(16, 4);
            }
            a.coinsG -= so.g;
            a.coinsM -= so.m;
            a.songs.add(so.id);
        }
        int size = ShopMidi.song(so.id, so.difficulty).length;
        return reply.i32(16, 0).i32(20, so.id).i32(24, so.difficulty).i32(28, ShopMidi.length(so.difficulty)).i32(32, size).str(36, 32, so.name)
                .str(68, 32, SONG_HOST).str(100, 128, "/songs/" + so.id + ".mp3"); // the client fetches .mid instead
    }

    /** GET /songs/<id>.mid through the gateway -> the MIDI file; anything else -> 404. */
    Object songFile(HttpCall c) {
        String p = c.path.substring(c.path.lastIndexOf('/') + 1);
        if (!p.endsWith(".mid")) {
            return null;
        }
        Song so;
        try {
            so = song(Integer.parseInt(p.substring(0, p.length() - 4)));
        } catch (NumberFormatException e) {
            return null;
        }
        if (so == null) {
            return null;
        }
        fetched.add(so.id);
        return ShopMidi.song(so.id, so.difficulty);
    }

    /** g6 1283: [16] song id -> g6 1284 (20): 0 set, 2 fail (song unknown). */
    Reply currentSong(Session s, Request r) {
        Reply reply = Reply.of(QUERY, 1284, 20);
        int id = r.i32(16);
        Song song = song(id);
        if (s.account == null || (song == null && HallArea.song(id) == null)) {
            return reply.i32(16, 2);
        }
        hall.roomSong(s, id, song != null ? song.name() : null, song != null ? song.difficulty() : 0);
        return reply.i32(16, 0);
    }

    /**
     * 671: [16] page -> 672 (688): up to 5 tasks of 132 B from 16 {id, title 16, kind, points, gold G, mode, keys, level,
     * 0, song id, song 32, time, fee 8, text 32, scene}, [676] page, [680] pages, [684] tasks on this page.
     */
    Reply tasks(Session s, Request r) {
        int[] p = CafeArea.paging(tasks.size(), 5, r.i32(16));
        Reply reply = Reply.of(GAME, 672, 688);
        for (int i = 0; i < p[2]; i++) {
            Task t = tasks.get(p[3] + i);
            int o = 16 + 132 * i;
            reply.i32(o, p[3] + i + 1).str(o + 4, 16, t.title).i32(o + 20, t.kind).i32(o + 24, t.points).i32(o + 28, t.gold)
                    .i32(o + 32, t.mode).i32(o + 36, t.keys).i32(o + 40, t.level).i32(o + 48, t.songId).str(o + 52, 32, t.song)
                    .i32(o + 84, t.time).str(o + 88, 8, "1").i32(o + 128, t.scene);
        }
        return reply.i32(676, p[0]).i32(680, p[1]).i32(684, p[2]);
    }

    /**
     * 686: three ints, [24] currency (2 G, 1 M) -> 687 (516): [16] 0, [20] message 256, [276] number 32, [308] text 128,
     * [436] 2nd number 32, [472] 2nd text 32, [504] pay type 1, [508] SMS reqId, [512] order code. The order stays unpaid.
     */
    Reply charge(Session s, Request r) {
        Reply reply = Reply.of(GAME, 687, 516);
        if (s.account == null) {
            return reply.i32(16, 1);
        }
        int currency = r.i32(24) == 1 ? 1 : 2;
        int code;
        synchronized (orders) {
            code = 5001 + orders.size();
            orders.add(new int[] {s.account.userId, currency, code, 0});
        }
        String what = currency == 1 ? "50M币" : "500G币";
        return reply.i32(16, 0).str(20, 256, "您将通过短信充值" + what + "（2元），正在发送短信……").str(276, 32, SMS_NUMBER)
                .str(308, 128, SMS_TEXT + currency + ",").i32(504, 1).i32(508, SMS_EVENT).i32(512, code);
    }

    /** 610: [16] reqId, [20] nick 16 -> 611 (28): [16] 1 = not paid. The stand-in never sees an SMS, so nothing is credited. */
    Reply smsReport(Session s, Request r) {
        return Reply.of(GAME, 611, 28).i32(16, 1).i32(20, 0).i32(24, 0);
    }
}
