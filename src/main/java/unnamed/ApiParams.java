package unnamed;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies for GameApi: one JSON-RPC call
 * {"jsonrpc":"2.0","method":"ns.name","params":{"token":..,...},"id":".."} per body.
 * Builders without a token argument send the stored login token.
 */
public class ApiParams {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static int nextId;

    private static RequestBody rpcWithToken(String method, String token, Object... keyValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("token", token);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("jsonrpc", "2.0");
        body.put("method", method);
        body.put("params", params);
        body.put("id", String.valueOf(++nextId));
        return RequestBody.create(JSON, new Gson().toJson(body));
    }

    private static RequestBody rpc(String method, Object... keyValues) {
        return rpcWithToken(method, LoginTokenStore.loadToken(), keyValues);
    }

    // ---- any method that needs only the token ----

    public static RequestBody build(String method) {
        return rpc(method);
    }

    public static RequestBody build(String answer, String method) {
        return rpc(method, "answer", answer);
    }

    public static RequestBody build(int giftId, String method) {
        return rpc(method, "giftid", giftId);
    }

    public static RequestBody buildParams(String method, int type) {
        return rpc(method, "type", type);
    }

    public static RequestBody buildItemParams(int itemId, int count, String method) {
        return rpc(method, "itemid", itemId, "num", count);
    }

    // ---- login and account ----

    public static RequestBody veriCodeParams(String mobile) {
        return rpc("login.get_veri_code", "mobile", mobile);
    }

    public static RequestBody mobileLoginParams(String mobile, String code) {
        return rpc("login.mobile_login", "mobile", mobile, "code", code);
    }

    public static RequestBody qqLoginParams(String openId, String nickname) {
        return rpc("login.qq_login", "openid", openId, "nickname", nickname);
    }

    public static RequestBody wechatLoginParams(String code) {
        return rpc("login.wechat_login", "code", code);
    }

    public static RequestBody guestParams() {
        return rpc("login.guest_login");
    }

    public static RequestBody editProfileParams(String token, String nickname, int gender) {
        return rpcWithToken("login.edit_profile", token, "nickname", nickname, "gender", gender);
    }

    public static RequestBody verifyMobileParams(String token, String code) {
        return rpcWithToken("login.verify_original_mobile", token, "code", code);
    }

    public static RequestBody sendVeriCodeParams(String token, String phoneToken, String mobile) {
        return rpcWithToken("login.send_veri_code", token, "phoneToken", phoneToken, "mobile", mobile);
    }

    public static RequestBody bindMobileParams(String token, String mobile, String code) {
        return rpcWithToken("login.bind_mobile", token, "mobile", mobile, "code", code);
    }

    public static RequestBody bindQqParams(String token, String openId, String nickname) {
        return rpcWithToken("login.bind_qq", token, "openid", openId, "nickname", nickname);
    }

    public static RequestBody bindWechatParams(String token, String code) {
        return rpcWithToken("login.bind_wechat", token, "code", code);
    }

    public static RequestBody unbindParams(String token, String type) {
        return rpcWithToken("login.unbind", token, "type", type);
    }

    // ---- public ----

    public static RequestBody vipInfoParams(String token, String userId) {
        return rpcWithToken("public.get_vip_info", token, "userid", userId);
    }

    public static RequestBody bannedInfoParams() {
        return rpc("public.banned_info");
    }

    public static RequestBody otherChatModeParams(String token) {
        return rpcWithToken("public.get_other_chat_mode", token);
    }

    public static RequestBody switchModeParams(String token, int mode) {
        return rpcWithToken("public.switch_chat_mode", token, "mode", mode);
    }

    public static RequestBody bubbleTypeParams(String token, int bubbleType) {
        return rpcWithToken("public.bubble_type", token, "bubble", bubbleType);
    }

    public static RequestBody build(int type, String content, String qq, Object userId, int ver) {
        return rpc("public.feedback", "type", type, "content", content, "qq", qq, "userid", userId, "ver", ver);
    }

