package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in state shared by the PHP app server and the game RPC stand-ins: accounts, login tokens,
 * SMS codes and the social chat messages, in memory only (lost when the JVM ends).
 * Nobody is ever VIP and nobody owns coins or gifts: nothing here is ever paid.
 */
final class Accounts {

    static final class User {
        final int id;
        String token = "";
        String nick;
        int sex = 0;
        int age = 18;
        int birthday = 0;
        String city = "";
        String description = "";
        String tag = "";
        String hobby = "";
        String headshow = FileStore.DEFAULT_AVATAR;
        String voiceRef = "";
        int voiceLength = 0;
        String mobile = "0";
        String qq = "0";
        String wechat = "0";
        boolean guest;
        /** end of a paid jokes pass (epoch seconds); nothing here pays, so only a test sets it */
        long jokesExpiry;
        /** made for a call without token or openid: kept out of the user lists */
        boolean hidden;
        final Set<Integer> follows = new LinkedHashSet<>();
        final List<String> photos = new ArrayList<>();
        /** system messages to this user ({time, title, content}): follows, photo and voice reviews */
        final List<Object> sysMsgs = new ArrayList<>();
        /** gifts received from other users that can be exchanged: gift id -> count */
        final Map<Integer, Integer> received = new LinkedHashMap<>();
        /** prizes this user exchanged gifts for */
        final List<Object> exchanges = new ArrayList<>();

        void sysMsg(String title, String content) {
            sysMsgs.add(Json.obj("time", now(), "title", title, "content", content));
        }

        User(int id) {
            this.id = id;
            this.nick = "user" + id;
        }

        /** The user record the social lists and profiles read. */
        Map<String, Object> record() {
            return Json.obj("userid", id, "id", id, "nick", nick, "sex", sex, "age", age,
                    "birthday", birthday, "city", city, "description", description, "tag", tag,
                    "hobby", hobby, "headshow", headshow, "isvip", 0, "vipfee", 0, "fee", 0,
                    "charm", 0, "constellation", 0, "receivegiftcount", 0, "totalgift", 0,
                    "voice_ref", voiceRef, "voice_length", voiceLength, "voice_status", 1,
                    "voicedesc", voiceRef, "status", 0, "lastupdate", now());
        }
    }

    static final class Msg {
        final int id;
        final int from;
        final int to;
        final int type;
        final String content;
        final String ref;
        final long createtime = now();

        Msg(int id, int from, int to, int type, String content, String ref) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.type = type;
            this.content = content;
            this.ref = ref;
        }
    }

    private static final Map<Integer, User> users = new LinkedHashMap<>();
    private static final Map<String, User> byToken = new HashMap<>();
    private static final Map<String, User> byOpenid = new HashMap<>();
    /** "mobile:138...", "qq:openid", "wechat:code" -> user */
    private static final Map<String, User> byLogin = new HashMap<>();
    /** mobile -> last SMS code sent */
    private static final Map<String, String> smsCodes = new HashMap<>();
    static final List<Msg> messages = new ArrayList<>();
    private static int nextId = 10001;
    private static int nextToken = 1;
    private static int nextMsg = 1;

    static {
        // a small plain set of other users, so lists and chats have someone to show
        newUser().sex = 1;
        newUser().sex = 0;
    }

    private Accounts() { }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static synchronized User newUser() {
        User u = new User(nextId++);
        users.put(u.id, u);
        return u;
    }

    static synchronized User byId(int id) {
        return users.get(id);
    }

    static synchronized List<User> all() {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.hidden) l.add(u);
        }
        return l;
    }

    /** The user of a login token; null for an unknown token. */
    static synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** The user of a device openid (old generation), made on first sight. */
    static synchronized User byOpenid(String openid) {
        String key = openid == null ? "" : openid;
        User u = byOpenid.get(key);
        if (u == null) {
            u = newUser();
            u.hidden = key.isEmpty();
            byOpenid.put(key, u);
        }
        return u;
    }

    /**
     * Who a PHP call is for: its token's user when the token is known (the call's openid, the
     * device's, is then bound to that user, as after a login on that device), else its openid's user.
     */
    static synchronized User caller(String token, String openid) {
        User u = byToken(token);
        if (u != null) {
            if (openid != null && !openid.isEmpty()) byOpenid.put(openid, u);
            return u;
        }
        return byOpenid(openid);
    }

    /** Gives the user a fresh token; guest tokens start with "guest", as LoginTokenStore reads. */
    static synchronized String issueToken(User u) {
        u.token = (u.guest ? "guest_" : "user_") + u.id + "_" + (nextToken++);
        byToken.put(u.token, u);
        return u.token;
    }

    /** The user signed in by key ("mobile:..", "qq:.."), or null if none yet. */
    static synchronized User byLogin(String key) {
        return byLogin.get(key);
    }

    static synchronized void link(String key, User u) {
        byLogin.put(key, u);
    }

    static synchronized void unlink(String key) {
        byLogin.remove(key);
    }

    /** Issues a 6-digit SMS code for the mobile (the SMS itself is not sent anywhere). */
    static synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + (Math.abs((mobile + now()).hashCode()) % 900000));
        smsCodes.put(mobile, code);
        return code;
    }

    static synchronized String code(String mobile) {
        return smsCodes.get(mobile);
    }

    static synchronized boolean checkCode(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    static synchronized Msg addMessage(int from, int to, int type, String content, String ref) {
        Msg m = new Msg(nextMsg++, from, to, type, content, ref);
        messages.add(m);
        return m;
    }

    /** Messages between a and b, oldest first. */
    static synchronized List<Msg> chat(int a, int b) {
        List<Msg> l = new ArrayList<>();
        for (Msg m : messages) {
            if ((m.from == a && m.to == b) || (m.from == b && m.to == a)) l.add(m);
        }
        return l;
    }

    /** The last message of each conversation of user u, newest conversation first. */
    static synchronized List<Msg> conversations(int u) {
        Map<Integer, Msg> last = new LinkedHashMap<>();
        for (Msg m : messages) {
            if (m.from == u) last.put(m.to, m);
            else if (m.to == u) last.put(m.from, m);
        }
        List<Msg> l = new ArrayList<>(last.values());
        java.util.Collections.reverse(l);
        return l;
    }

    static synchronized void deleteChat(int a, int b) {
        messages.removeIf(m -> (m.from == a && m.to == b) || (m.from == b && m.to == a));
    }
}
