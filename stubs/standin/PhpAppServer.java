package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.User;

/**
 * Stand-in for the app's old PHP app server: index.php?mod=X&act=Y, api.php?cmd=X, cms/... and
 * the other files the code fetches. Replies carry the keys the app's JSONObject parsers read,
 * made from the request. Nobody is VIP (endtime 0), orders are created but never paid, and
 * anything that needs a paid item or a VIP answers a refusal ("ret" not 0).
 */
final class PhpAppServer {

    interface Call {
        Object run(Req r, User u) throws IOException;
    }

    private static final Map<String, Call> index = new HashMap<>();
    private static final Map<String, Call> api = new HashMap<>();
    private static final Map<String, Call> files = new LinkedHashMap<>();
    /** community topics posted with AddTopic */
    private static final List<Map<String, Object>> topics = new ArrayList<>();
    /** comments on each topic (topic id -> comments, newest first) posted with AddComment; guarded by topics */
    private static final Map<String, List<Map<String, Object>>> comments = new HashMap<>();
    private static int orders = 1;

    static {
        // launcher (com/garsato/activity/Welcome) and configuration
        index.put("garsato.appconfig", PhpAppServer::appconfig);
        index.put("adcontrol.index", (r, u) -> Json.obj("ret", 0, "status", 0, "interadvStatus", 0));
        index.put("garsato.active", (r, u) -> html("activity"));
        index.put("garsato.checkReceive", PhpAppServer::giftConfig);
        index.put("garsato.checkSign", (r, u) -> ok());
        index.put("garsato.unlockAchi", (r, u) -> Json.obj("ret", 0, "title", r.s("achitem"), "statement", r.s("achitem"),
                "badge", 1));
        index.put("garsato.getAchiContent", (r, u) -> Json.obj("ret", 0, "version", 1, "achi", Json.obj()));
        // ad statistics and error logs: accepted and dropped
        index.put("cmsadmin.maidAdErr", (r, u) -> ok());
        index.put("cmsadmin.uploadLog", (r, u) -> ok());
        index.put("maid.trace", (r, u) -> ok());
        index.put("garsato.insertBottleimgVerify", (r, u) -> Json.obj("ret", 0, "msg", "ok"));
        // old QQ binding of the device account
        index.put("garsato.checkUserBindInfo", PhpAppServer::checkBind);
        index.put("garsato.checkPlatformIDBindInfo", (r, u) -> Json.obj("result", 0));
        index.put("garsato.bindUserToPlatformID", (r, u) -> {
            u.qq = r.any("platformId", "platformid");
            u.nick = r.s("nickname", u.nick);
            u.headshow = r.s("icon", u.headshow);
            return Json.obj("result", 0);
        });
        index.put("garsato.delBindInfoToPlatformID", (r, u) -> {
            u.qq = "0";
            return Json.obj("result", 0);
        });
        // VIP and payment: never VIP, orders never paid
        index.put("maidpayment.getVIPInfo", (r, u) -> Json.obj("ret", 0, "starttime", 0, "endtime", 0,
                "servertime", Accounts.now(), "lastupdate", 0, "recharge_gift", 0, "charge_gift_time", 0,
                "fee", 0, "bubble", 0, "pendant", 0));
        index.put("maidpayment.AliOrder", (r, u) -> Json.obj("ret", 0, "orderInfo", "out_trade_no=standin"
                + nextOrder() + "&total_fee=" + r.s("total_fee", "0") + "&subject=standin&sign=standin"));
        index.put("maidpayment.WxOrder", (r, u) -> Json.obj("ret", 0, "prepay_id", "wx_standin_prepay_" + orders,
                "orderid", "standin" + nextOrder(), "createtime", Accounts.now()));
        index.put("maidpayment.setBubble", (r, u) -> vipOnly());
        index.put("maidpayment.setPendant", (r, u) -> vipOnly());
        index.put("maidpayment.setOverhead", (r, u) -> vipOnly());
        index.put("maidpayment.setRemark", (r, u) -> Json.obj("ret", 0, "message", "ok"));
        index.put("np_activity.getRechargeInfo", (r, u) -> Json.obj("ret", 0, "data", Json.arr()));
        index.put("np_activity.updateRechargeInfo", (r, u) -> vipOnly());
        // community (maidSocial)
        index.put("maidSocial.RegisterSocial", (r, u) -> {
            fields(r, u);
            return Json.obj("ret", 0, "data", u.record());
        });
        index.put("maidSocial.GetMaidInfo", (r, u) -> Json.obj("ret", 0, "data", maid()));
        index.put("maidSocial.GetOnlineUserList", PhpAppServer::onlineUsers);
        index.put("maidSocial.GetSocialUserInfo", (r, u) -> Json.obj("ret", 0, "data", userInfo(u)));
        index.put("maidSocial.GetSocialOpUserInfo", (r, u) -> {
            User o = Accounts.byId(r.i("opuserid", 0));
            return o == null ? Json.obj("ret", 1, "msg", "用户不存在") : Json.obj("ret", 0, "data", userInfo(o));
        });
        index.put("maidSocial.ProfileVisit", (r, u) -> ok());
        index.put("maidSocial.UpdateSocialUserField", (r, u) -> {
            fields(r, u);
            return ok();
        });
        index.put("maidSocial.SocialUpdateUserBirthday", (r, u) -> {
            fields(r, u);
            return ok();
        });
        index.put("maidSocial.SocialUpdateUserVoiceDesc", (r, u) -> {
            u.voiceRef = r.any("ref", "voice_ref", "url");
            u.voiceLength = r.i("length", r.i("voice_length", 0));
            return ok();
        });
        index.put("maidSocial.SocialDelUserVoiceDesc", (r, u) -> {
            u.voiceRef = "";
            u.voiceLength = 0;
            return ok();
        });
        index.put("maidSocial.UploadSocialImage", (r, u) -> upload(r, u, "socialimg"));
        index.put("maidSocial.UploadSocialPhoto", (r, u) -> upload(r, u, "socialimg"));
        index.put("maidSocial.UploadSocialAudio", (r, u) -> upload(r, u, "socialaudio"));
        index.put("maidSocial.UploadSocialPhotoRequest", (r, u) -> ok());
        index.put("maidSocial.UploadSocialAudioRequest", (r, u) -> ok());
        index.put("maidSocial.SetCover", (r, u) -> {
            u.headshow = r.any("cover", "headshow", "url", "path");
            return ok();
        });
        index.put("maidSocial.AddSocialPhoto", (r, u) -> {
            u.photos.add(r.any("url", "path", "photo"));
            return ok();
        });
        index.put("maidSocial.DeletePhoto", (r, u) -> {
            u.photos.remove(r.any("url", "path", "photo", "id"));
            return ok();
        });
        index.put("maidSocial.ReplySocialChat", PhpAppServer::reply);
        index.put("maidSocial.SocialGreet", PhpAppServer::greet);
        index.put("maidSocial.GetSocialChatDetailList", PhpAppServer::chatDetail);
        index.put("maidSocial.GetSocialChatDetailListV2", PhpAppServer::chatDetail);
        index.put("maidSocial.GetSocialFriendList", PhpAppServer::friendList);
        index.put("maidSocial.DelSocialFriend", (r, u) -> {
            Accounts.deleteChat(u.id, r.i("opuserid", 0));
            return ok();
        });
        index.put("maidSocial.ClearMsgNum", (r, u) -> ok());
        index.put("maidSocial.GetSysMsgList", (r, u) -> Json.obj("ret", 0, "data", Json.obj("list", Json.arr())));
        index.put("maidSocial.AddBlackList", (r, u) -> ok());
        index.put("maidSocial.Report", (r, u) -> ok());
        index.put("maidSocial.GetSerial", (r, u) -> Json.obj("retCode", 0, "data", Json.obj("serial", 0)));
        index.put("maidSocial.socialGift", (r, u) -> Json.obj("ret", 1, "msg", "礼物数量不足"));
        index.put("maidSocial.socialExchangeGift", (r, u) -> Json.obj("ret", 1, "msg", "礼物数量不足"));
        index.put("maidSocial.GetTopicList", PhpAppServer::topicList);
        index.put("maidSocial.AddTopic", PhpAppServer::addTopic);
        index.put("maidSocial.DelTopic", (r, u) -> {
            synchronized (topics) {
                topics.removeIf(t -> String.valueOf(t.get("id")).equals(r.any("topic", "id", "topicid"))
                        && Integer.valueOf(u.id).equals(t.get("owner")));
            }
            return ok();
        });
        index.put("maidSocial.LikeTopic", (r, u) -> Json.obj("ret", 0, "likeNum", 1));
        index.put("maidSocial.GetComments", (r, u) -> {
            synchronized (topics) {
                List<Map<String, Object>> l = comments(r.s("topic"));
                int from = Math.min(r.i("start", 0), l.size());
                return Json.obj("ret", 0, "data", new ArrayList<>(l.subList(from, Math.min(from + r.i("num", 10), l.size()))));
            }
        });
        index.put("maidSocial.AddComment", PhpAppServer::addComment);
        index.put("maidSocial.DelSelfComment", (r, u) -> {
            synchronized (topics) {
                comments(r.s("topic")).removeIf(c -> c.get("id").equals(r.s("commentid"))
                        && c.get("userid").equals(String.valueOf(u.id)));
            }
            return ok();
        });
        // old events: pages show zero counts, anything that costs is refused
        index.put("maidactionentry.getentrylist", (r, u) -> {
            List<Object> l = new ArrayList<>();
            for (String k : new String[]{"euroaction", "goldeggation", "answeraction"}) {
                l.add(Json.obj("actionkey", k, "type", "alltime", "endtime", String.valueOf(Accounts.now() + 30 * 86400)));
            }
            return Json.obj("ret", 0, "data", l);
        });
        // Euro travel, gold egg and answer match: one free ticket and one free egg a day,
        // postcards and answer scores kept per user, a small plain question set
        index.put("maideurope.getUserStatus", PhpAppServer::europeStatus);
        index.put("maideurope.toTravel", PhpAppServer::toTravel);
        index.put("maideurope.checkPostcard", PhpAppServer::checkPostcard);
        index.put("maideurope.postPostcard", PhpAppServer::postPostcard);
        index.put("maidgoldegg.getUserStatus", (r, u) -> Json.obj("ret", 0, "data", Json.obj("chance", eggChance(u))));
        index.put("maidgoldegg.goldeggClick", PhpAppServer::goldeggClick);
        index.put("maidgoldegg.getlotterynotice", (r, u) -> Json.obj("ret", 0, "data", Json.arr()));
        index.put("maidanswer.getUserToken", (r, u) -> Json.obj("ret", 0, "data", Json.obj("dumplings", events(u).score,
                "free_card", 0, "pay_card", 0)));
        index.put("maidanswer.getAnswerMessage", PhpAppServer::answerMessage);
        index.put("maidanswer.getVipWinners", (r, u) -> Json.obj("ret", 0, "data", Json.arr()));
        index.put("maidanswer.getRankings", PhpAppServer::answerRankings);

        // api.php?cmd=
        api.put("getNick", PhpAppServer::getNick);
        api.put("updUserNick", (r, u) -> {
            u.nick = r.any("nick", "usernick", "userNick", "selfnick");
            return ok();
        });
        api.put("updateUserIcon", (r, u) -> upload(r, u, "usericon"));
        api.put("updateUserPushInfo", (r, u) -> ok());
        api.put("startActive", (r, u) -> ok());
        api.put("chatCallback", (r, u) -> Json.obj("openid", r.s("openid"), "ref", "", "type", 1,
                "ret_message", "收到：" + r.s("msg")));
        api.put("sendFeedback", (r, u) -> {
            StandInServer.feedback = r.s("feedback");
            return ok();
        });
        api.put("bottle", PhpAppServer::bottle);
        api.put("bottleVoice", (r, u) -> Json.obj("ret", 0, "body", ((Map<?, ?>) upload(r, u, "bottlevoice")).get("url")));
        api.put("getTeachList", (r, u) -> Json.obj("ret", 0, "data", Json.arr()));
        api.put("getSelfTeachList", (r, u) -> Json.obj("ret", 0, "data", Json.arr()));

        // other files
        files.put("cms/php/avgGame.php", (r, u) -> Json.obj("updatetime", 1, "if_show_new", Json.obj("加号", 0),
                "game_list", Json.obj()));
        // versionCode 0: never newer than the installed app, so no update is offered
        files.put("ver.json", (r, u) -> Json.obj("versionCode", "0", "versionName", "", "versionMsg", "", "loadUrl", ""));
        files.put("receive_record.json", (r, u) -> Json.obj("ret", 0, "list", Json.arr(), "imageList", Json.arr()));
        files.put("itad.json", (r, u) -> Json.obj());
        files.put("qhad.json", (r, u) -> Json.obj());
        files.put(".html", (r, u) -> html("page"));
        files.put("report_page", (r, u) -> html("report"));
    }

