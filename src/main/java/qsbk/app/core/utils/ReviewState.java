package qsbk.app.core.utils;

/** True while the app build is under store review: paid features (gifts, recharge) are hidden then. */
public class ReviewState {
    public static boolean isInReview = false;
}
