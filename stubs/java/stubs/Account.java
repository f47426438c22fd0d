// Stand-in for the game's servers (login server, game server, WAP gateway): one player account held in memory.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Account {
    /** Number handed to the client as its user id (38/70 hand-over, sent back in 513). */
    public final int userId;
    public String nickname, password;
    /** 0 = female (美女), 1 = male (帅哥), as the client codes it. */
    public int gender;
    public String phone = "";
    /** Made up by quick start (75): the game server answers 514 with 4 until it is renamed (657). */
    public boolean temporary;
    /** Partner (久游) account id this game account is bound to (77), or null. */
    public String partner;
    /** false until the profile form (616) was sent once; 514 answers 2 for a partner account without one. */
    public boolean profileDone = true;
    public int coinsG = 1000, coinsM = 100, level = 1, exp, score;
    /** Offline practice results uploaded with 679: task id -> {count, best score}. */
    public final Map<Integer, int[]> practice = new TreeMap<>();
    /** GM level (0 = none; g4 789/793 need one) and muted by a GM (HallArea). */
    public int gm;
    public boolean muted;
    /** Owned props (item id -> count), downloaded songs and the look set (0 = none) (ShopArea). */
    public final Map<Integer, Integer> props = new TreeMap<>();
    public final List<Integer> songs = new ArrayList<>();
    public int look;

    Account(int userId, String nickname, String password, int gender) {
        this.userId = userId;
        this.nickname = nickname;
        this.password = password;
        this.gender = gender;
    }

    @Override
    public String toString() {
        return nickname + "#" + userId;
    }
}