    private PhpAppServer() { }

    /** Answers one request; returns a Map/List (sent as JSON), a String (sent as HTML) or null (404). */
    static Object handle(Req r) throws IOException {
        User u = Accounts.caller(r.s("token"), r.s("openid"));
        Call c;
        String name;
        if (r.path.endsWith("index.php")) {
            name = r.s("mod") + "." + r.s("act");
            c = index.get(name);
        } else if (r.path.endsWith("api.php")) {
            name = "cmd=" + r.s("cmd");
            c = api.get(r.s("cmd"));
        } else {
            name = r.path;
            c = null;
            for (Map.Entry<String, Call> e : files.entrySet()) {
                if (r.path.endsWith(e.getKey())) c = e.getValue();
            }
            if (c == null) {
                StandInServer.log("no file " + r.path);
                return null;
            }
        }
        if (c == null) {
            StandInServer.log("unknown call " + name + " " + r.p);
            return Json.obj("ret", 0, "retCode", 0, "result", 0, "msg", "ok", "data", Json.obj());
        }
        return c.run(r, u);
    }

    private static Map<String, Object> ok() {
        return Json.obj("ret", 0, "msg", "ok");
    }

    private static Map<String, Object> vipOnly() {
        return Json.obj("ret", 1, "msg", "仅限VIP使用", "message", "仅限VIP使用");
    }

