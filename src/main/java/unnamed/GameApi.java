/*
 * Declares the game service's Retrofit endpoints: every method POSTs a caller-built RequestBody to
 * the one relative path maid_app_game/, resolved against the Retrofit base URL, and returns an
 * RxJava Observable of BaseEntity wrapping a method-specific payload. Since path and verb never
 * change, the server tells operations apart only from the body, while on the client the methods
 * differ only in the type argument, which tells the response converter what class to build. Each
 * returned Observable sends its request when subscribed, so subscribing twice sends two requests.
 * BaseEntity<T> is the element type BaseEntityObserver<T> observes, so that class can subscribe
 * directly.
 */
package unnamed;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

import com.garsato.bean.account.BindInfoBean;
import com.garsato.bean.account.VerifyOriginalMoblieBean;
import com.garsato.bean.BaseEntity;
import com.garsato.bean.base.EmptyEntity;
import com.garsato.bean.dailyaction.balloon.BalloonPageBean;
import com.garsato.bean.dailyaction.balloon.BalloonRankingsBean;
import com.garsato.bean.dailyaction.driftbottle.GetPaperBottleBean;
import com.garsato.bean.dailyaction.driftbottle.GetVoiceBottleBean;
import com.garsato.bean.dailyaction.driftbottle.PaperBottlePageBean;
import com.garsato.bean.dailyaction.driftbottle.VoiceBottlePageBean;
import com.garsato.bean.dailyaction.funanswer.FunAnswerHallBean;
import com.garsato.bean.dailyaction.funanswer.FunAnswerPageBean;
import com.garsato.bean.dailyaction.funanswer.FunAnswerRankingsBean;
import com.garsato.bean.dailyaction.funanswer.PlayFunAnswerBean;
import com.garsato.bean.dailyaction.guess.GuessPageBean;
import com.garsato.bean.dailyaction.guess.PlayGuessBean;
import com.garsato.bean.dailyaction.meetlove.MatchBean;
import com.garsato.bean.dailyaction.meetlove.MatchDataBean;
import com.garsato.bean.dailyaction.meetlove.MatchRankBean;
import com.garsato.bean.dailyaction.newyear.BreakEggBean;
import com.garsato.bean.dailyaction.newyear.EggParkPageBean;
import com.garsato.bean.dailyaction.newyear.GiftPackageBean;
import com.garsato.bean.dailyaction.newyear.NewYearPageBean;
import com.garsato.bean.dailyaction.newyear.RewardRecordBean;
import com.garsato.bean.dailyaction.night.AlbumInfoBean;
import com.garsato.bean.dailyaction.night.ExchangePhotoBean;
import com.garsato.bean.dailyaction.night.NightInfoBean;
import com.garsato.bean.dailyaction.night.NightInteractBean;
import com.garsato.bean.dailyaction.night.NightPurchaseGiftBean;
import com.garsato.bean.dailyaction.night.ReceivedPackageBean;
import com.garsato.bean.dailyaction.springfestival.MonsterRankingsBean;
import com.garsato.bean.dailyaction.springfestival.SpringMonsterPageBean;
import com.garsato.bean.dailyaction.springfestival.StartGameBean;
import com.garsato.bean.dailyaction.winterlove.CollegePageBean;
import com.garsato.bean.dailyaction.winterlove.DatePageBean;
import com.garsato.bean.dailyaction.winterlove.DateResultBean;
import com.garsato.bean.dailyaction.winterlove.EnterActionBean;
import com.garsato.bean.dailyaction.winterlove.EnterDateBean;
import com.garsato.bean.dailyaction.winterlove.ExplorePageBean;
import com.garsato.bean.dailyaction.winterlove.ExploreResultBean;
import com.garsato.bean.dailyaction.winterlove.ExploreStageBean;
import com.garsato.bean.dailyaction.winterlove.MarketPageBean;
import com.garsato.bean.dailyaction.winterlove.MarketSendBean;
import com.garsato.bean.dailyaction.winterlove.PowerRankingsBean;
import com.garsato.bean.dailyaction.winterlove.UserBean;
import com.garsato.bean.dailyaction.winterlove.UserPropsBean;
import com.garsato.bean.dailyaction.winterlove.WinterStoryBean;
import com.garsato.bean.entermode.JokeListBean;
import com.garsato.bean.entermode.JokesStatusBean;
import com.garsato.bean.entermode.LecoinBean;
import com.garsato.bean.entermode.ReadJokesBean;
import com.garsato.bean.entermode.ReadStoryBean;
import com.garsato.bean.entermode.ReadingHistoryBean;
import com.garsato.bean.entermode.RecommendStoryBean;
import com.garsato.bean.entermode.StoryListBean;
import com.garsato.bean.login.CommonTokenBean;
import com.garsato.bean.login.GetVeriCodeBean;
import com.garsato.bean.login.LoginBean;
import com.garsato.bean.pub.ActivityListBean;
import com.garsato.bean.pub.BannedInfoBean;
import com.garsato.bean.pub.ChatModeBean;
import com.garsato.bean.pub.GreetingBean;
import com.garsato.bean.pub.OtherChatModeBean;
import com.garsato.bean.pub.SignGiftBean;
import com.garsato.bean.pub.SignInBean;
import com.garsato.bean.pub.SignInfoBean;
import com.garsato.bean.pub.VipInfoBean;
import com.garsato.bean.social.CheckUserBannedBean;
import com.garsato.bean.social.FollowedUsersBean;
import com.garsato.bean.social.OnlineUserBean;
import com.garsato.bean.social.OpReceivedGiftBean;
import com.garsato.bean.social.SocialGiftBean;
import com.garsato.bean.social.SocialMsgBean;
import com.garsato.bean.social.SocialOpProfileBean;
import com.garsato.bean.social.SocialOtherMsgBean;
import com.garsato.bean.social.SocialProfileBean;
import com.garsato.bean.social.SocialRankingBean;
import com.garsato.bean.social.SocialSysMsgBean;
import com.garsato.bean.social.UserIntimacyBean;
import com.garsato.bean.social.UserMemeBean;
import com.garsato.bean.social.UserRankingBean;
import com.garsato.bean.social.UsersIntimacyBean;