    public static RequestBody buildSignInParams(String token) {
        return rpcWithToken("public.sign_in", token);
    }

    public static RequestBody buildSignGiftParams(String token, int days) {
        return rpcWithToken("public.receive_sign_gift", token, "days", days);
    }

    // ---- maid reading modes ----

    public static RequestBody jokeChoice(int choice) {
        return rpc("jokes.next_step", "choice", choice);
    }

    public static RequestBody chooseJoke(String name, int index) {
        return rpc("jokes.choose", "name", name, "index", index);
    }

    public static RequestBody chooseStory(String storyType, String storyName) {
        return rpc("story.choose", "story_type", storyType, "story_name", storyName);
    }

    public static RequestBody jokeList(String jokeType) {
        return rpc("jokes.joke_list", "joke_type", jokeType);
    }

    public static RequestBody storyList(String storyType) {
        return rpc("story.story_list", "story_type", storyType);
    }

    /** type 1 = jokes, 2 = stories. */
    public static RequestBody remark(int type, String content) {
        return rpc(type == 1 ? "jokes.remark" : "story.remark", "content", content);
    }

    // ---- social ----

    /** The social profile parcel's fields under the server's names (see BookParcel's users). */
    public static RequestBody build(BookParcel profile) {
        return rpc("social.update_profile", "nick", profile.getName(), "sex", profile.getPageCount(),
                "birthday", profile.getChapterCount(), "city", profile.getAuthor(), "description", profile.getDescription(),
                "tag", profile.getCoverUrl(), "hobby", profile.getCategory());
    }

    public static RequestBody updateNickRequest(String nick, String npcNick) {
        return rpc("social.update_nick", "nick", nick, "npc_nick", npcNick);
    }

    public static RequestBody deletePhotoRequest(String token, String id) {
        return rpcWithToken("social.delete_photo", token, "id", id);
    }

    public static RequestBody buildPhotoAuditParams(String foruri, String headshow, int action) {
        return rpc("social.audit_photo", "foruri", foruri, "headshow", headshow, "action", action);
    }

    public static RequestBody forVoiceUpdate(String token, String voice, int length) {
        return rpcWithToken("social.update_voice_desc", token, "voice", voice, "length", length);
    }

    public static RequestBody onlineUsersParams(String token, int sex, int voiceDesc, int offset, int pageSize) {
        return rpcWithToken("social.get_online_users", token, "sex", sex, "voicedesc", voiceDesc, "offset", offset,
                "pageSize", pageSize);
    }

    public static RequestBody todayRankingParams(String token, int flag) {
        return rpcWithToken("social.get_today_ranking", token, "flag", flag);
    }

    public static RequestBody followParams(Object opUserId) {
        return rpc("social.follow", "opuserid", opUserId);
    }

    public static RequestBody unfollowParams(Object opUserId) {
        return rpc("social.unfollow", "opuserid", opUserId);
    }

    public static RequestBody opProfileParams(String token, String opUserId) {
        return rpcWithToken("social.get_op_profile", token, "opuserid", opUserId);
    }

    public static RequestBody opRankingParams(String token, String opUserId) {
        return rpcWithToken("social.get_op_ranking", token, "opuserid", opUserId);
    }

    public static RequestBody ranking(String token, String opUserId) {
        return rpcWithToken("social.get_ranking", token, "opuserid", opUserId);
    }

    public static RequestBody ofOtherMsgPage(String token, int pageSize, int offset) {
        return rpcWithToken("social.get_other_msg", token, "pageSize", pageSize, "offset", offset);
    }

    public static RequestBody ofDeleteChat(String token, String opUserId) {
        return rpcWithToken("social.delete_chat", token, "opuserid", opUserId);
    }

    public static RequestBody chatMessageParams(String token, String opUserId, int num, int offset) {
        return rpcWithToken("social.get_chat_messages", token, "opuserid", opUserId, "num", num, "offset", offset);
    }