    private static synchronized int nextOrder() {
        return orders++;
    }

    // ---- Euro travel, gold egg, answer match ----

    /** A user's event state: postcards per city (count of each of its 5 cards), free-use days. */
    static final class Events {
        final Map<String, int[]> cards = new LinkedHashMap<>();
        long ticketDay = -1;
        long eggDay = -1;
        int drawn;
        int question;
        int score;
        int right;
        boolean answered;
    }

    private static final String[] CITIES = {"italy", "france", "germany", "netherlands", "uk"};
    private static final String[] CITY_NAMES = {"意大利", "法国", "德国", "荷兰", "英国"};
    /** question, right answer, choices */
    private static final String[][] QUESTIONS = {{"端午节吃什么？", "粽子", "月饼|粽子|汤圆|饺子"},
            {"端午节在农历几月？", "五月", "八月|正月|五月|九月"}};
    private static final Map<Integer, Events> events = new LinkedHashMap<>();

    private static synchronized Events events(User u) {
        Events e = events.get(u.id);
        if (e == null) {
            events.put(u.id, e = new Events());
            for (String c : CITIES) e.cards.put(c, new int[5]);
        }
        return e;
    }

    private static long today() {
        return Accounts.now() / 86400;
    }

    private static int freeTicket(Events e) {
        return e.ticketDay == today() ? 0 : 1;
    }