/**
 * Retrofit can implement these Observable-returning methods only when an RxJava 2 call adapter
 * factory is registered on its builder, along with a converter able to produce BaseEntity.
 */
public interface GameApi {

    /**
     * The body is sent as given, without passing through Retrofit's converter, so the caller fixes
     * both its bytes and its media type. The payload UsersIntimacyBean is not the UserIntimacyBean
     * that getIntimacy parses.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<UsersIntimacyBean>> fetchUsersIntimacy(@Body RequestBody request);

    /**
     * This has the same path and response type as sendGift; only the body tells the two
     * apart.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SocialGiftBean>> getGiftList(@Body RequestBody request);

    /**
     * SocialOpProfileBean here, while getSocialUserInfo parses SocialProfileBean; the two are
     * separate classes.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SocialOpProfileBean>> getOpProfile(@Body RequestBody request);

    /**
     * A transport failure or a non-2xx HTTP status reaches the subscriber's onError with the
     * throwable and never reaches handleEntity; only a parsed body goes through onNext.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<OpReceivedGiftBean>> getReceivedGifts(@Body RequestBody request);

    /**
     * The response is UserRankingBean, not the SocialRankingBean returned by getTodayRanking.
     * The type argument decides what the response body is parsed into.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<UserRankingBean>> getOpRanking(@Body RequestBody request);

    /**
     * This method and the five after it, through exchangePhoto, each parse a payload class from
     * the dailyaction.night package.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<NightInfoBean>> getNightInfo(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ReceivedPackageBean>> receiveNightPackage(@Body RequestBody request);

    /**
     * Despite the gift wording, the payload is NightInteractBean, not the SocialGiftBean used by
     * sendGift.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<NightInteractBean>> useGift(@Body RequestBody request);

    /**
     * Payload NightPurchaseGiftBean, distinct from purchaseGift's SocialGiftBean further down.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<NightPurchaseGiftBean>> buyNightGift(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<AlbumInfoBean>> getAlbumInfo(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ExchangePhotoBean>> exchangePhoto(@Body RequestBody request);

    /**
     * UserMemeBean comes from the social package, though this call sits between the night and
     * balloon calls.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<UserMemeBean>> getUserMemePage(@Body RequestBody request);

    /**
     * The balloon page and its rankings have separate payload classes, so one BaseEntityObserver
     * type cannot serve both.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<BalloonPageBean>> fetchBalloonPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<BalloonRankingsBean>> fetchBalloonRankings(@Body RequestBody request);

    /**
     * The fun-answer group, from here through getFunQuizHallOfFame, parses four different classes:
     * FunAnswerPageBean, PlayFunAnswerBean, FunAnswerRankingsBean and FunAnswerHallBean.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<FunAnswerPageBean>> getFunQuizMainPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<PlayFunAnswerBean>> playFunAnswer(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<FunAnswerRankingsBean>> getFunQuizBoard(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<FunAnswerHallBean>> getFunQuizHallOfFame(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<GuessPageBean>> getGuessMainPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<PlayGuessBean>> playGuess(@Body RequestBody request);

    /**
     * The voice bottle pair here mirrors the paper bottle pair that follows, with a page payload
     * and a single-bottle payload for each.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<VoiceBottlePageBean>> getBottlePage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<GetVoiceBottleBean>> getVoiceBottle(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<PaperBottlePageBean>> getPaperBottlePage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<GetPaperBottleBean>> getPaperBottle(@Body RequestBody request);

    /**
     * The new year calls are split: these two sit here and the egg-park trio starts further down
     * at requestBreakEgg; all five use classes from dailyaction.newyear.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<NewYearPageBean>> fetchNewYearPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<GiftPackageBean>> fetchGiftPackage(@Body RequestBody request);

    /**
     * Typed with EmptyEntity, like the block of action calls from auditPhoto onward; with
     * BaseEntityObserver, success and each failure code still reach separate hooks.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> submitRequest(@Body RequestBody request);

    /**
     * RecommendStoryBean, ReadingHistoryBean and LecoinBean come from the entermode package, as do
     * the joke and story calls starting at getUserStatus.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<RecommendStoryBean>> fetchRecommendStory(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ReadingHistoryBean>> fetchReadingHistory(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<LecoinBean>> fetchLecoin(@Body RequestBody request);

    /**
     * The three meetlove calls are independent methods; the interface imposes no order between
     * getMatchData, match and getMatchRank.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<MatchDataBean>> getMatchData(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<MatchBean>> match(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<MatchRankBean>> getMatchRank(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<BreakEggBean>> requestBreakEgg(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EggParkPageBean>> fetchEggParkPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<RewardRecordBean>> requestRewardRecord(@Body RequestBody request);

    /**
     * From getWinterStory through getWinterLoveBoard, every payload class comes from
     * dailyaction.winterlove.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<WinterStoryBean>> getWinterStory(@Body RequestBody request);

    /**
     * Despite the generic name, the payload is the winterlove UserBean.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<UserBean>> getMainPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<CollegePageBean>> getLessonMainPage(@Body RequestBody request);

    /**
     * enterAction and enterActionAlt both parse EnterActionBean, so the same observer type handles
     * their responses and only the request body separates them.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EnterActionBean>> enterAction(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ExplorePageBean>> getAdventureMainPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ExploreStageBean>> fetchExploreStage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EnterActionBean>> enterActionAlt(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ExploreResultBean>> fetchExploreResult(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<UserPropsBean>> getUserItems(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<MarketPageBean>> getMarketMainPage(@Body RequestBody request);

    /**
     * useMarketItem returns MarketSendBean, while getMarketItem further down returns only
     * EmptyEntity.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<MarketSendBean>> useMarketItem(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<DatePageBean>> getDateMainPage(@Body RequestBody request);

    /**
     * enterDate and answerDate return different classes, EnterDateBean and DateResultBean, so the
     * two steps need separate observers.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EnterDateBean>> enterDate(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<DateResultBean>> answerDate(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<PowerRankingsBean>> getWinterLoveBoard(@Body RequestBody request);

    /**
     * These calls use the springfestival package, while receiveNianPackage near the end returns
     * only EmptyEntity.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SpringMonsterPageBean>> getNianMainPage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<StartGameBean>> startNianGame(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<MonsterRankingsBean>> fetchMonsterRankings(@Body RequestBody request);

    /**
     * NianGameResultBean is written fully qualified instead of imported; it refers to the same
     * class either way.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<com.garsato.bean.dailyaction.springfestival.NianGameResultBean>> endNianGame(@Body RequestBody request);

    /**
     * Despite its generic name, the payload is JokesStatusBean from entermode.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<JokesStatusBean>> getUserStatus(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ReadJokesBean>> readJokes(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<JokeListBean>> fetchJokeList(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<ReadStoryBean>> readStory(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<StoryListBean>> fetchStoryList(@Body RequestBody request);

    /**
     * Three ban lookups exist: checkUserBanned parses CheckUserBannedBean, while getBannedInfo and
     * getBanInfo both parse BannedInfoBean.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<CheckUserBannedBean>> checkUserBanned(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<GreetingBean>> getGreeting(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<BannedInfoBean>> getBannedInfo(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SocialSysMsgBean>> fetchSysMsg(@Body RequestBody request);

    /**
     * Chat mode reads come in two types, ChatModeBean here and OtherChatModeBean for
     * getOtherChatMode, while switchChatMode near the end returns only EmptyEntity.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<ChatModeBean>> fetchChatMode(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<OtherChatModeBean>> getOtherChatMode(@Body RequestBody request);

    /**
     * receiveSignGift, getSignInfo and signIn each parse their own pub-package class.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SignGiftBean>> receiveSignGift(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SignInfoBean>> getSignInfo(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SignInBean>> signIn(@Body RequestBody request);

    /**
     * This has the same path and response type as getGiftList; the body decides which result
     * comes back.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SocialGiftBean>> sendGift(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<UserIntimacyBean>> getIntimacy(@Body RequestBody request);

    /**
     * getActivityList and getVipInfo parse pub-package classes, like the sign-in calls above.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<ActivityListBean>> getActivityList(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<VipInfoBean>> getVipInfo(@Body RequestBody request);

    /**
     * getVeriCode and login parse classes from the login package, as do both token calls below.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<GetVeriCodeBean>> getVeriCode(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<LoginBean>> login(@Body RequestBody request);

    /**
     * fetchCommonToken and refreshCommonToken share CommonTokenBean, so one observer class can
     * handle either response.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<CommonTokenBean>> fetchCommonToken(@Body RequestBody request) ;

    @POST("maid_app_game/")
    Observable<BaseEntity<CommonTokenBean>> refreshCommonToken(@Body RequestBody request) ;

    /**
     * verifyOriginalMobile and fetchBindInfo parse classes from the account package.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<VerifyOriginalMoblieBean>> verifyOriginalMobile(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<BindInfoBean>> fetchBindInfo(@Body RequestBody request);

    /**
     * The six social reads from here to getFollowedUsers each parse a distinct social-package
     * class; getTodayRanking's SocialRankingBean is not the UserRankingBean of getRanking.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SocialOtherMsgBean>> getSocialOtherMsg(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SocialMsgBean>> getChatMessages(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SocialProfileBean>> getSocialUserInfo(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<OnlineUserBean>> getOnlineUsers(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SocialRankingBean>> getTodayRanking(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<FollowedUsersBean>> getFollowedUsers(@Body RequestBody request);

    /**
     * Every method from auditPhoto through useEnergyProp, eighteen in all, is typed EmptyEntity;
     * they are told apart only by name on the client and by body on the server.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> auditPhoto(@Body RequestBody request);

    /**
     * call, callMethod, request, requestEmptyEntity and submit carry no operation in their names,
     * so the body alone decides what the server does.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> call(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> callMethod(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> deleteSocialChat(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> getMarketItem(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> receiveNianPackage(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> reportBottle(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> request(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> requestEmptyEntity(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> resetWinterLoveUser(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> sendFeedback(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> sendSpringBottle(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> sendVoice(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> submit(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> switchChatMode(@Body RequestBody request);

    /**
     * unfollowUser and updateFollow have identical signatures and payload and differ only in the
     * body the caller builds.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> unfollowUser(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> updateFollow(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<EmptyEntity>> useEnergyProp(@Body RequestBody request);

    /**
     * Same payload as getBannedInfo above, so on the client side the two are interchangeable.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<BannedInfoBean>> getBanInfo(@Body RequestBody request);

    /**
     * getGifts and purchaseGift join getGiftList and sendGift as the four SocialGiftBean calls.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<SocialGiftBean>> getGifts(@Body RequestBody request);

    @POST("maid_app_game/")
    Observable<BaseEntity<SocialGiftBean>> purchaseGift(@Body RequestBody request);

    /**
     * Shares UserRankingBean with getOpRanking.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<UserRankingBean>> getRanking(@Body RequestBody request);

    /**
     * Parses PaperBottlePageBean, the same class as getPaperBottlePage, while sendSpringBottle
     * returns only EmptyEntity.
     */
    @POST("maid_app_game/")
    Observable<BaseEntity<PaperBottlePageBean>> getSpringBottleMainPage(@Body RequestBody request);
}
