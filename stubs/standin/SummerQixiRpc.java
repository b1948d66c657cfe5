package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Accounts.User;
import standin.GameRpc.Call;
import standin.GameRpc.Fail;

/**
 * Stand-in replies of the old summer-love dating game (summerlove.*) and the qixi voice-match event
 * (doubleseventh.*), per user: energy is spent and stars and cards earned in play, nothing can be
 * bought (no cakes, chocolates, paid tries or grab/send cards), the wish lottery is not drawn.
 */
final class SummerQixiRpc {

    /** Main-task steps before the story ends. */
    private static final int STORY_STEPS = 3;
    private static final String[] PLACES = {"学校", "商场", "游乐场", "景点", "海边"};

    static final class Summer {
        int level = 1, experience, energy = 100, step, star, freeGift = 3, moodChange, tries;
        boolean ended, lotteryTaken, special;
        final int[] gifts = new int[6];
        final int[] cards = new int[5];
        final int[] cardsUsed = new int[5];
        final int[] wished = new int[5];

        int phase() {
            return Math.min(5, 1 + (level - 1) / 4);
        }

        void gain(int exp) {
            experience = Math.max(0, experience + exp);
            while (experience >= level * 50) {
                experience -= level * 50;
                level++;
            }
        }
    }

    static final class Qixi {
        int sex, constellation, freeSend = 3, freeReceive = 3;
        long birthday;
    }

    private static final Map<Integer, Summer> summers = new HashMap<>();
    private static final Map<Integer, Qixi> qixis = new HashMap<>();
    private static final int[] wishPeople = new int[5];
    /** voices sent in the second act: {id, userid, url, duration, reports} */
    private static final List<Object[]> voices = new ArrayList<>();

    private SummerQixiRpc() { }

    static void register(Map<String, Call> calls) {
        calls.put("summerlove.enter_main_task", (r, u) -> mainTask(u, 0, null));
        calls.put("summerlove.answer_main", SummerQixiRpc::answerMain);
        calls.put("summerlove.reset_user", (r, u) -> {
            Summer s = summer(u);
            s.step = 0;
            s.ended = false;
            s.lotteryTaken = false;
            return mainTask(u, 0, null);
        });
        calls.put("summerlove.use_energy_items", (r, u) -> {
            throw new Fail(1, "道具不足");
        });
        calls.put("summerlove.side_page", (r, u) -> Json.obj("user", user(u), "entry",
                Json.obj("a", 10, "b", 15, "c", 20, "d", 25, "e", 30)));
        calls.put("summerlove.enter_side_task", SummerQixiRpc::enterSide);
        calls.put("summerlove.answer_side", SummerQixiRpc::answerSide);
        calls.put("summerlove.enter_special_task", (r, u) -> {
            summer(u).special = true;
            return scene(u, "特殊场景", "http://files.example/summer_love_scene_special.png");
        });
        calls.put("summerlove.answer_special", SummerQixiRpc::answerSide);
        calls.put("summerlove.user_info", SummerQixiRpc::userInfo);
        calls.put("summerlove.giving_gift", SummerQixiRpc::givingGift);
        calls.put("summerlove.getting_gift", SummerQixiRpc::gettingGift);
        calls.put("summerlove.wish_card_page", (r, u) -> cardPage(u));
        calls.put("summerlove.get_wish_card", SummerQixiRpc::getWishCard);
        calls.put("summerlove.ending_lottery", SummerQixiRpc::endingLottery);
        calls.put("summerlove.wish_page", (r, u) -> wishPage(u));
        calls.put("summerlove.wish", SummerQixiRpc::wish);
        calls.put("summerlove.lottery_result", (r, u) -> Json.obj("status", 0, "giftid", 0, "flag", 0));
        calls.put("summerlove.exchange_gift", (r, u) -> {
            throw new Fail(1, "未中奖，无法领取");
        });
        calls.put("doubleseventh.main_page", (r, u) -> qixiPage(u));
        calls.put("doubleseventh.edit_user_info", SummerQixiRpc::editUserInfo);
        calls.put("doubleseventh.receive_voice_page", SummerQixiRpc::voicePage);
        calls.put("doubleseventh.send_voice_complete", SummerQixiRpc::sendVoice);
        calls.put("doubleseventh.random_voice", SummerQixiRpc::randomVoice);
        calls.put("doubleseventh.report_voice", (r, u) -> {
            synchronized (voices) {
                for (Object[] v : voices) {
                    if ((Integer) v[0] == r.i("voiceid", 0)) v[4] = (Integer) v[4] + 1;
                }
            }
            return Json.obj();
        });
    }

    private static synchronized Summer summer(User u) {
        return summers.computeIfAbsent(u.id, k -> new Summer());
    }

    private static synchronized Qixi qixi(User u) {
        return qixis.computeIfAbsent(u.id, k -> new Qixi());
    }

    // ---- summer love ----

    private static Map<String, Object> user(User u) {
        Summer s = summer(u);
        return Json.obj("level", s.level, "experience", s.experience, "next_level_experience", s.level * 50,
                "phase", s.phase(), "energy", s.energy, "recover_time", s.energy < 100 ? 60 : 0,
                "header", u.headshow, "cake", 0, "chocolate", 0);
    }