    private static Map<String, Object> card(String city, int id) {
        String url = "http://files.example/postcard/" + city + "_" + id;
        return Json.obj("cardid", String.valueOf(id), "url", url + ".jpg", "thumbnail", url + "_s.jpg");
    }

    private static synchronized Object europeStatus(Req r, User u) {
        Events e = events(u);
        Map<String, Object> process = new LinkedHashMap<>();
        int userCard = 0;
        for (int i = 0; i < CITIES.length; i++) {
            int kinds = 0;
            for (int n : e.cards.get(CITIES[i])) if (n > 0) kinds++;
            userCard += kinds;
            process.put(CITIES[i], Json.obj("city_name", CITY_NAMES[i], "status", 1, "all_card", 5, "user_card", kinds));
        }
        return Json.obj("ret", 0, "data", Json.obj("all_card", 5 * CITIES.length, "user_card", userCard, "rank", 0,
                "complete_stat", 0, "free_ticket", freeTicket(e), "pay_ticket", 0, "process", process));
    }

    private static synchronized Object toTravel(Req r, User u) {
        Events e = events(u);
        String city = r.s("cityid");
        int num = r.i("num", 1);
        int[] cards = e.cards.get(city);
        if (cards == null) return Json.obj("ret", 1, "msg", "城市不存在");
        if (freeTicket(e) < num) return Json.obj("ret", 1, "msg", "机票不足");
        e.ticketDay = today();
        List<Object> got = new ArrayList<>();
        for (int k = 0; k < num; k++) {
            int id = e.drawn++ % 5;
            cards[id]++;
            got.add(card(city, id + 1));
        }
        return Json.obj("ret", 0, "data", Json.obj("card", got));
    }

