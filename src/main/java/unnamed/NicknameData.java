package unnamed;

/**
 * The nicknames EditProfileActivity offers a new user at random.
 */
public class NicknameData {

    public static final String[] nicknames = {
            "小团子", "糯米糍", "棉花糖", "小橘子", "星星眼", "月亮船", "青柠檬", "小雏菊",
            "云朵朵", "布丁酱", "小海豚", "草莓派"
    };
}
