package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the live module's HTTP server (http://live.social-app.example/v1/..., see
 * qsbk.app.live.net.ApiEndpoints for the fields read). A small plain set of 1v1 anchors (ids
 * FIRST_ANCHOR.., PAGE_SIZE a page, PAGES pages; origin 1, origin_id = id), made from the id.
 * The room WebSocket is LiveSocket. Recharge orders are made but never paid. "err" non-zero with
 * "err_msg" is a failure.
 */
final class LiveApi {

    private static final int FIRST_ANCHOR = 101, PAGE_SIZE = 4, PAGES = 2;
    /** "origin:origin_id" of the users followed */
    private static final Set<String> follows = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger orders = new AtomicInteger(1);

    private LiveApi() { }

    static Object handle(Req r) {
        String[] p = r.path.split("/");
        switch (r.path) {
            case "/v1/adventure/list":
                return list(r);
            case "/v1/adventure/query":
                return isAnchor(r.i("user_id", 0)) ? adventure(r.i("user_id", 0), true) : err("not a 1v1 anchor");
            case "/v1/adventure/room":
                return Json.obj("err", 0, "roomID", r.i("room_id", 0), "srvIP", "127.0.0.1:" + LiveSocket.PORT,
                        "sys_msg", "Room " + r.s("room_id") + ": be kind, no ads.");
            case "/v1/config":
                return Json.obj("err", 0, "version_code", 1, "gifts", Json.arr(
                        Json.obj("gd", 1, "pr", 10, "name", "Rose", "type", 0),
                        Json.obj("gd", 2, "pr", 50, "name", "Heart", "type", 0),
                        Json.obj("gd", 3, "pr", 100, "name", "Crown", "type", 0)));
            case "/v1/auth/verified":
                return Json.obj("err", 0, "code", isAnchor(r.i("source_id", 0)) ? 2 : 0, "manual", 0);
            case "/v1/adventure/call/valid":
                int id = r.i("query_source_id", 0);
                return isAnchor(id) && status(id) == 1 ? ok() : err("the anchor can't take calls now");
            case "/v1/adventure/user/switch":
            case "/v1/adventure/report":
                return ok();
            case "/v1/user/follow":
                follows.add(r.s("f_source") + ":" + r.s("f_uid"));
                return ok();
            case "/v1/pay/order":
                return Json.obj("err", 0, "order_info", "out_trade_no=live" + orders.getAndIncrement()
                        + "&coins=" + r.s("coins", "0") + "&buyer=" + r.s("source") + "_" + r.s("source_id")
                        + "&subject=coins&sign=standin");
            default:
        }
        if (p.length == 5 && r.path.startsWith("/v1/user/") && p[4].equals("info")) return userInfo(p[3]);
        if (p.length == 6 && r.path.startsWith("/v1/adventure/user/") && p[5].equals("card")) return user(num(p[4]));
        return null;
    }

    /** A page of anchors; the caller itself is left out, pages after the last are empty. */
    private static Object list(Req r) {
        int page = Math.max(1, r.i("page", 1));
        List<Object> feeds = new ArrayList<>();
        for (int i = 0; page <= PAGES && i < PAGE_SIZE; i++) {
            int id = FIRST_ANCHOR + (page - 1) * PAGE_SIZE + i;
            if (id != r.i("source_id", 0)) feeds.add(adventure(id, true));
        }
        return Json.obj("err", 0, "page", page, "feeds", feeds);
    }

    private static Object userInfo(String idText) {
        long id = num(idText);
        Map<String, Object> u = user(id);
        List<Object> gallery = new ArrayList<>();
        for (Object url : (List<?>) u.get("gallery_urls")) gallery.add(Json.obj("gallery_url", url));
        Map<String, Object> reply = Json.obj("err", 0, "user", u, "gallery", gallery);
        if (isAnchor(id)) {
            reply.put("cover_video", Json.obj("source", FileStore.URL_BASE + "live/cover_" + id + ".mp4",
                    "thumbnail", FileStore.URL_BASE + "live/cover_" + id + ".jpg"));
        }
        return reply;
    }

    /** By id % 4: 1 and 2 online (1), 3 resting (0), 0 on a call (2). */
    private static int status(long id) {
        return id % 4 == 0 ? 2 : id % 4 == 3 ? 0 : 1;
    }

    private static boolean isAnchor(long id) {
        return id >= FIRST_ANCHOR && id < FIRST_ANCHOR + PAGE_SIZE * PAGES;
    }

    private static Map<String, Object> adventure(long id, boolean withAuthor) {
        long price = 10 + id % 3 * 10;
        Map<String, Object> a = Json.obj("price", price, "audio_price", id % 4 == 2 ? 0 : price / 2,
                "status", status(id), "room_id", 5000 + id, "is1v1", 1);
        if (withAuthor) a.put("author", user(id));
        return a;
    }

    private static Map<String, Object> user(long id) {
        boolean anchor = isAnchor(id);
        String media = FileStore.URL_BASE + "live/" + (anchor ? "anchor_" : "user_") + id;
        Map<String, Object> u = Json.obj("id", id, "name", (anchor ? "Anchor " : "User ") + id, "headurl", media + "_head.jpg",
                "age", 20 + id % 8, "gender", 1 + id % 2, "nick_id", 10000 + id, "origin", 1, "origin_id", id,
                "intro", anchor ? "1v1 video and voice calls" : "", "is_follow", follows.contains("1:" + id), "vip", 0,
                "code", anchor ? 2 : 0, "is_1v1_anchor", anchor,
                "gallery_urls", anchor ? Json.arr(media + "_1.jpg", media + "_2.jpg") : Json.arr(),
                "video_urls", anchor ? Json.arr(media + ".mp4") : Json.arr());
        if (anchor) u.put("adventure", adventure(id, false));
        return u;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> ok() {
        return Json.obj("err", 0);
    }

    private static Map<String, Object> err(String msg) {
        return Json.obj("err", 1, "err_msg", msg);
    }
}
