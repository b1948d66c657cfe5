package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.User;

/**
 * Stand-in for the game JSON-RPC server (POST maid_app_game/, Retrofit GameApi / old ApiClient).
 * Request: {"jsonrpc":"2.0","id":..,"method":"ns.name","params":{"token":..,...}}.
 * Reply:   {"jsonrpc":"2.0","id":..,"result":{"code":0,"msg":"ok","data":{...}}} (BaseEntity /
 * ResultEntity); the data fields are also copied into result for the old beans that read
 * result.X directly. code 1 = refused with a message, code 2 = login expired (unknown token).
 * Nobody is VIP, nobody has coins, cards or gifts, and nothing is ever paid.
 */
final class GameRpc {

    interface Call {
        Object run(Req r, User u) throws Fail;
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Map<String, Call> calls = new HashMap<>();
    /** voice / paper bottles thrown by users: {userid, type, content, ...} */
    private static final List<Map<String, Object>> bottles = new ArrayList<>();
    /** userid -> days signed in, and the day (epoch days) of the last sign-in */
    private static final Map<Integer, int[]> signs = new HashMap<>();

    static {
        // login / account (com/garsato/ui/login, ui/account)
        calls.put("login.get_veri_code", GameRpc::getVeriCode);
        calls.put("login.send_veri_code", GameRpc::getVeriCode);
        calls.put("login.mobile_login", GameRpc::mobileLogin);
        calls.put("login.qq_login", (r, u) -> platformLogin("qq:" + r.any("openid", "openId"), r.any("nickname", "nick")));
        calls.put("login.wechat_login", (r, u) -> platformLogin("wechat:" + r.any("code", "wechat_code"), ""));
        calls.put("login.guest_login", GameRpc::guestLogin);
        calls.put("login.edit_profile", GameRpc::editProfile);
        calls.put("login.bind_info", (r, u) -> Json.obj("phone", u.mobile, "qq", u.qq, "wechat", u.wechat));
        calls.put("login.logout", (r, u) -> Json.obj());
        calls.put("login.verify_original_mobile", GameRpc::verifyOriginalMobile);
        calls.put("login.bind_mobile", GameRpc::bindMobile);
        calls.put("login.bind_qq", (r, u) -> bind(u, "qq", r.any("openid", "openId"), r.s("nickname")));
        calls.put("login.bind_wechat", (r, u) -> bind(u, "wechat", r.any("code", "wechat_code"), "wechat" + u.id));
        calls.put("login.unbind", GameRpc::unbind);
        // maid chat (com/garsato/ui/homepage, ui/maidmode)
        calls.put("public.mengmeng_greeting", (r, u) -> Json.obj("level", 1, "greeting", "你好，" + u.nick,
                "levelData", Json.obj("level", 1, "title", "初次相识")));
        calls.put("public.get_other_chat_mode", (r, u) -> Json.obj("channelid_arr", Json.arr()));
        calls.put("public.switch_chat_mode", (r, u) -> Json.obj("channelid", r.i("mode", 0)));
        calls.put("public.bubble_type", (r, u) -> Json.obj());
        calls.put("public.get_vip_info", GameRpc::vipInfo);
        calls.put("public.banned_info", (r, u) -> Json.obj("ban_day", 0, "blocktime", 0));
        calls.put("public.feedback", (r, u) -> {
            StandInServer.feedback = r.s("content");
            return Json.obj();
        });
        calls.put("public.active_activity", GameRpc::activityList);
        calls.put("public.get_sign_info", GameRpc::signInfo);
        calls.put("public.sign_in", GameRpc::signIn);
        calls.put("public.receive_sign_gift", (r, u) -> {
            throw new Fail(1, "未达到领取条件");
        });
        calls.put("public.get_other_channel", (r, u) -> Json.obj("channelid_arr", Json.arr()));
        calls.put("jokes.user_status", (r, u) -> Json.obj("expired_time", 0));
        calls.put("jokes.read_again", GameRpc::readJoke);
        calls.put("jokes.choose", GameRpc::readJoke);
        calls.put("story.choose", GameRpc::readStory);
        calls.put("story.next_step", GameRpc::readStory);
        calls.put("story.reading_history", (r, u) -> Json.obj("story_name", "", "story_type", 0));
        // social (com/garsato/ui/social)
        calls.put("social.get_social_user_info", (r, u) -> profile(u));
        calls.put("social.get_op_profile", (r, u) -> opProfile(u, other(r)));
        calls.put("social.get_online_users", GameRpc::onlineUsers);
        calls.put("social.get_today_ranking", (r, u) -> Json.obj("ranking", Json.arr()));
        calls.put("social.user_follow_page", (r, u) -> Json.obj("userFollowList", followList(u)));
        calls.put("social.follow", (r, u) -> follow(u, other(r), true));
        calls.put("social.unfollow", (r, u) -> follow(u, other(r), false));
        calls.put("social.get_ranking", (r, u) -> Json.obj("my_rank", 0, "op_rank", 0, "status_code", 0));
        calls.put("social.get_op_ranking", (r, u) -> Json.obj("my_rank", 0, "op_rank", 0, "status_code", 0));
        calls.put("social.update_profile", GameRpc::updateProfile);
        calls.put("social.update_nick", GameRpc::updateProfile);
        calls.put("social.audit_photo", GameRpc::auditPhoto);
        calls.put("social.delete_photo", (r, u) -> {
            u.photos.remove(r.any("path", "url", "id"));
            return Json.obj();
        });
        calls.put("social.update_voice_desc", (r, u) -> {
            u.voiceRef = r.any("voice", "audio", "url", "voice_ref");
            u.voiceLength = r.i("length", r.i("duration", r.i("voice_length", 0)));
            u.sysMsg("语音介绍", "你的语音介绍已提交审核");
            return Json.obj();
        });
        calls.put("social.delete_user_voice_desc", (r, u) -> {
            u.voiceRef = "";
            u.voiceLength = 0;
            return Json.obj();
        });
        calls.put("social.get_chat_messages", GameRpc::chatMessages);
        calls.put("social.get_intimacy", (r, u) -> Json.obj("intimacy", 0));
        calls.put("social.users_intimacy", (r, u) -> Json.obj("follow_intimacy", followList(u)));
        calls.put("social.get_gift_list", (r, u) -> Json.obj("gift", gifts()));
        calls.put("social.send_gift", (r, u) -> {
            throw new Fail(1, "礼物数量不足");
        });
        calls.put("social.purchase_gift", (r, u) -> {
            throw new Fail(1, "乐币不足");
        });
        calls.put("social.received_gifts", (r, u) -> Json.obj("gift", Json.arr()));
        calls.put("social.delete_chat", (r, u) -> {
            Accounts.deleteChat(u.id, other(r));
            return Json.obj();
        });
        calls.put("social.get_other_msg", (r, u) -> Json.obj("msg", Json.arr()));
        calls.put("social.block", (r, u) -> Json.obj());
        calls.put("social.send_meme", (r, u) -> {
            throw new Fail(1, "表情数量不足");
        });
        calls.put("social.user_meme_page", (r, u) -> Json.obj("slot1", 0, "slot2", 0, "slot3", 0));
        calls.put("social.check_banned", (r, u) -> Json.obj("status", 0, "blocktime", 0, "ban_day", 0));
        calls.put("social.exchange_gift", (r, u) -> {
            throw new Fail(1, "礼物数量不足");
        });
        calls.put("social.user_exchange_record", (r, u) -> Json.obj("list", Json.arr(), "gift", Json.arr()));
        calls.put("censor.user_get_info", (r, u) -> Json.obj("list", new ArrayList<>(u.sysMsgs)));
        calls.put("censor.clear_user_get_info", (r, u) -> {
            u.sysMsgs.clear();
            return Json.obj();
        });
        calls.put("censor.check_new_sys_msg", (r, u) -> Json.obj("new_msg", u.sysMsgs.size()));
        // drift bottles
        calls.put("bottle.main_page", (r, u) -> bottlePage(u));
        calls.put("bottle.get_bottle", GameRpc::pickBottle);
        calls.put("bottle.send_voice", GameRpc::throwBottle);
        calls.put("bottle.report", (r, u) -> Json.obj());
        calls.put("springfestival.bottle_main_page", (r, u) -> bottlePage(u));
        calls.put("springfestival.bottle_get_bottle", GameRpc::pickBottle);
        calls.put("springfestival.send_bottle", GameRpc::throwBottle);
        // daily events: pages answer with the user's zero counts; anything that costs refuses
        calls.put("night_fragments.user_gift_page", (r, u) -> Json.obj("user", night(u), "gifts", Json.arr(),
                "actions", Json.arr(), "fools", Json.arr()));
        calls.put("night_fragments.receive_package", (r, u) -> Json.obj("package_detail", Json.arr()));
        calls.put("night_fragments.use_gift", GameRpc::refuseCost);
        calls.put("night_fragments.buy_gift", GameRpc::refuseCost);
        calls.put("night_fragments.user_media_page", (r, u) -> Json.obj("user", night(u), "media", Json.arr()));
        calls.put("night_fragments.exchange_photo", GameRpc::refuseCost);
        calls.put("fun_quiz.main_page", (r, u) -> Json.obj("user", quizUser(u)));
        calls.put("fun_quiz.play", GameRpc::refuseCost);
        calls.put("fun_quiz.settle_points", (r, u) -> Json.obj());
        calls.put("fun_quiz.use_reset_card", GameRpc::refuseCost);
        calls.put("fun_quiz.hall_of_fame", (r, u) -> Json.obj("hall", Json.arr()));
        calls.put("fun_quiz.board", (r, u) -> Json.obj("user", quizUser(u), "board", Json.arr()));
        calls.put("fun_guess.main_page", (r, u) -> Json.obj("user", quizUser(u), "board", Json.arr(), "rankPass", Json.arr()));
        calls.put("fun_guess.enter_guess", GameRpc::refuseCost);
        calls.put("fun_guess.answer", GameRpc::refuseCost);
        calls.put("meetlove.match_data", (r, u) -> Json.obj("nick", u.nick, "headshow", u.headshow, "sex", u.sex,
                "age", u.age, "city", u.city, "birthday", u.birthday, "constellation", 0, "isvip", false,
                "free_card", 0, "paid_card", 0, "status_code", 0, "tip", ""));
        calls.put("meetlove.match", GameRpc::refuseCost);
        calls.put("meetlove.match_rank", (r, u) -> Json.obj("ranking", Json.arr()));
        calls.put("break_eggs.main_page", (r, u) -> Json.obj("egg", Json.obj("hammer", 0, "freeHammer", 0,
                "paidHammer", 0, "blessValue", 0, "remainTime", 0, "isBreak", 0), "hammer", 0));
        calls.put("break_eggs.get_break_egg", GameRpc::refuseCost);
        calls.put("balloon.main_page", (r, u) -> Json.obj());
        calls.put("balloon.board", (r, u) -> Json.obj());
        calls.put("break_eggs.answer", GameRpc::refuseCost);
        calls.put("break_eggs.user_exchange_record", (r, u) -> Json.obj("list", Json.arr()));
        calls.put("springfestival.nian_main_page", (r, u) -> Json.obj("user", Json.obj("userid", u.id,
                "firecracker", 0, "freeFirecracker", 0, "paidFirecracker", 0, "score", 0, "maxScore", 0,
                "convertableScore", 0, "packages", Json.arr())));
        calls.put("springfestival.nian_start_game", GameRpc::refuseCost);
        for (String m : new String[]{"main_page", "story_main_page", "lesson_main_page", "adventure_main_page",
                "date_main_page", "market_main_page", "user_items", "board"}) {
            calls.put("winterlove." + m, (r, u) -> winterPage(u));
        }
        for (String m : new String[]{"story_answer_story", "answer_date", "enter_date", "get_market_item",
                "use_market_item", "use_energy_prop"}) {
            calls.put("winterlove." + m, GameRpc::refuseCost);
        }
        calls.put("winterlove.reset_user", (r, u) -> Json.obj());
    }

