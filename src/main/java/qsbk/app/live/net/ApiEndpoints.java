package qsbk.app.live.net;

/**
 * The live server (HTTP + WebSocket). Every reply is a JSON object; "err" non-zero with "err_msg"
 * is a failure. Fields read, per endpoint:
 * ADVENTURE_LIST (GET source, source_id, page): page, feeds[Adventure].
 * USER_INFO (GET query_source, query_source_id): user{User}, gallery[Gallery], cover_video{source, thumbnail}.
 * ADVENTURE_QUERY (GET query_source, user_id): the Adventure itself.
 * ADVENTURE_USER_CARD (GET query_source, query_source_id): the User itself (nick_id > 0).
 * ADVENTURE_CALL_VALID (GET source, source_id, query_source, query_source_id), ADVENTURE_USER_SWITCH_OP
 * (POST disturb_on), USER_FOLLOW_NEW (POST f_source, f_uid), REPORT (POST round_id, query_source,
 * query_source_id, reason): err only. AUTH_IS_VERIFIED (GET source, source_id): code, manual.
 * CONFIG (GET): gifts[GiftData], version_code.
 * Adventure: author{User}, price, audio_price, status (0 resting, 1 online, 2 on a call), room_id, is1v1.
 * User: id, name, headurl, age, gender, nick_id, origin, origin_id, intro, is_follow, vip, code,
 * is_1v1_anchor, gallery_urls[], video_urls[], adventure{Adventure}.
 * LIVE_ROOM (GET room_id, source, source_id, anchor 0/1): the LiveRoom: roomID, srvIP ("host:port" of
 * the room's WebSocket, ws://srvIP/v1/adventure/ws?room_id&source&source_id&anchor), sys_msg.
 * RECHARGE_ORDER (POST coins, source, source_id): order_info, handed to the pay SDK.
 * The WebSocket's messages: see qsbk.app.live.model.LiveMessage and DialRequestType.
 */
public class ApiEndpoints {
    public static final String HOST = "http://live.social-app.example";

    public static final String ADVENTURE_LIST = HOST + "/v1/adventure/list";
    public static final String ADVENTURE_QUERY = HOST + "/v1/adventure/query";
    public static final String ADVENTURE_CALL_VALID = HOST + "/v1/adventure/call/valid";
    public static final String ADVENTURE_USER_CARD = HOST + "/v1/adventure/user/%s/card";
    public static final String ADVENTURE_USER_SWITCH_OP = HOST + "/v1/adventure/user/switch";
    public static final String REPORT = HOST + "/v1/adventure/report";
    public static final String USER_INFO = HOST + "/v1/user/%s/info";
    public static final String USER_FOLLOW_NEW = HOST + "/v1/user/follow";
    public static final String AUTH_IS_VERIFIED = HOST + "/v1/auth/verified";
    public static final String AUTH_PAGE = HOST + "/auth";
    public static final String CONFIG = HOST + "/v1/config";
    public static final String LIVE_ROOM = HOST + "/v1/adventure/room";
    public static final String RECHARGE_ORDER = HOST + "/v1/pay/order";
    public static final String WEBSOCKET_PATH = "/v1/adventure/ws";
}
