// Stand-in for the game's servers (login server, game server, WAP gateway): everything the servers hold, in memory.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class World {
    /** Client build number the servers accept (the client sends 130 in 71/73/75/77 and 513). */
    public static final int CLIENT_VERSION = 130;

    /** One game server of the 79/80 list; all are served by the stand-in's game listener. */
    public static final class GameServer {
        public final int id;
        public final String name;
        public final int capacity;

        GameServer(int id, String name, int capacity) {
            this.id = id;
            this.name = name;
            this.capacity = capacity;
        }
    }

    /** Partner (久游) site account, checked by HTTP login.do. */
    public static final class Partner {
        public final String username;
        public String password, nickname;
        public int gender;
        /** Set by a successful login.do; 77 binds only a verified partner id. */
        public volatile boolean verified;

        Partner(String username, String password, String nickname, int gender) {
            this.username = username;
            this.password = password;
            this.nickname = nickname;
            this.gender = gender;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Partner> partners = new LinkedHashMap<>();
    public final List<GameServer> servers = new ArrayList<>();
    /** Hand-overs issued by 38/70 and not yet used by a 513: user id -> game server id. */
    final Map<Integer, Integer> handovers = new HashMap<>();
    final List<Session> sessions = new ArrayList<>();
    private int nextUserId = 10001;

    World() {
        servers.add(new GameServer(1, "\u52b2\u821e\u4e00\u533a", 100)); // 劲舞一区
        servers.add(new GameServer(2, "\u52b2\u821e\u4e8c\u533a", 3)); // 劲舞二区
        servers.add(new GameServer(3, "\u52b2\u821e\u4e09\u533a", 1)); // 劲舞三区
    }

    public synchronized Account account(String nickname) {
        return nickname == null ? null : accounts.get(nickname);
    }

    public synchronized Account accountById(int userId) {
        for (Account a : accounts.values()) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** New account; null when the nickname is taken. */
    public synchronized Account create(String nickname, String password, int gender) {
        if (accounts.containsKey(nickname)) {
            return null;
        }
        Account a = new Account(nextUserId++, nickname, password, gender);
        accounts.put(nickname, a);
        return a;
    }

    /** Renames an account; false when the new nickname belongs to another account. */
    public synchronized boolean rename(Account a, String nickname) {
        if (a.nickname.equals(nickname)) {
            return true;
        }
        if (accounts.containsKey(nickname)) {
            return false;
        }
        accounts.remove(a.nickname);
        a.nickname = nickname;
        accounts.put(nickname, a);
        return true;
    }

    /** Sessions logged in to the game server (513 accepted), oldest first. */
    public synchronized List<Session> online() {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.account != null && s.serverId > 0) {
                list.add(s);
            }
        }
        return list;
    }

    public synchronized Session sessionOf(String nickname) {
        for (Session s : online()) {
            if (s.account.nickname.equals(nickname)) {
                return s;
            }
        }
        return null;
    }

    /** Players on game server id (its load). */
    public synchronized int load(int serverId) {
        int n = 0;
        for (Session s : online()) {
            if (s.serverId == serverId) {
                n++;
            }
        }
        return n;
    }

    /** 0 正常, 1 繁重 (from 70% of the capacity), 2 已满. */
    public synchronized int state(GameServer g) {
        int n = load(g.id);
        return n >= g.capacity ? 2 : n * 10 >= g.capacity * 7 ? 1 : 0;
    }

    /** Sends a reply to the game-server session of that player; false when not online. */
    public boolean push(String nickname, Reply r) {
        Session s = sessionOf(nickname);
        if (s == null) {
            return false;
        }
        s.send(r);
        return true;
    }

    /** Sends a reply to every online session that matches. */
    public void pushAll(Predicate<Session> who, Reply r) {
        for (Session s : online()) {
            if (who.test(s)) {
                s.send(r);
            }
        }
    }

    synchronized void add(Session s) {
        sessions.add(s);
    }

    synchronized void remove(Session s) {
        sessions.remove(s);
    }
}