    private static synchronized Object checkPostcard(Req r, User u) {
        Map<String, Object> all = new LinkedHashMap<>();
        for (String city : CITIES) {
            Map<String, Object> stat = new LinkedHashMap<>();
            int[] cards = events(u).cards.get(city);
            for (int id = 1; id <= 5; id++) {
                Map<String, Object> c = card(city, id);
                c.put("num", cards[id - 1]);
                c.put("status", cards[id - 1] > 0 ? 1 : 0);
                stat.put(String.valueOf(id), c);
            }
            all.put(city, Json.obj("card_stat", stat));
        }
        return Json.obj("ret", 0, "data", Json.obj("card", all));
    }

    private static synchronized Object postPostcard(Req r, User u) {
        int[] cards = events(u).cards.get(r.s("cityid"));
        int id = r.i("cardid", 0);
        if (cards == null || id < 1 || id > 5 || cards[id - 1] <= 0) return Json.obj("ret", 1, "msg", "明信片不足");
        return ok();
    }

    private static synchronized int eggChance(User u) {
        return events(u).eggDay == today() ? 0 : 1;
    }

    private static synchronized Object goldeggClick(Req r, User u) {
        if (eggChance(u) == 0) return Json.obj("ret", 1, "msg", "今日次数已用完");
        events(u).eggDay = today();
        return Json.obj("ret", 0, "data", Json.obj("lotteryid", 0, "title", "谢谢参与", "isprice", false, "chance", 0));
    }

    private static synchronized Object answerMessage(Req r, User u) {
        Events e = events(u);
        String send = r.s("send");
        Map<String, Object> m = Json.obj("ret", 0, "msg", "ok", "isError", 0, "tokenAdd", 0, "message", "", "ref", "");
        if (r.i("first", 0) != 1 && !send.isEmpty()) {
            e.answered = true;
            if (send.equals(QUESTIONS[e.question % QUESTIONS.length][1])) {
                e.score++;
                e.right++;
                e.question++;
                m.put("tokenAdd", 1);
                m.put("message", "回答正确");
            } else {
                m.put("isError", 1);
                m.put("message", "回答错误");
            }
        }
        String[] q = QUESTIONS[e.question % QUESTIONS.length];
        m.put("query", q[0]);
        m.put("answerList", java.util.Arrays.asList(q[2].split("\\|")));
        m.put("tokenCount", e.score);
        m.put("freeCard", 0);
        m.put("payCard", 0);
        return m;
    }

