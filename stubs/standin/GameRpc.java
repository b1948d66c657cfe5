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
        calls.put("jokes.user_status", (r, u) -> {
            if (u.jokesExpiry <= Accounts.now()) throw new Fail(1, "未购买");
            return Json.obj("expired_time", u.jokesExpiry);
        });
        calls.put("jokes.next_step", GameRpc::readJoke);
        calls.put("jokes.joke_list", (r, u) -> Json.obj("list", Json.arr("joke" + r.i("joke_type", 0))));
        calls.put("story.story_list", (r, u) -> Json.obj("list", Json.arr("story" + r.i("story_type", 0))));
        calls.put("jokes.remark", (r, u) -> Json.obj());
        calls.put("story.remark", (r, u) -> Json.obj());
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
        calls.put("social.exchange_gift", GameRpc::exchangeGift);
        calls.put("social.user_exchange_record", (r, u) -> new ArrayList<>(u.exchanges));
        calls.put("censor.user_get_info", (r, u) -> Json.obj("list", new ArrayList<>(u.sysMsgs)));
        calls.put("censor.clear_user_get_info", (r, u) -> {
            u.sysMsgs.clear();
            return Json.obj();
        });
        calls.put("censor.check_new_sys_msg", (r, u) -> Json.obj("new_msg", u.sysMsgs.size()));
        // drift bottles
        // type 1 = paper bottles: the app writes them with the one WriteDialog (springfestival.send_bottle),
        // so they share the spring festival's store and daily cards; type 2 = voice bottles
        calls.put("bottle.main_page", (r, u) -> r.i("type", 1) == 2 ? bottlePage(u) : springBottlePage(u));
        calls.put("bottle.get_bottle", (r, u) -> r.i("type", 1) == 2 ? pickBottle(r, u) : pickSpringBottle(r, u));
        calls.put("bottle.send_voice", GameRpc::throwBottle);
        calls.put("bottle.report", (r, u) -> Json.obj());
        // spring festival bottles (com/garsato/ui/dailyaction/springfestival/bottle)
        calls.put("springfestival.bottle_main_page", (r, u) -> springBottlePage(u));
        calls.put("springfestival.bottle_get_bottle", GameRpc::pickSpringBottle);
        calls.put("springfestival.send_bottle", GameRpc::sendSpringBottle);
        // daily events: pages answer with the user's zero counts; anything that costs refuses
        calls.put("night_fragments.user_gift_page", GameRpc::nightGiftPage);
        calls.put("night_fragments.receive_package", GameRpc::nightPackage);
        calls.put("night_fragments.use_gift", GameRpc::nightUseGift);
        calls.put("night_fragments.buy_gift", GameRpc::refuseCost);
        calls.put("night_fragments.user_media_page", GameRpc::nightMedia);
        calls.put("night_fragments.exchange_photo", GameRpc::nightExchange);
        calls.put("fun_quiz.main_page", (r, u) -> Json.obj("user", quizUser(u)));
        calls.put("fun_quiz.play", GameRpc::quizPlay);
        calls.put("fun_quiz.settle_points", GameRpc::quizSettle);
        calls.put("fun_quiz.use_reset_card", GameRpc::refuseCost);
        calls.put("fun_quiz.hall_of_fame", GameRpc::quizHall);
        calls.put("fun_quiz.board", GameRpc::quizBoard);
        calls.put("fun_guess.main_page", GameRpc::guessPage);
        calls.put("fun_guess.enter_guess", GameRpc::guessPlay);
        calls.put("fun_guess.answer", GameRpc::guessPlay);
        calls.put("meetlove.match_data", (r, u) -> Json.obj("nick", u.nick, "headshow", u.headshow, "sex", u.sex,
                "age", u.age, "city", u.city, "birthday", u.birthday, "constellation", 0, "isvip", false,
                "free_card", ev(u).matchCard, "paid_card", 0, "status_code", 0, "tip", ""));
        calls.put("meetlove.match", GameRpc::meetMatch);
        calls.put("meetlove.match_rank", GameRpc::meetRank);
        calls.put("break_eggs.main_page", (r, u) -> Json.obj("egg", Json.obj("hammer", ev(u).hammer, "freeHammer",
                ev(u).hammer, "paidHammer", 0, "blessValue", ev(u).bless, "remainTime", 0, "isBreak", 0), "hammer", ev(u).hammer));
        calls.put("break_eggs.get_break_egg", GameRpc::eggBreak);
        calls.put("balloon.main_page", (r, u) -> Json.obj());
        calls.put("balloon.board", (r, u) -> Json.obj());
        calls.put("break_eggs.answer", GameRpc::eggAnswer);
        calls.put("break_eggs.user_exchange_record", (r, u) -> Json.obj("list", Json.arr()));
        // spring festival Nian monster (com/garsato/ui/dailyaction/springfestival/monster)
        calls.put("springfestival.nian_main_page", (r, u) -> Json.obj("user", nianUser(u)));
        calls.put("springfestival.nian_start_game", GameRpc::nianStart);
        calls.put("springfestival.nian_game_over", GameRpc::nianOver);
        calls.put("springfestival.nian_receive_package", GameRpc::nianReceive);
        calls.put("springfestival.nian_board", (r, u) -> nianBoard(u));
        // winter-love story game (com/garsato/ui/dailyaction/winterlove)
        calls.put("winterlove.main_page", (r, u) -> winterUser(u));
        calls.put("winterlove.story_main_page", (r, u) -> story(u, 0, Json.obj()));
        calls.put("winterlove.story_answer_story", GameRpc::storyAnswer);
        calls.put("winterlove.reset_user", (r, u) -> {
            Winter w = winter(u);
            w.chapter = 1;
            w.step = 1;
            w.ended = false;
            return Json.obj();
        });
        calls.put("winterlove.lesson_main_page", (r, u) -> lessonPage(u));
        calls.put("winterlove.enter_lesson", GameRpc::enterLesson);
        calls.put("winterlove.answer_sudden", GameRpc::answerSudden);
        calls.put("winterlove.adventure_main_page", (r, u) -> adventurePage(u));
        calls.put("winterlove.adventure_stage", GameRpc::adventureStage);
        calls.put("winterlove.adventure_fight", GameRpc::adventureFight);
        calls.put("winterlove.date_main_page", (r, u) -> Json.obj("user", winterUser(u), "date", Json.obj(
                "1", Json.obj("1", Json.obj("energy", 5), "2", Json.obj("energy", 10), "3", Json.obj("energy", 15)),
                "2", Json.obj("1", Json.obj("energy", 10), "2", Json.obj("energy", 15), "3", Json.obj("energy", 20)))));
        calls.put("winterlove.enter_date", GameRpc::enterDate);
        calls.put("winterlove.answer_date", GameRpc::answerDate);
        calls.put("winterlove.use_energy_prop", GameRpc::useEnergyProp);
        calls.put("winterlove.user_items", (r, u) -> userItems(u));
        calls.put("winterlove.market_main_page", (r, u) -> Json.obj("user", winterUser(u), "market", market()));
        calls.put("winterlove.get_market_item", GameRpc::buyGoods);
        calls.put("winterlove.use_market_item", GameRpc::giveGoods);
        calls.put("winterlove.board", (r, u) -> winterBoard(u));
        // old summer-love game and qixi voice match (com/garsato/activity/summerLove, activity/qixi)
        SummerQixiRpc.register(calls);
    }

    private GameRpc() { }

    /** Answers one JSON-RPC body. */
    /** Exchanging for prize n takes one received gift n and one gift n + 1: gift id -> count. */
    static Map<String, Object> exchangeCost(int n) {
        return Json.obj(String.valueOf(n), 1, String.valueOf(n + 1), 1);
    }

    private static Object exchangeGift(Req r, User u) throws Fail {
        int n = r.i("giftid", 0);
        Map<String, Object> cost = exchangeCost(n);
        for (String g : cost.keySet()) {
            if (u.received.getOrDefault(Integer.valueOf(g), 0) < 1) throw new Fail(1, "礼物数量不足");
        }
        List<Object> taken = new ArrayList<>();
        for (String g : cost.keySet()) {
            u.received.merge(Integer.valueOf(g), -1, Integer::sum);
            taken.add(Json.obj("giftid", Integer.valueOf(g), "amount", 1));
        }
        u.exchanges.add(Json.obj("name", String.valueOf(n), "createtime", Accounts.now(), "receiver", r.s("receiver"),
                "phone", r.s("phone"), "location", r.s("location"), "qq", r.s("qq"), "express_num", "0",
                "express_company", ""));
        return Json.obj("gift", taken);
    }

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
            if (data instanceof List) {
                // the old exchange-record reply is the list itself
                return Json.obj("jsonrpc", "2.0", "id", m.get("id") == null ? "1" : m.get("id"), "result", data);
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
        // the old summer-love and qixi events, guess, new year and spring festival are limited-time ones
        for (String k : new String[]{"summerlove_action", "doubleseventh_action", "fun_guess1", "newyear_action",
                "springfestival_action"}) {
            l.add(Json.obj("actionkey", k, "type", "limittime", "endtime", String.valueOf(Accounts.now() + 30 * 86400)));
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
        return Json.obj("role", "cute", "content", Json.obj("type", "text", "details", "……"),
                "choices", Json.obj("1", Json.obj("text", r.any("choice", "joke_type"))),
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
        return Json.obj("coins", 0, "fragments", ev(u).fragments, "package_received", ev(u).packageReceived, "nick", u.nick,
                "headshow", u.headshow);
    }

    private static Map<String, Object> quizUser(User u) {
        Ev e = ev(u);
        return Json.obj("userid", u.id, "nick", u.nick, "headshow", u.headshow, "rank", rankOf(ranked(x -> x.quizPoints), u),
                "totalPoints", e.quizPoints, "currentPoints", e.quizCurrent, "currentRoundRight", e.quizRight,
                "freeQuizCard", e.quizCard, "paidQuizCard", 0, "quizCard", e.quizCard, "resetCard", 0,
                "challenge", Json.obj("1", 0, "2", 0, "3", 0), "locked", 0);
    }

    // ---- winter love: one state per user; energy (max 100) comes back 1 a minute ----

    static final class Winter {
        final User user;
        int level = 1, experience, energy = 100, coin, power, historyPower;
        long energyAt = Accounts.now();
        int chapter = 1, step = 1;
        boolean ended, newChapter;
        final int[] items = new int[3];      // energy bottles small, medium, big (item ids 0..2)
        final int[] gpa = new int[3];        // lessons 1..3
        int lessons;
        boolean sudden;
        final int[][] stars = new int[6][6]; // scene, stage
        int dateAction;
        final int[] goods = new int[8];

        Winter(User user) {
            this.user = user;
        }

        int energy() {
            long passed = (Accounts.now() - energyAt) / 60;
            if (energy < 100 && passed > 0) energy = (int) Math.min(100, energy + passed);
            energyAt += passed * 60;
            return energy;
        }

        void spend(int cost) throws Fail {
            if (energy() < cost) throw new Fail(1, "体力不足");
            if (energy >= 100) energyAt = Accounts.now();
            energy -= cost;
        }

        void gain(int exp, int pow) {
            experience += exp;
            while (experience >= level * 100) experience -= level++ * 100;
            power += pow;
            historyPower = Math.max(historyPower, power);
        }
    }

    private static final Map<Integer, Winter> winters = new LinkedHashMap<>();
    private static final String[] ENERGY_PROPS = {"small", "medium", "big"};
    private static final String[] ITEM_NAMES = {"体力瓶(小)", "体力瓶(中)", "体力瓶(大)"};
    private static final int[] ITEM_ENERGY = {30, 50, 80};
    private static final String[] LESSONS = {"格斗", "魔法", "文学"};

    static synchronized Winter winter(User u) {
        return winters.computeIfAbsent(u.id, k -> new Winter(u));
    }

    /** Test fixture: winter-love coins, which otherwise only a paid order brings. */
    private static Map<String, Object> winterUser(User u) {
        Winter w = winter(u);
        int energy = w.energy();
        long recover = energy >= 100 ? 0 : (100 - energy) * 60L - (Accounts.now() - w.energyAt);
        return Json.obj("nick", u.nick, "headshow", u.headshow, "level", w.level, "experience", w.experience,
                "levelThreshold", w.level * 100, "energy", energy, "receverTime", recover, "coin", w.coin,
                "power", w.power, "historyPower", w.historyPower, "energyItem", Json.obj("small", w.items[0],
                        "medium", w.items[1], "big", w.items[2]));
    }

    private static Object story(User u, int answerCode, Map<String, Object> reply) {
        Winter w = winter(u);
        String question = w.newChapter ? "新的篇章即将开始" : "第" + w.chapter + "章第" + w.step + "幕，你会怎么做？";
        return Json.obj("answerCode", w.ended ? 2 : answerCode, "user", winterUser(u), "reply", reply,
                "question", Json.obj("chapter", "第" + w.chapter + "章", "question", question,
                        "choices", Json.obj("A", Json.obj("text", "走近她"), "B", Json.obj("text", "保持距离"))));
    }

    private static Object storyAnswer(Req r, User u) throws Fail {
        Winter w = winter(u);
        if (w.ended) return story(u, 2, Json.obj());
        if (w.newChapter) {
            w.newChapter = false;
            w.chapter++;
            w.step = 1;
            return story(u, 0, Json.obj("narrator", "第" + w.chapter + "章开始了", "reply", "", "experience", 0));
        }
        w.spend(10);
        boolean a = "A".equals(r.s("answer"));
        int exp = a ? 10 : 5;
        w.gain(exp, 0);
        int code = 0;
        if (++w.step > 3) {
            if (w.chapter >= 3) {
                w.ended = true;
                code = 2;
            } else {
                w.newChapter = true;
                code = 3;
            }
        }
        return story(u, code, Json.obj("narrator", "", "reply", a ? "她对你笑了笑。" : "她有些失落。", "experience", exp));
    }

    private static Object lessonPage(User u) {
        Winter w = winter(u);
        Map<String, Object> info = Json.obj();
        for (int i = 0; i < 3; i++) {
            int phase = Math.min(4, w.gpa[i] / 100);
            info.put("lesson_" + (i + 1), Json.obj("gpa", w.gpa[i], "gpa_phase", phase,
                    "next_gpa", (Math.min(phase, 3) + 1) * 100, "is_lock", 1));
        }
        return Json.obj("user", winterUser(u), "lesson_info", info);
    }

    private static Object enterLesson(Req r, User u) throws Fail {
        Winter w = winter(u);
        int id = Math.max(1, Math.min(3, r.i("lesson_id", 1)));
        w.spend(new int[]{3, 5, 8}[id - 1]);
        int gain = new int[]{10, 15, 20}[id - 1];
        w.gpa[id - 1] += gain;
        w.gain(gain, gain);
        w.sudden = ++w.lessons % 3 == 0;
        return Json.obj("content", "你认真上完了一节" + LESSONS[id - 1] + "课", "gpa", gain, "power", gain,
                "sudden", w.sudden ? Json.obj("content", "下课路上她不小心扭伤了脚，你会怎么做？", "item",
                        Json.obj("id", 0, "name", ITEM_NAMES[0], "num", w.items[0])) : null);
    }

    private static Object answerSudden(Req r, User u) throws Fail {
        Winter w = winter(u);
        if (!w.sudden) throw new Fail(1, "没有需要处理的事件");
        String answer = r.s("answer");
        int power = 0;
        if ("C".equals(answer)) {
            if (w.items[0] <= 0) throw new Fail(1, ITEM_NAMES[0] + "数量不足");
            w.items[0]--;
            power = 5;
        }
        w.sudden = false;
        w.gain(0, power);
        return Json.obj("content", "你选择了" + answer, "gpa", 0, "power", power);
    }

    private static boolean sceneOpen(Winter w, int scene) {
        int sum = 0;
        if (scene > 1) for (int s : w.stars[scene - 2]) sum += s;
        return scene == 1 || sum >= 28;
    }

    private static Object adventurePage(User u) {
        Winter w = winter(u);
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= 6; i++) list.add(Json.obj("status", sceneOpen(w, i) ? 1 : 0));
        return Json.obj("user", winterUser(u), "adventure", list);
    }

    private static Object adventureStage(Req r, User u) throws Fail {
        Winter w = winter(u);
        int scene = Math.max(1, Math.min(6, r.i("scene_id", 1)));
        if (!sceneOpen(w, scene)) throw new Fail(1, "前一关卡至少集满28颗星星才可进入");
        List<Object> list = new ArrayList<>();
        for (int s : w.stars[scene - 1]) list.add(Json.obj("star", s));
        return Json.obj("user", winterUser(u), "stage", list);
    }

    /** HP 100 + power against the guard's scene * 100 + stage * 20; stars = 3 * HP / guard HP, at most 5. */
    private static Object adventureFight(Req r, User u) throws Fail {
        Winter w = winter(u);
        int scene = Math.max(1, Math.min(6, r.i("scene_id", 1)));
        int stage = Math.max(1, Math.min(6, r.i("stage_id", 1)));
        if (!sceneOpen(w, scene)) throw new Fail(1, "前一关卡至少集满28颗星星才可进入");
        w.spend(10);
        int hp = 100 + w.power;
        int bossHp = scene * 100 + stage * 20;
        int star = Math.min(5, hp * 3 / bossHp);
        w.stars[scene - 1][stage - 1] = Math.max(w.stars[scene - 1][stage - 1], star);
        w.gain(star * 10, 0);
        String name = "第" + scene + "-" + stage + "关的守卫";
        return Json.obj("content", star > 0 ? "你击败了" + name : "你被" + name + "击退了", "experience", star * 10,
                "star", star, "hp", hp, "remainHp", star > 0 ? Math.max(0, hp - bossHp / 2) : 0, "bossHp", bossHp,
                "bossRemainHp", star > 0 ? 0 : bossHp - hp);
    }

    private static Object enterDate(Req r, User u) throws Fail {
        Winter w = winter(u);
        int place = Math.max(1, Math.min(2, r.i("place_id", 1)));
        int action = Math.max(1, Math.min(3, r.i("action_id", 1)));
        w.spend(action * 5 + (place - 1) * 5);
        w.dateAction = action;
        return Json.obj("question", Json.obj("question", "约会时她问你：接下来去做什么？",
                "choices", Json.obj("A", "听你的", "B", "我来安排")));
    }

    /** A: experience; B: a small energy bottle. */
    private static Object answerDate(Req r, User u) throws Fail {
        Winter w = winter(u);
        if (w.dateAction == 0) throw new Fail(1, "约会已经结束了");
        int exp = 10 * w.dateAction;
        w.dateAction = 0;
        if ("A".equals(r.s("answer"))) {
            w.gain(exp, 0);
            return Json.obj("reply", "她很开心。", "reward", Json.obj("experience", exp, "item", null));
        }
        w.items[0]++;
        return Json.obj("reply", "她送了你一件小礼物。", "reward", Json.obj("experience", 0,
                "item", Json.obj("itemid", 0, "num", 1)));
    }

    private static Object useEnergyProp(Req r, User u) throws Fail {
        Winter w = winter(u);
        int i = java.util.Arrays.asList(ENERGY_PROPS).indexOf(r.s("prop_type"));
        int num = r.i("num", 1);
        if (i < 0 || num <= 0 || w.items[i] < num) throw new Fail(1, "道具数量不足");
        w.items[i] -= num;
        w.energy();
        w.energy += num * ITEM_ENERGY[i];
        return Json.obj();
    }

    private static Object userItems(User u) {
        Winter w = winter(u);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (w.items[i] > 0) list.add(Json.obj("id", i, "name", ITEM_NAMES[i], "num", w.items[i],
                    "content", "使用后恢复" + ITEM_ENERGY[i] + "点体力"));
        }
        return Json.obj("items", list);
    }

    private static List<Object> market() {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= 8; i++) list.add(Json.obj("name", "礼物" + i, "price", 10 * i, "experience", 5 * i));
        return list;
    }

    private static Object buyGoods(Req r, User u) throws Fail {
        Winter w = winter(u);
        int id = r.i("itemid", 0);
        int num = r.i("num", 1);
        if (id < 1 || id > 8 || num <= 0) throw new Fail(1, "没有这件商品");
        if (w.coin < 10 * id * num) throw new Fail(1, "乐币不足");
        w.coin -= 10 * id * num;
        w.goods[id - 1] += num;
        return Json.obj();
    }

    private static Object giveGoods(Req r, User u) throws Fail {
        Winter w = winter(u);
        int id = r.i("itemid", 0);
        int num = r.i("num", 1);
        if (id < 1 || id > 8 || num <= 0 || w.goods[id - 1] < num) throw new Fail(1, "礼物数量不足");
        w.goods[id - 1] -= num;
        w.gain(5 * id * num, 0);
        return Json.obj("reply", "她收下了礼物" + id + "×" + num + "，很开心。", "experience", 5 * id * num);
    }

    private static Object winterBoard(User u) {
        Winter me = winter(u);
        List<Winter> all;
        synchronized (GameRpc.class) {
            all = new ArrayList<>(winters.values());
        }
        Map<String, Object> user = Json.obj("nick", u.nick, "headshow", u.headshow, "power", me.power,
                "historyPower", me.historyPower);
        Map<String, Object> board = Json.obj();
        for (String kind : new String[]{"power", "historyPower"}) {
            boolean history = kind.equals("historyPower");
            all.removeIf(w -> (history ? w.historyPower : w.power) <= 0);
            all.sort((a, b) -> history ? b.historyPower - a.historyPower : b.power - a.power);
            List<Object> list = new ArrayList<>();
            for (Winter w : all) list.add(Json.obj("nick", w.user.nick, "headshow", w.user.headshow,
                    "power", history ? w.historyPower : w.power));
            board.put(kind, list);
            user.put(kind + "Ranking", all.indexOf(me) + 1);
        }
        return Json.obj("user", user, "board", board);
    }

    // ---- spring festival: 3 free firecrackers, broadcast cards and peach charms a day ----

    static final class Spring {
        final User user;
        long day = -1;
        int firecracker, send, receive, score, maxScore, convertable;
        boolean playing;
        final int[] received = new int[4];

        Spring(User user) {
            this.user = user;
        }

        Spring today() {
            long d = Accounts.now() / 86400;
            if (d != day) {
                day = d;
                firecracker = 3;
                send = 3;
                receive = 3;
            }
            return this;
        }
    }

    private static final Map<Integer, Spring> springs = new LinkedHashMap<>();
    private static final List<Map<String, Object>> springBottles = new ArrayList<>();
    private static final int[] NIAN_PACKAGES = {100, 300, 600, 1000};

    static synchronized Spring spring(User u) {
        return springs.computeIfAbsent(u.id, k -> new Spring(u)).today();
    }

    private static Map<String, Object> nianUser(User u) {
        Spring s = spring(u);
        List<Object> packages = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            packages.add(Json.obj("packageId", i + 1, "score", NIAN_PACKAGES[i], "received", s.received[i]));
        }
        return Json.obj("userid", u.id, "firecracker", s.firecracker, "freeFirecracker", s.firecracker,
                "paidFirecracker", 0, "score", s.score, "maxScore", s.maxScore, "convertableScore", s.convertable,
                "packages", packages);
    }

    private static Object nianStart(Req r, User u) throws Fail {
        Spring s = spring(u);
        if (s.firecracker <= 0) throw new Fail(1, "没有鞭炮了");
        s.firecracker--;
        s.playing = true;
        return Json.obj("redPack", Json.arr());
    }

    /** 10 points a hit. */
    private static Object nianOver(Req r, User u) throws Fail {
        Spring s = spring(u);
        if (!s.playing) throw new Fail(1, "游戏还没有开始");
        s.playing = false;
        int score = Math.max(0, r.i("hit_count", 0)) * 10;
        s.score += score;
        s.convertable += score;
        s.maxScore = Math.max(s.maxScore, score);
        return Json.obj("score", score);
    }

    private static Object nianReceive(Req r, User u) throws Fail {
        Spring s = spring(u);
        int i = r.i("package_id", 0) - 1;
        if (i < 0 || i > 3 || s.received[i] == 1) throw new Fail(1, "礼包已领取");
        if (s.convertable < NIAN_PACKAGES[i]) throw new Fail(1, "积分不足");
        s.convertable -= NIAN_PACKAGES[i];
        s.received[i] = 1;
        return Json.obj();
    }

    private static Object nianBoard(User u) {
        Spring me = spring(u);
        List<Spring> all;
        synchronized (GameRpc.class) {
            all = new ArrayList<>(springs.values());
        }
        all.removeIf(s -> s.maxScore <= 0);
        all.sort((a, b) -> b.maxScore - a.maxScore);
        List<Object> board = new ArrayList<>();
        for (Spring s : all) board.add(Json.obj("nick", s.user.nick, "headshow", s.user.headshow, "maxScore", s.maxScore));
        return Json.obj("user", Json.obj("nick", u.nick, "headshow", u.headshow, "maxScore", me.maxScore,
                "ranking", all.indexOf(me) + 1), "board", board);
    }

    private static Object springBottlePage(User u) {
        Spring s = spring(u);
        List<Object> list;
        synchronized (springBottles) {
            list = new ArrayList<>(springBottles);
        }
        return Json.obj("user", Json.obj("send", s.send, "receive", s.receive, "freeSend", s.send,
                "freeReceive", s.receive, "paidSend", 0, "paidReceive", 0), "bottles", list);
    }

    private static Object sendSpringBottle(Req r, User u) throws Fail {
        Spring s = spring(u);
        if (s.send <= 0) throw new Fail(1, "广播卡数量不足");
        s.send--;
        synchronized (springBottles) {
            springBottles.add(new LinkedHashMap<>(Json.obj("id", springBottles.size() + 1, "userid", u.id,
                    "nick", u.nick, "sex", u.sex, "headshow", u.headshow, "content", r.s("words"), "vip", 0)));
        }
        return Json.obj();
    }

    private static Object pickSpringBottle(Req r, User u) throws Fail {
        Spring s = spring(u);
        if (s.receive <= 0) throw new Fail(1, "桃花符数量不足");
        synchronized (springBottles) {
            for (Map<String, Object> b : springBottles) {
                if (!Integer.valueOf(u.id).equals(b.get("userid")) && !b.containsKey("picked_by")) {
                    b.put("picked_by", u.id);
                    s.receive--;
                    return Json.obj("bottle", b);
                }
            }
        }
        throw new Fail(1, "暂时没有捞到广播");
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
        List<User> all = new ArrayList<>(Accounts.all());
        java.util.Collections.reverse(all); // the newest (most recently come online) first
        for (User o : all) {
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

    /** Voice bottles: each user may throw and pick FREE_VOICE_BOTTLES free ones (none are ever bought). */
    private static final int FREE_VOICE_BOTTLES = 3;

    private static Object bottlePage(User u) {
        int send = 0;
        int receive = 0;
        List<Object> list;
        synchronized (bottles) {
            for (Map<String, Object> b : bottles) {
                if (Integer.valueOf(u.id).equals(b.get("userid"))) send++;
                if (Integer.valueOf(u.id).equals(b.get("picked_by"))) receive++;
            }
            list = new ArrayList<>(bottles);
        }
        send = Math.max(0, FREE_VOICE_BOTTLES - send);
        receive = Math.max(0, FREE_VOICE_BOTTLES - receive);
        return Json.obj("user", Json.obj("send", send, "receive", receive, "freeSend", send, "freeReceive", receive,
                "paidSend", 0, "paidReceive", 0), "bottles", list);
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

    // ---- daily events: night, meet-love, guess, fun quiz, new-year eggs ----
    // Nobody has cards or hammers (only a paid order or a test (PaidInTests) brings them);
    // the night package is free once. The right answer of round n is the (n mod choices)-th letter.

    static final class Ev {
        int fragments, packageReceived, matchCard, guessCard, guessPoints, guessRound;
        int quizCard, quizLevel = 1, quizRound, quizRight, quizCurrent, quizPoints;
        int hammer, bless, eggRound;
        boolean eggAsked;
        final Map<Integer, Integer> gifts = new HashMap<>();
        final java.util.Set<Integer> media = new java.util.HashSet<>();
    }

    private static final Map<Integer, Ev> events = new HashMap<>();
    /** meet-love matches: {userid, matched userid} */
    private static final List<int[]> matches = new ArrayList<>();
    private static final String[] NIGHT_ITEMS = {"玫瑰", "巧克力", "蛋糕", "香水", "摸摸头", "抱抱", "捏脸", "挠痒痒"};

    static synchronized Ev ev(User u) {
        return events.computeIfAbsent(u.id, k -> new Ev());
    }


    /** Users with points in one event, best first: {user, points}. */
    private static List<Object[]> ranked(java.util.function.ToIntFunction<Ev> points) {
        List<Object[]> l = new ArrayList<>();
        for (User o : Accounts.all()) {
            int p = points.applyAsInt(ev(o));
            if (p > 0) l.add(new Object[]{o, p});
        }
        l.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        return l;
    }

    private static int rankOf(List<Object[]> l, User u) {
        for (int i = 0; i < l.size(); i++) if (l.get(i)[0] == u) return i + 1;
        return 0;
    }

    private static List<Object> nightItems(Ev e, int from, int to) {
        List<Object> l = new ArrayList<>();
        for (int g = from; g <= to; g++) {
            l.add(Json.obj("giftid", g, "name", NIGHT_ITEMS[g - 1], "coins", 10 * g, "fragments", 2 * g,
                    "available", e.gifts.getOrDefault(g, 0)));
        }
        return l;
    }

    private static Object nightGiftPage(Req r, User u) {
        Ev e = ev(u);
        return Json.obj("user", night(u), "gifts", nightItems(e, 1, 4), "actions", nightItems(e, 5, 6),
                "fools", nightItems(e, 7, 8));
    }

    private static Object nightPackage(Req r, User u) throws Fail {
        Ev e = ev(u);
        if (e.packageReceived != 0) throw new Fail(1, "礼包已经领过了");
        e.packageReceived = 1;
        e.gifts.merge(1, 2, Integer::sum);
        e.gifts.merge(2, 1, Integer::sum);
        return Json.obj("package_detail", Json.arr(Json.obj("name", NIGHT_ITEMS[0], "amount", 2),
                Json.obj("name", NIGHT_ITEMS[1], "amount", 1)));
    }

    /** Uses an owned gift; actions and tricks cost coins, which nobody has. */
    private static Object nightUseGift(Req r, User u) throws Fail {
        Ev e = ev(u);
        int g = r.i("giftid", 0);
        if (e.gifts.getOrDefault(g, 0) <= 0) throw new Fail(1, "乐币不足");
        e.gifts.merge(g, -1, Integer::sum);
        e.fragments += 2 * g;
        return Json.obj("gift", Json.obj("name", NIGHT_ITEMS[g - 1], "coins", 0, "fragments", 2 * g,
                "audio", FileStore.URL_BASE + "night/gift" + g + ".mp3"));
    }

    private static Object nightMedia(Req r, User u) {
        Ev e = ev(u);
        List<Object> l = new ArrayList<>();
        for (int m = 1; m <= 6; m++) {
            String img = FileStore.URL_BASE + "night/photo" + m + ".jpg";
            l.add(Json.obj("media_id", m, "img", img, "icon", img, "status", e.media.contains(m) ? 1 : 0, "fragments", 2 * m));
        }
        return Json.obj("user", night(u), "media", l);
    }

    private static Object nightExchange(Req r, User u) throws Fail {
        Ev e = ev(u);
        int m = r.i("media_id", 0);
        if (m < 1 || m > 6 || e.media.contains(m)) throw new Fail(1, "无法解锁");
        if (e.fragments < 2 * m) throw new Fail(1, "影集碎片不足");
        e.fragments -= 2 * m;
        e.media.add(m);
        return Json.obj("media", Json.obj("fragments", 2 * m, "img", FileStore.URL_BASE + "night/photo" + m + ".jpg"),
                "user", Json.obj("coins", 0, "fragments", e.fragments));
    }

    /** Matches the caller with another user of the asked sex (sex 0/1; any other value: anyone). */
    private static Object meetMatch(Req r, User u) throws Fail {
        Ev e = ev(u);
        if (e.matchCard <= 0) throw new Fail(1, "匹配卡不足");
        int sex = r.i("sex", -1);
        for (User o : Accounts.all()) {
            if (o == u || (sex >= 0 && sex <= 1 && o.sex != sex)) continue;
            e.matchCard--;
            synchronized (matches) {
                matches.add(new int[]{u.id, o.id});
            }
            return Json.obj("userid", o.id, "nick", o.nick, "headshow", o.headshow, "is_vip", false);
        }
        throw new Fail(1, "暂时没有匹配到合适的人");
    }

    private static Object meetRank(Req r, User u) {
        List<Object> l = new ArrayList<>();
        synchronized (matches) {
            for (int k = Math.max(0, r.i("offset", 0)); k < matches.size(); k++) {
                User a = Accounts.byId(matches.get(k)[0]);
                User b = Accounts.byId(matches.get(k)[1]);
                l.add(Json.obj("index", l.size() + 1, "intimacy", 0, "user_nick", a.nick, "user_headshow", a.headshow,
                        "opuser_nick", b.nick, "opuser_headshow", b.headshow));
            }
        }
        return Json.obj("ranking", l);
    }

    private static Object guessPage(Req r, User u) {
        List<Object[]> rank = ranked(e -> e.guessPoints);
        List<Object> board = new ArrayList<>();
        for (Object[] p : rank) {
            User o = (User) p[0];
            board.add(Json.obj("index", board.size() + 1, "headshow", o.headshow, "nick", o.nick, "total_points", p[1]));
        }
        int my = rankOf(rank, u);
        int all = Accounts.all().size();
        return Json.obj("user", Json.obj("totalPoints", ev(u).guessPoints, "rank", my), "board", board,
                "rankPass", my == 0 || all == 0 ? 0 : 100 * (all - my) / all);
    }

    /** Enters (no answer) or answers the current pair of pictures. */
    private static Object guessPlay(Req r, User u) throws Fail {
        Ev e = ev(u);
        Map<String, Object> reply = Json.obj();
        if (!r.s("answer").isEmpty()) {
            if (e.guessCard <= 0) throw new Fail(1, "选择卡不足");
            e.guessCard--;
            String right = e.guessRound % 2 == 0 ? "A" : "B";
            if (right.equals(r.s("answer"))) e.guessPoints += 10;
            e.guessRound++;
            reply.put("answer", right);
        }
        String pic = FileStore.URL_BASE + "guess/" + e.guessRound;
        reply.put("user", Json.obj("guessCard", e.guessCard, "freeGuessCard", e.guessCard, "totalPoints", e.guessPoints));
        reply.put("guess", Json.obj("question", "第" + (e.guessRound + 1) + "题：哪一张是TA？",
                "choices", Json.obj("A", pic + "a.jpg", "B", pic + "b.jpg")));
        return reply;
    }

    /** Starts a round (type, difficulty: spends a quiz card) or answers its current question. */
    private static Object quizPlay(Req r, User u) throws Fail {
        Ev e = ev(u);
        int points = 0;
        if (r.s("answer").isEmpty()) {
            if (e.quizCard <= 0) throw new Fail(1, "答题卡不足");
            e.quizCard--;
            e.quizLevel = Math.max(1, r.i("difficulty", 1));
        } else {
            if (r.s("answer").equals(String.valueOf("ABCD".charAt(e.quizRound % 4)))) {
                points = 10 * e.quizLevel;
                e.quizRight++;
                e.quizCurrent += points;
            }
            e.quizRound++;
        }
        return Json.obj("points", points, "user", quizUser(u), "quiz", Json.obj("question", "第" + (e.quizRound + 1) + "题",
                "pic", FileStore.URL_BASE + "quiz/" + e.quizRound + ".png",
                "choices", Json.obj("A", "甲", "B", "乙", "C", "丙", "D", "丁")));
    }

    private static Object quizSettle(Req r, User u) {
        Ev e = ev(u);
        e.quizPoints += e.quizCurrent;
        e.quizCurrent = 0;
        e.quizRight = 0;
        return Json.obj();
    }

    private static Object quizHall(Req r, User u) {
        List<Object> hall = new ArrayList<>();
        for (Object[] p : ranked(e -> e.quizPoints)) {
            hall.add(Json.obj("rank", hall.size() + 1, "nick", ((User) p[0]).nick, "period", "本期", "score", p[1]));
        }
        return Json.obj("hall", hall);
    }

    private static Object quizBoard(Req r, User u) {
        List<Object> board = new ArrayList<>();
        for (Object[] p : ranked(e -> e.quizPoints)) {
            User o = (User) p[0];
            board.add(Json.obj("index", board.size() + 1, "nick", o.nick, "headshow", o.headshow, "userid", o.id,
                    "total_points", p[1]));
        }
        return Json.obj("user", quizUser(u), "board", board);
    }

    /** A hammer brings a question first; its answer brings the blessing reward. */
    private static Object eggBreak(Req r, User u) throws Fail {
        Ev e = ev(u);
        if (e.hammer <= 0) throw new Fail(1, "锤子不足");
        e.hammer--;
        e.eggAsked = true;
        return Json.obj("quiz", Json.obj("question", "第" + (e.eggRound + 1) + "题",
                "choices", Json.obj("A", "甲", "B", "乙", "C", "丙", "D", "丁")));
    }

    private static Object eggAnswer(Req r, User u) throws Fail {
        Ev e = ev(u);
        if (!e.eggAsked) throw new Fail(1, "请先砸金蛋");
        e.eggAsked = false;
        boolean right = r.s("answer").equals(String.valueOf("ABCD".charAt(e.eggRound % 4)));
        e.eggRound++;
        int value = right ? 10 : 1;
        e.bless += value;
        return Json.obj("id", 1, "name", "祝福值", "value", value, "is_right", right ? 1 : 0, "is_real", 0, "giftid", 0,
                "charm", 0);
    }
}
