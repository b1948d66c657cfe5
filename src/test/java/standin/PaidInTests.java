package standin;

/**
 * Test-only fixtures: what a paid order would bring. The stand-ins never answer paid; only tests
 * call these.
 */
public final class PaidInTests {

    private PaidInTests() { }

    /** Winter-love coins for the user of a login token. */
    public static void giveWinterLoveCoins(String token, int coins) {
        GameRpc.winter(Accounts.byToken(token)).coin += coins;
    }

    /** n meet-love, guess and quiz cards and egg hammers for the user of a login token. */
    public static void giveEventCards(String token, int n) {
        GameRpc.Ev e = GameRpc.ev(Accounts.byToken(token));
        e.matchCard += n;
        e.guessCard += n;
        e.quizCard += n;
        e.hammer += n;
    }

    /** n gifts of one kind, as sent by other users, to the user of an openid (old generation). */
    public static void receiveGifts(String openid, int giftId, int n) {
        Accounts.byOpenid(openid).received.merge(giftId, n, Integer::sum);
    }

    /** A jokes pass for 30 days for the user of a login token. */
    public static void payJokes(String token) {
        Accounts.byToken(token).jokesExpiry = Accounts.now() + 30 * 86400;
    }
}