    private static synchronized Object answerRankings(Req r, User u) {
        List<Map.Entry<Integer, Events>> players = new ArrayList<>();
        for (Map.Entry<Integer, Events> en : events.entrySet()) if (en.getValue().answered) players.add(en);
        players.sort((a, b) -> b.getValue().score - a.getValue().score);
        Events mine = events(u);
        Map<String, Object> me = Json.obj("nick", u.nick, "index", 0, "right_num", mine.right, "score", mine.score);
        List<Object> ranking = new ArrayList<>();
        for (int i = 0; i < players.size(); i++) {
            User o = Accounts.byId(players.get(i).getKey());
            Events ev = players.get(i).getValue();
            Map<String, Object> row = Json.obj("nick", o == null ? "" : o.nick, "index", i + 1, "right_num", ev.right, "score", ev.score);
            ranking.add(row);
            if (o == u) me = row;
        }
        return Json.obj("ret", 0, "msg", "ok", "data", Json.obj("rank", me, "ranking", ranking));
    }

    private static String html(String what) {
        return "<html><head><meta charset=\"utf-8\"></head><body>" + what + "</body></html>";
    }

    private static Object appconfig(Req r, User u) {
        String sign = "standin-sign-" + u.id;
        return Json.obj("ret", 0, "photosign", sign, "newphotosign", sign, "cossign", sign, "maidsocial", 1,
                // the TCP online server: this machine, at the TCP stand-in's port
                "host", Json.obj("onlineSvr", "127.0.0.1", "onlineSvrPort", StandInServer.TCP_PORT),
                // no statistics, no ad switching, no white-bar event, no interstitial ads
                "ifstatistics", 0, "adchange", 0, "alladcount", 0, "whitebarstatus", 0, "interstitialad", 0,
                "android", Json.obj("qqQun", "", "activity", Json.obj("YY", 0, "QQqun", 0, "weibo", 0, "tieba", 0, "wechat", 0)));
    }

    private static Object getNick(Req r, User u) {
        return Json.obj("ret", 0, "nick", u.nick, "npcnick", "", "level", 1, "title", "初次相识",
                "next_level", 2, "next_title", "", "next_day", 1, "next_prior", "", "signdays", 0, "lastsign", 0);
    }

    private static Object giftConfig(Req r, User u) {
        Map<String, Object> config = new LinkedHashMap<>();
        Map<String, Object> available = new LinkedHashMap<>();
        for (int id = 1; id <= 4; id++) {
            config.put(String.valueOf(id), Json.obj("name", "礼物" + id, "tips", "", "vip", 0));
            available.put(String.valueOf(id), 0);
        }
        return Json.obj("retCode", 0, "ret", 0, "giftConfig", config, "available", available);
    }

    private static Object checkBind(Req r, User u) {
        if ("0".equals(u.qq)) return Json.obj("result", 0);
        return Json.obj("result", 560, "body", Json.obj("platformid", u.qq, "accessToken", "", "nickname", u.nick,
                "icon", u.headshow));
    }

    /** The maid's own community card (userid 0, as the app shows her). */
    private static Map<String, Object> maid() {
        return Json.obj("userid", "0", "nick", "萌萌", "city", "", "sex", 0, "age", 16, "hobby", "", "tag", "",
                "headshow", FileStore.DEFAULT_AVATAR, "giftnum", "0", "description", "");
    }