    public static RequestBody intimacyParams(int opUserId) {
        return rpc("social.get_intimacy", "opuserid", opUserId);
    }

    public static RequestBody giftListParams() {
        return rpc("social.get_gift_list");
    }

    public static RequestBody giftParams(String token, String opUserId, int type, int count) {
        return rpcWithToken("social.send_gift", token, "opuserid", opUserId, "type", type, "count", count);
    }

    public static RequestBody purchase(String token, String opUserId, int type, int count) {
        return rpcWithToken("social.purchase_gift", token, "opuserid", opUserId, "type", type, "count", count);
    }

    public static RequestBody receivedGiftParams(String opUserId) {
        return rpc("social.received_gifts", "opuserid", opUserId);
    }

    public static RequestBody blockParams(String token, String opUserId) {
        return rpcWithToken("social.block", token, "opuserid", opUserId);
    }

    public static RequestBody memeParams(int opUserId, int memeId, int num) {
        return rpc("social.send_meme", "opuserid", opUserId, "memeid", memeId, "num", num);
    }

    public static RequestBody buildCheckBanned(String opUserId) {
        return rpc("social.check_banned", "opuserid", opUserId);
    }

    // ---- daily events ----

    public static RequestBody voiceParams(String voice, int type, int length) {
        return rpc("bottle.send_voice", "voice", voice, "type", type, "length", length);
    }

    public static RequestBody reportParams(Object bottleId, int type) {
        return rpc("bottle.report", "id", bottleId, "type", type);
    }

    public static RequestBody buildSendBottleParams(String words) {
        return rpc("springfestival.send_bottle", "words", words);
    }

    public static RequestBody buildNianGameOver(int hitCount) {
        return rpc("springfestival.nian_game_over", "hit_count", hitCount);
    }

    public static RequestBody buildReceivePackage(int packageId) {
        return rpc("springfestival.nian_receive_package", "package_id", packageId);
    }

    public static RequestBody buyGiftParams(int giftId, int count) {
        return rpc("night_fragments.buy_gift", "giftid", giftId, "count", count);
    }

    public static RequestBody createWithMediaId(Object mediaId) {
        return rpc("night_fragments.exchange_photo", "media_id", mediaId);
    }

    public static RequestBody ofQuiz(int type, int difficulty) {
        return rpc("fun_quiz.play", "type", type, "difficulty", difficulty);
    }

    public static RequestBody ofAnswer(String answer) {
        return rpc("fun_quiz.play", "answer", answer);
    }

    public static RequestBody buildWithAnswer(String answer) {
        return rpc("fun_guess.answer", "answer", answer);
    }

    public static RequestBody createAnswerParams(String answer) {
        return rpc("break_eggs.answer", "answer", answer);
    }

    public static RequestBody matchDataParams(String token) {
        return rpcWithToken("meetlove.match_data", token);
    }

    public static RequestBody matchParams(int sex, String token) {
        return rpcWithToken("meetlove.match", token, "sex", sex);
    }

    public static RequestBody matchRankParams(String token, int offset) {
        return rpcWithToken("meetlove.match_rank", token, "offset", offset);
    }

    public static RequestBody enterDateParams(int placeId, int actionId) {
        return rpc("winterlove.enter_date", "place_id", placeId, "action_id", actionId);
    }

    public static RequestBody useEnergyProp(String propType, int count) {
        return rpc("winterlove.use_energy_prop", "prop_type", propType, "num", count);
    }

    public static RequestBody enterLessonParams(int lessonId) {
        return rpc("winterlove.enter_lesson", "lesson_id", lessonId);
    }

    public static RequestBody answerSuddenParams(String answer) {
        return rpc("winterlove.answer_sudden", "answer", answer);
    }

    public static RequestBody stageParams(int sceneId) {
        return rpc("winterlove.adventure_stage", "scene_id", sceneId);
    }

    public static RequestBody fightParams(int sceneId, int stageId) {
        return rpc("winterlove.adventure_fight", "scene_id", sceneId, "stage_id", stageId);
    }
}