    private static Map<String, Object> choices(String a, String b, String c) {
        return Json.obj("A", a, "B", b, "C", c);
    }

    /** The current step (null once the story has ended); status 6000 = it has just ended, 7000 = start again. */
    private static Object mainTask(User u, int status, String reply) {
        Summer s = summer(u);
        Object task = null;
        if (!s.ended) {
            task = Json.obj("question", "第" + (s.step + 1) + "天，她约你出去，你会怎么做？", "reply", reply,
                    "experience", 0, "choices", choices("马上答应", "问问去哪里", "改天吧"));
        } else if (status == 0) {
            status = 7000;
        }
        return Json.obj("status", status, "user", user(u), "task", task);
    }

    private static Object answerMain(Req r, User u) throws Fail {
        Summer s = summer(u);
        if (s.ended) return mainTask(u, 7000, null);
        if (s.energy < 10) throw new Fail(1, "体力不足");
        int choice = Math.max(1, Math.min(3, r.i("choice", 1)));
        int exp = new int[]{5, 3, 1}[choice - 1];
        s.energy -= 10;
        s.gain(exp);
        String reply = new String[]{"太好了，我很期待！", "去海边走走吧。", "好吧……"}[choice - 1];
        if (++s.step >= STORY_STEPS) {
            s.ended = true;
            return Json.obj("status", 6000, "user", user(u), "task", null);
        }
        Map<String, Object> result = Json.obj("status", 0, "user", user(u));
        @SuppressWarnings("unchecked")
        Map<String, Object> task = (Map<String, Object>) ((Map<String, Object>) mainTask(u, 0, reply)).get("task");
        task.put("experience", exp);
        result.put("task", task);
        return result;
    }

    private static Object scene(User u, String name, String background) {
        return Json.obj("user", Json.obj("header", u.headshow), "task", Json.obj("scene", name, "background", background,
                "question", "在" + name + "，她问你想做什么？", "choices", choices("陪她散步", "请她吃东西", "拍张合照")));
    }

    private static Object enterSide(Req r, User u) throws Fail {
        Summer s = summer(u);
        int id = Math.max(1, Math.min(5, r.i("taskid", 1)));
        int cost = 5 + 5 * id;
        if (s.energy < cost) throw new Fail(1, "体力不足");
        s.energy -= cost;
        s.special = false;
        return scene(u, PLACES[id - 1], "http://files.example/summer_love_scene_" + id + ".png");
    }

    private static Object answerSide(Req r, User u) {
        Summer s = summer(u);
        int choice = Math.max(1, Math.min(3, r.i("choice", 1)));
        int exp = new int[]{5, 2, -3}[choice - 1] * (s.special ? 2 : 1);
        s.gain(exp);
        String reply = new String[]{"和你在一起真开心。", "谢谢你，很好吃！", "照片拍得不太好看……"}[choice - 1];
        return Json.obj("user", Json.obj("header", u.headshow), "task", Json.obj("reply", reply, "experience", exp));
    }

    private static Object userInfo(Req r, User u) {
        Summer s = summer(u);
        Map<String, Object> gift = Json.obj();
        for (int i = 0; i < 6; i++) gift.put(String.valueOf((char) ('A' + i)), s.gifts[i]);
        Object result = Json.obj("user", Json.obj("level", s.level, "free_gift", s.freeGift, "paid_gift", 0,
                "gift", gift), "mood_change", s.moodChange);
        s.moodChange = 0;
        return result;
    }

    private static Object givingGift(Req r, User u) throws Fail {
        Summer s = summer(u);
        int id = r.i("giftid", 0);
        if (id < 1 || id > 6 || s.gifts[id - 1] <= 0) throw new Fail(1, "礼物不足");
        s.gifts[id - 1]--;
        s.moodChange = 2 * id;
        s.gain(s.moodChange);
        return Json.obj();
    }

    private static Object gettingGift(Req r, User u) {
        Summer s = summer(u);
        if (s.freeGift <= 0) return Json.obj("error", "203", "gift", Json.arr());
        s.freeGift--;
        int id = 1 + (u.id + s.tries++) % 6;
        s.gifts[id - 1]++;
        return Json.obj("error", "0", "gift", Json.arr(Json.obj("giftid", id, "amount", 1)));
    }

    private static Object cardPage(User u) {
        Summer s = summer(u);
        Map<String, Object> cards = Json.obj();
        for (int i = 0; i < 5; i++) {
            cards.put(String.valueOf((char) ('A' + i)), Json.obj("star", 10 * (i + 1), "get", s.cards[i]));
        }
        return Json.obj("star", s.star, "wish_card", cards);
    }

    private static Object getWishCard(Req r, User u) throws Fail {
        Summer s = summer(u);
        int id = r.i("cardid", 0);
        if (id < 1 || id > 5) throw new Fail(1, "没有这张卡");
        if (s.cards[id - 1] == 1) throw new Fail(1, "已经兑换过了");
        if (s.star < 10 * id) throw new Fail(1, "恋爱之星不足，无法兑换");
        s.star -= 10 * id;
        s.cards[id - 1] = 1;
        return cardPage(u);
    }