    private static Map<String, Object> userInfo(User u) {
        Map<String, Object> m = u.record();
        Map<String, Object> exchange = new LinkedHashMap<>();
        Map<String, Object> held = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> g : u.received.entrySet()) {
            held.put(String.valueOf(g.getKey()), g.getValue());
            exchange.put(String.valueOf(g.getKey()), GameRpc.exchangeCost(g.getKey()));
        }
        m.put("exchange", exchange);
        m.put("receive", held);
        m.put("convertible", held);
        return m;
    }

    /** Takes the profile fields a request names ("key"/"value" pairs or the field names). */
    private static void fields(Req r, User u) {
        Map<String, String> f = new HashMap<>(r.p);
        if (f.containsKey("key")) f.put(f.get("key"), f.get("value"));
        for (Map.Entry<String, String> e : f.entrySet()) {
            String k = e.getKey();
            String v = e.getValue() == null ? "" : e.getValue();
            int n = v.matches("-?\\d+") ? Integer.parseInt(v) : 0;
            if (k.equals("nick")) u.nick = v;
            else if (k.equals("sex")) u.sex = n;
            else if (k.equals("age")) u.age = n;
            else if (k.equals("birthday")) u.birthday = n;
            else if (k.equals("city")) u.city = v;
            else if (k.equals("description")) u.description = v;
            else if (k.equals("tag")) u.tag = v;
            else if (k.equals("hobby")) u.hobby = v;
            else if (k.equals("headshow")) u.headshow = v;
        }
    }

    private static Object onlineUsers(Req r, User u) {
        List<Object> l = new ArrayList<>();
        for (User o : Accounts.all()) {
            if (o != u) l.add(o.record());
        }
        return Json.obj("ret", 0, "data", Json.obj("maid", maid(), "list", l));
    }

    private static Object upload(Req r, User u, String dir) throws IOException {
        String url = "";
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            url = FileStore.save(dir, u.id + "_" + System.currentTimeMillis() + "_" + r.fileNames.get(f.getKey()), f.getValue());
        }
        if (dir.equals("usericon") && !url.isEmpty()) u.headshow = url;
        return Json.obj("ret", 0, "msg", "ok", "path", url, "url", url);
    }

    /** The old drift-bottle chat and its profile (api.php?cmd=bottle, form field "method"). */
    private static Object bottle(Req r, User u) {
        switch (r.s("method")) {
            case "user": // the bottle profile; a nickname another user already has is refused with 546
                for (User o : Accounts.all()) {
                    if (o != u && o.nick.equals(r.s("name"))) return "546";
                }
                u.nick = r.s("name");
                u.sex = r.i("sex", u.sex);
                return Json.obj("result", 0, "userid", u.id);
            case "replyBottleV2":
                Accounts.addMessage(u.id, r.i("opuserid", 0), r.i("type", 1), r.s("content"), r.s("refer"));
                return Json.obj("result", 0);
            case "desc": { // the chat with opuserid, newest first: num lines from start
                User op = Accounts.byId(r.i("opuserid", 0));
                List<Accounts.Msg> chat = Accounts.chat(u.id, r.i("opuserid", 0));
                List<Object> list = new ArrayList<>();
                for (int i = chat.size() - 1 - r.i("start", 0); i >= 0 && list.size() < r.i("num", 10); i--) {
                    Accounts.Msg m = chat.get(i);
                    list.add(Json.obj("content", m.content, "opuserid", String.valueOf(m.to), "type", m.type,
                            "ref", m.ref, "createtime", String.valueOf(m.createtime)));
                }
                return Json.obj("icon", u.headshow, "opicon", op == null ? "" : op.headshow, "user_bottle_list", list);
            }
            default:
                return Json.obj("ret", 0, "result", Json.arr(), "user_bottle_list", Json.arr(), "descStart", 0);
        }
    }

    private static Object reply(Req r, User u) {
        Accounts.Msg m = Accounts.addMessage(u.id, r.i("opuserid", 0), r.i("type", 1), r.s("content"),
                r.any("refer", "ref"));
        return Json.obj("ret", 0, "data", Json.obj("id", m.id, "createtime", m.createtime));
    }

    private static Object greet(Req r, User u) {
        Accounts.Msg m = Accounts.addMessage(u.id, r.i("opuserid", 0), 1, "你好！", "");
        return Json.obj("ret", 0, "data", Json.obj("content", m.content, "createtime", m.createtime));
    }

    private static Map<String, Object> msgItem(Accounts.Msg m) {
        User from = Accounts.byId(m.from);
        return Json.obj("id", String.valueOf(m.id), "content", m.content, "createtime", m.createtime,
                "opheadshow", from == null ? "" : from.headshow, "opnick", from == null ? "" : from.nick,
                "opuserid", String.valueOf(m.to), "ref", m.ref, "type", m.type, "userid", String.valueOf(m.from));
    }

    private static Object chatDetail(Req r, User u) {
        User o = Accounts.byId(r.i("opuserid", 0));
        List<Object> l = new ArrayList<>();
        for (Accounts.Msg m : Accounts.chat(u.id, r.i("opuserid", 0))) l.add(msgItem(m));
        return Json.obj("ret", 0, "data", Json.obj("opheadshow", o == null ? "" : o.headshow, "next", 0, "list", l));
    }

    private static Object friendList(Req r, User u) {
        List<Object> l = new ArrayList<>();
        for (Accounts.Msg m : Accounts.conversations(u.id)) {
            int opId = m.from == u.id ? m.to : m.from;
            User o = Accounts.byId(opId);
            l.add(Json.obj("id", String.valueOf(m.id), "type", m.type, "content", m.content, "lastupdate", m.createtime,
                    "opheadshow", o == null ? "" : o.headshow, "opnick", o == null ? "" : o.nick,
                    "opuserid", String.valueOf(opId), "new_msg_num", 0, "isvip", 0));
        }
        return Json.obj("ret", 0, "data", Json.obj("list", l));
    }

    private static Object topicList(Req r, User u) {
        List<Object> l = new ArrayList<>();
        synchronized (topics) {
            for (int k = topics.size() - 1; k >= 0; k--) {
                Map<String, Object> t = new LinkedHashMap<>(topics.get(k));
                t.remove("owner");
                List<Map<String, Object>> said = comments(String.valueOf(t.get("id")));
                t.put("total", String.valueOf(said.size()));
                t.put("commented", said.stream().anyMatch(c -> c.get("userid").equals(String.valueOf(u.id))) ? "1" : "0");
                t.put("comment", new ArrayList<>(said.subList(0, Math.min(10, said.size()))));
                l.add(t);
            }
        }
        return Json.obj("ret", 0, "data", l);
    }

    private static Object addTopic(Req r, User u) {
        synchronized (topics) {
            Map<String, Object> t = Json.obj("id", String.valueOf(nextOrder()), "owner", u.id,
                    "userid", String.valueOf(u.id), "nick", u.nick, "headshow", u.headshow, "vip", "0",
                    "content", r.s("content"), "audiourl", r.s("audiourl"), "imgurl", r.s("imgurl"),
                    "length", r.s("length", "0"), "lastupdate", Accounts.now(), "likenum", "0",
                    "liked", "0");
            topics.add(t);
        }
        return ok();
    }

    /** The comments on a topic, newest first; callers hold the topics lock. */
    private static List<Map<String, Object>> comments(String topic) {
        return comments.computeIfAbsent(topic, k -> new ArrayList<>());
    }

    private static Object addComment(Req r, User u) {
        synchronized (topics) {
            int id = nextOrder();
            comments(r.s("topic")).add(0, Json.obj("id", String.valueOf(id), "userid", String.valueOf(u.id),
                    "username", u.nick, "usericon", u.headshow, "vip", "0", "content", r.s("message"),
                    "ref", r.s("ref"), "length", r.s("length", "0")));
            return Json.obj("ret", 0, "data", Json.obj("commentid", id));
        }
    }
}