    private GameRpc() { }

    /** Answers one JSON-RPC body. */
    static Map<String, Object> handle(String body) {
        Object req = Json.parse(body);
        Map<?, ?> m = req instanceof Map ? (Map<?, ?>) req : new HashMap<>();
        String method = String.valueOf(m.get("method"));
        Req r = new Req("maid_app_game/");
        r.addJson(m.get("params"));
        Map<String, Object> result;
        try {
            Call c = calls.get(method);
            String token = r.s("token");
            User u = Accounts.byToken(token);
            boolean signIn = SIGN_IN.contains(method);
            if (u == null && !token.isEmpty() && !signIn) {
                throw new Fail(2, "登录已过期，请重新登录");
            }
            if (u == null && !signIn) u = r.s("openid").isEmpty() ? anonymous() : Accounts.byOpenid(r.s("openid"));
            Object data;
            if (c == null) {
                StandInServer.log("unknown rpc " + method + " " + body);
                data = Json.obj();
            } else {
                data = c.run(r, u);
            }
            result = Json.obj("code", 0, "msg", "ok");
            if (data instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                    if (!result.containsKey(String.valueOf(e.getKey()))) result.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            result.put("data", data);
        } catch (Fail f) {
            result = Json.obj("code", f.code, "msg", f.getMessage(), "data", null);
        }
        return Json.obj("jsonrpc", "2.0", "id", m.get("id") == null ? "1" : m.get("id"), "result", result);
    }

    /** Calls that need no login token. */
    private static final java.util.Set<String> SIGN_IN = new java.util.HashSet<>(java.util.Arrays.asList(
            "login.get_veri_code", "login.mobile_login", "login.qq_login", "login.wechat_login", "login.guest_login"));

    private static User anon;

    /** The user of a call sent without any token. */
    private static synchronized User anonymous() {
        if (anon == null) {
            anon = Accounts.newUser();
            anon.hidden = true;
        }
        return anon;
    }

    private static int other(Req r) {
        return r.i("opuserid", r.i("op_userid", r.i("userid", r.i("targetUserId", 0))));
    }

    // ---- login / account ----

    private static Object getVeriCode(Req r, User u) {
        return Json.obj("code", Accounts.sendCode(r.s("mobile")));
    }

    private static Object mobileLogin(Req r, User u) throws Fail {
        String mobile = r.s("mobile");
        if (!Accounts.checkCode(mobile, r.any("code", "veri_code", "vericode"))) throw new Fail(1, "验证码错误");
        return platformLoginFound("mobile:" + mobile, mobile, "");
    }

    private static Object platformLogin(String key, String nick) {
        return platformLoginFound(key, null, nick);
    }

    private static Object platformLoginFound(String key, String mobile, String nick) {
        User u = Accounts.byLogin(key);
        String action = "login";
        if (u == null) {
            u = Accounts.newUser();
            Accounts.link(key, u);
            action = "signup";
            if (mobile != null) u.mobile = mobile;
            if (key.startsWith("qq:")) u.qq = key.substring(3);
            if (key.startsWith("wechat:")) u.wechat = "wechat" + u.id;
            if (nick != null && !nick.isEmpty()) u.nick = nick;
        }
        return Json.obj("token", Accounts.issueToken(u), "action", action, "nick", u.nick, "userid", u.id);
    }

    private static Object guestLogin(Req r, User ignored) {
        User u = Accounts.newUser();
        u.guest = true;
        return Json.obj("token", Accounts.issueToken(u), "action", "login", "nick", u.nick, "userid", u.id);
    }

    private static Object editProfile(Req r, User u) {
        if (!r.s("nickname").isEmpty()) u.nick = r.s("nickname");
        u.sex = r.i("gender", r.i("sex", u.sex));
        return Json.obj();
    }

    private static Object verifyOriginalMobile(Req r, User u) throws Fail {
        if (!Accounts.checkCode(u.mobile, r.any("code", "veri_code"))) throw new Fail(1, "验证码错误");
        return Json.obj("phoneToken", "phone_" + u.token);
    }

    private static Object bindMobile(Req r, User u) throws Fail {
        String mobile = r.s("mobile");
        if (!Accounts.checkCode(mobile, r.any("code", "veri_code", "vericode"))) throw new Fail(1, "验证码错误");
        if (Accounts.byLogin("mobile:" + mobile) != null && Accounts.byLogin("mobile:" + mobile) != u) {
            throw new Fail(1, "该手机号已绑定其他账号");
        }
        Accounts.unlink("mobile:" + u.mobile);
        u.mobile = mobile;
        Accounts.link("mobile:" + mobile, u);
        return bound(u);
    }

    private static Object bind(User u, String type, String id, String shown) throws Fail {
        String key = type + ":" + id;
        if (Accounts.byLogin(key) != null && Accounts.byLogin(key) != u) throw new Fail(1, "该账号已绑定其他用户");
        Accounts.link(key, u);
        if (type.equals("qq")) u.qq = shown.isEmpty() ? id : shown;
        else u.wechat = shown;
        return bound(u);
    }

    private static Object unbind(Req r, User u) {
        String type = r.any("type", "unbind_type", "unbindType");
        if (type.contains("qq") || type.equals("2")) u.qq = "0";
        else if (type.contains("wechat") || type.equals("3")) u.wechat = "0";
        return bound(u);
    }

    /** A binding keeps the user signed in: the account becomes a non-guest one with a new token. */
    private static Object bound(User u) {
        u.guest = false;
        return Json.obj("token", Accounts.issueToken(u));
    }

    // ---- maid chat, VIP, events ----

    static Object vipInfo(Req r, User u) {
        // never VIP: isvip 0, no end time
        return Json.obj("isvip", 0, "vip_endtime", 0, "vip_starttime", 0, "thistime", Accounts.now(),
                "fee", 0, "bubble", 0, "pendant", 0);
    }

    private static Object activityList(Req r, User u) {
        List<Object> l = new ArrayList<>();
        for (String k : new String[]{"sign_in_action", "night_action", "fun_quiz3", "winterlove_action",
                "meet_love_action", "euroaction", "nationalday_action"}) {
            l.add(Json.obj("actionkey", k, "type", "alltime", "endtime", String.valueOf(Accounts.now() + 30 * 86400)));
        }
        return Json.obj("activity", l);
    }

    private static synchronized int[] sign(User u) {
        int[] s = signs.get(u.id);
        if (s == null) signs.put(u.id, s = new int[]{0, -1});
        return s;
    }

    private static Object signInfo(Req r, User u) {
        int[] s = sign(u);
        int today = (int) (Accounts.now() / 86400);
        List<Object> packages = new ArrayList<>();
        for (int d : new int[]{3, 7, 12, 18, 25}) {
            packages.add(Json.obj("days", d, "status", 0, "giftType_1", 0, "giftType_2", 0, "giftType_3", 0,
                    "giftType_4", 0, "giftType_5", 0));
        }
        return Json.obj("userid", u.id, "signdays", s[0], "mondays", s[0], "lastsign", s[1] < 0 ? 0L : s[1] * 86400L,
                "todayfinshsign", s[1] == today ? 1 : 0, "isvip", 0, "leicon", 0, "package_list", packages);
    }

    private static Object signIn(Req r, User u) throws Fail {
        int[] s = sign(u);
        int today = (int) (Accounts.now() / 86400);
        if (s[1] == today) throw new Fail(1, "今天已经签到过了");
        s[0]++;
        s[1] = today;
        return Json.obj("signdays", String.valueOf(s[0]), "days", String.valueOf(s[0]), "isvip", 0, "leicon", 0,
                "benefit", "", "content", "签到成功", "imgurl", "", "sign_score", "0");
    }

    private static Object readJoke(Req r, User u) {
        return Json.obj("role", "cute", "content", Json.obj("type", "text", "details", "……"), "choices", Json.arr(),
                "end", 1, "season", 0, "season_type", r.i("type", 0));
    }

    private static Object readStory(Req r, User u) {
        return Json.obj("role", "cute", "content", Json.obj("type", "text", "details", "……"), "end", 1,
                "story_type", r.i("story_type", r.i("type", 0)), "story_name", r.any("story_name", "name"));
    }

    private static Object refuseCost(Req r, User u) throws Fail {
        throw new Fail(1, "次数不足");
    }

    private static Map<String, Object> night(User u) {
        return Json.obj("coins", 0, "fragments", 0, "package_received", 0, "nick", u.nick, "headshow", u.headshow);
    }

    private static Map<String, Object> quizUser(User u) {
        return Json.obj("userid", u.id, "nick", u.nick, "headshow", u.headshow, "rank", 0, "totalPoints", 0,
                "currentPoints", 0, "currentRoundRight", 0, "freeQuizCard", 0, "paidQuizCard", 0, "quizCard", 0,
                "resetCard", 0, "challenge", 0, "locked", 0, "guessCard", 0, "freeGuessCard", 0);
    }

    private static Object winterPage(User u) {
        Map<String, Object> user = Json.obj("nick", u.nick, "headshow", u.headshow, "level", 1, "experience", 0,
                "levelThreshold", 0, "energy", 0, "coin", 0, "power", 0, "historyPower", 0, "powerRanking", 0,
                "historyPowerRanking", 0, "receverTime", 0, "energyItem", Json.arr());
        return Json.obj("user", user, "items", Json.arr(), "market", Json.arr(), "adventure", Json.arr(),
                "lesson_info", Json.arr(), "board", Json.obj("power", Json.arr(), "historyPower", Json.arr()));
    }

    // ---- social ----

    private static Object profile(User u) {
        Map<String, Object> p = u.record();
        List<Object> photos = new ArrayList<>();
        for (String path : u.photos) photos.add(Json.obj("path", path, "status", 1));
        p.put("list", photos);
        p.put("censor_photos", Json.arr());
        p.put("censor_headshow", Json.obj("status", 1, "headshow", u.headshow));
        p.put("censor_nick", Json.obj("status", 1, "nick", u.nick));
        p.put("profile_editable", 1);
        p.put("intimacy", 0);
        p.put("userFollowList", followList(u));
        return p;
    }

    private static Object opProfile(User me, int id) throws Fail {
        User op = Accounts.byId(id);
        if (op == null) throw new Fail(1, "用户不存在");
        Map<String, Object> p = op.record();
        List<Object> photos = new ArrayList<>();
        for (String path : op.photos) photos.add(Json.obj("path", path, "status", 1));
        p.put("list", photos);
        p.put("is_follow", me.follows.contains(op.id) ? 1 : 0);
        p.put("intimacy", 0);
        return p;
    }

    private static Object onlineUsers(Req r, User u) {
        int sex = r.i("sex", -1);
        int offset = r.i("offset", r.i("start", 0));
        int size = r.i("pageSize", r.i("num", 20));
        List<Object> l = new ArrayList<>();
        for (User o : Accounts.all()) {
            if (o == u || (sex >= 0 && sex <= 1 && o.sex != sex)) continue;
            Map<String, Object> rec = o.record();
            rec.put("is_follow", u.follows.contains(o.id) ? 1 : 0);
            l.add(rec);
        }
        int from = Math.min(Math.max(offset, 0), l.size());
        return Json.obj("list", new ArrayList<>(l.subList(from, Math.min(l.size(), from + Math.max(size, 0)))));
    }

    private static List<Object> followList(User u) {
        List<Object> l = new ArrayList<>();
        for (int id : u.follows) {
            User o = Accounts.byId(id);
            if (o == null) continue;
            Map<String, Object> rec = o.record();
            rec.put("intimacy", 0);
            rec.put("headshowX", o.headshow);
            rec.put("nickX", o.nick);
            l.add(rec);
        }
        return l;
    }

    private static Object follow(User u, int id, boolean on) throws Fail {
        if (Accounts.byId(id) == null) throw new Fail(1, "用户不存在");
        if (on && u.follows.add(id)) Accounts.byId(id).sysMsg("新的关注", u.nick + " 关注了你");
        else if (!on) u.follows.remove(id);
        return Json.obj();
    }

    private static Object updateProfile(Req r, User u) {
        Map<String, Object> p = r.json;
        Object profile = p.get("profile") instanceof Map ? p.get("profile") : p.get("userProfile");
        Map<?, ?> f = profile instanceof Map ? (Map<?, ?>) profile : p;
        for (Map.Entry<?, ?> e : f.entrySet()) {
            String k = String.valueOf(e.getKey());
            String v = String.valueOf(e.getValue());
            int n = v.matches("-?\\d+(\\.0)?") ? (int) Double.parseDouble(v) : 0;
            if (k.equals("nick") || k.equals("nickname") || k.equals("userNick")) u.nick = v;
            else if (k.equals("sex") || k.equals("gender")) u.sex = n;
            else if (k.equals("age")) u.age = n;
            else if (k.equals("birthday")) u.birthday = n;
            else if (k.equals("city")) u.city = v;
            else if (k.equals("description")) u.description = v;
            else if (k.equals("tag")) u.tag = v;
            else if (k.equals("hobby")) u.hobby = v;
            else if (k.equals("headshow")) u.headshow = v;
        }
        return Json.obj();
    }

    private static Object auditPhoto(Req r, User u) {
        String url = r.any("headshow", "url", "foruri", "path");
        // action 1 is the own profile's album (ui/social/SocialProfileActivity.submitPhoto)
        if (r.s("action").contains("head")) u.headshow = url;
        else if (!url.isEmpty()) {
            u.photos.add(url);
            u.sysMsg("照片审核", "你上传的照片已提交审核");
        }
        return Json.obj();
    }

    private static Object chatMessages(Req r, User u) {
        int op = other(r);
        User o = Accounts.byId(op);
        int offset = r.i("offset", r.i("start", 0));
        int size = r.i("num", r.i("pageSize", 20));
        List<Accounts.Msg> all = Accounts.chat(u.id, op);
        List<Object> chat = new ArrayList<>();
        // newest page first, offset counts back from the newest message
        int end = Math.max(0, all.size() - offset);
        for (int k = Math.max(0, end - size); k < end; k++) {
            Accounts.Msg m = all.get(k);
            User from = Accounts.byId(m.from);
            chat.add(Json.obj("content", m.content, "createtime", m.createtime, "opheadshow", from == null ? "" : from.headshow,
                    "opnick", from == null ? "" : from.nick, "opuserid", m.to, "ref", m.ref, "type", m.type, "userid", m.from));
        }
        return Json.obj("intimacy", 0, "opheadshow", o == null ? "" : o.headshow, "snext", offset + chat.size(), "chat", chat);
    }

    /** The small plain gift catalogue; the user owns none of them. */
    static List<Object> gifts() {
        List<Object> l = new ArrayList<>();
        for (int t = 1; t <= 4; t++) l.add(Json.obj("type", t, "giftid", t, "count", 0, "fee", 0, "charm", 0));
        return l;
    }

    // ---- bottles ----

    private static Object bottlePage(User u) {
        int send = 0;
        int receive = 0;
        synchronized (bottles) {
            for (Map<String, Object> b : bottles) {
                if (Integer.valueOf(u.id).equals(b.get("userid"))) send++;
                if (Integer.valueOf(u.id).equals(b.get("picked_by"))) receive++;
            }
        }
        return Json.obj("user", Json.obj("send", send, "receive", receive, "freeSend", 0, "freeReceive", 0,
                "paidSend", 0, "paidReceive", 0), "bottles", Json.arr());
    }

    private static Object throwBottle(Req r, User u) {
        Map<String, Object> b = new LinkedHashMap<>(Json.obj("id", bottles.size() + 1, "userid", u.id, "nick", u.nick,
                "sex", u.sex, "headshow", u.headshow, "content", r.any("words", "content", "voice", "audio", "url"),
                "voice", r.any("voice", "audio", "url"), "length", r.i("length", r.i("duration", 0)),
                "type", r.i("type", 1), "createtime", Accounts.now()));
        synchronized (bottles) {
            bottles.add(b);
        }
        return Json.obj();
    }

    private static Object pickBottle(Req r, User u) throws Fail {
        synchronized (bottles) {
            for (Map<String, Object> b : bottles) {
                if (!Integer.valueOf(u.id).equals(b.get("userid")) && !b.containsKey("picked_by")) {
                    b.put("picked_by", u.id);
                    return Json.obj("bottle", b);
                }
            }
        }
        throw new Fail(1, "暂时没有捞到漂流瓶");
    }
}