    /** The ending's reward: 10 love stars, once per ending. */
    private static Object endingLottery(Req r, User u) throws Fail {
        Summer s = summer(u);
        if (!s.ended || s.lotteryTaken) throw new Fail(1, "还没有可以领取的奖励");
        s.lotteryTaken = true;
        s.star += 10;
        return Json.obj("star", s.star);
    }

    private static Object wishPage(User u) {
        Summer s = summer(u);
        Map<String, Object> cards = Json.obj();
        Map<String, Object> people = Json.obj();
        Map<String, Object> status = Json.obj();
        for (int i = 0; i < 5; i++) {
            cards.put(String.valueOf((char) ('A' + i)), Json.obj("get", s.cards[i], "used", s.cardsUsed[i]));
            people.put("p" + (i + 1), wishPeople[i]);
            status.put("p" + (i + 1), s.wished[i]);
        }
        return Json.obj("wish_card", cards, "wish_people", people, "wish_status", status);
    }

    private static Object wish(Req r, User u) throws Fail {
        Summer s = summer(u);
        int id = r.i("wishid", 0);
        if (id < 1 || id > 5) throw new Fail(1, "没有这个愿望");
        if (s.wished[id - 1] == 1) throw new Fail(1, "已经许过这个愿望了");
        for (int i = 0; i < 5; i++) {
            if (s.cards[i] == 1 && s.cardsUsed[i] == 0) {
                s.cardsUsed[i] = 1;
                s.wished[id - 1] = 1;
                synchronized (wishPeople) {
                    wishPeople[id - 1]++;
                }
                return Json.obj();
            }
        }
        throw new Fail(1, "没有可用的许愿卡");
    }

    // ---- qixi ----

    private static Object qixiPage(User u) {
        Qixi q = qixi(u);
        Map<String, Object> user = Json.obj("userid", u.id, "sex", q.sex, "birthday", q.birthday,
                "constellation", q.constellation, "free_send_voice_times", q.freeSend, "paid_send_voice_times", 0,
                "free_receive_voice_times", q.freeReceive, "paid_receive_voice_times", 0, "vip_status", 0,
                "charm", 0, "chat_girl_status", 0);
        Object match = null;
        if (q.constellation > 0) {
            int c = q.constellation - 1;
            match = Json.obj("A", Json.obj("match", String.valueOf((c + 4) % 12 + 1), "rate", 95),
                    "B", Json.obj("match", String.valueOf((c + 8) % 12 + 1), "rate", 90),
                    "C", Json.obj("match", String.valueOf(c + 1), "rate", 85));
        }
        return Json.obj("user", user, "match", match);
    }

    private static Object editUserInfo(Req r, User u) throws Fail {
        int constellation = r.i("constellation", 0);
        if (constellation < 1 || constellation > 12) throw new Fail(1, "请先填写生日");
        Qixi q = qixi(u);
        q.constellation = constellation;
        q.sex = r.i("sex", 1) == 0 ? 0 : 1;
        q.birthday = (long) Double.parseDouble(r.s("birthday", "0"));
        u.sex = q.sex;
        return Json.obj();
    }

    private static Object voicePage(Req r, User u) {
        List<Object> list = new ArrayList<>();
        synchronized (voices) {
            for (int i = voices.size() - 1; i >= 0 && list.size() < 20; i--) {
                User sender = Accounts.byId((Integer) voices.get(i)[1]);
                if (sender != null && sender != u) list.add(Json.obj("headshow", sender.headshow, "sex", sender.sex));
            }
        }
        return Json.obj("user_list", list);
    }

    private static Object sendVoice(Req r, User u) throws Fail {
        Qixi q = qixi(u);
        if (q.freeSend <= 0) throw new Fail(1, "发送次数不足");
        String url = r.s("voice");
        if (url.isEmpty()) throw new Fail(1, "语音上传失败");
        q.freeSend--;
        synchronized (voices) {
            voices.add(new Object[]{voices.size() + 1, u.id, url, r.i("duration", 0), 0});
        }
        return Json.obj();
    }

    private static Object randomVoice(Req r, User u) throws Fail {
        Qixi q = qixi(u);
        if (q.freeReceive <= 0) throw new Fail(1, "抓取次数不足");
        Object[] voice = null;
        synchronized (voices) {
            for (int i = voices.size() - 1; i >= 0 && voice == null; i--) {
                if ((Integer) voices.get(i)[1] != u.id) voice = voices.get(i);
            }
        }
        if (voice == null) throw new Fail(1, "还没有人发语音，等等再来吧");
        q.freeReceive--;
        User sender = Accounts.byId((Integer) voice[1]);
        return Json.obj("chosen_user", Json.obj("userid", sender.id, "nickname", sender.nick, "headshow",
                sender.headshow, "sex", sender.sex, "vip_status", 0),
                "voice", Json.obj("id", voice[0], "url", voice[2], "duration", voice[3], "report_times", voice[4]));
    }
}
