package unnamed;

import android.text.TextUtils;

/**
 * Checks a mainland China mobile number: 11 digits starting with 1.
 */
public class PhoneUtils {

    public static boolean isMobile(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.matches("1[3-9]\\d{9}");
    }
}
