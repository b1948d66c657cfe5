package unnamed;

/**
 * The code WeChat returns after an authorization request (SendAuth).
 */
public class WechatAuthEvent {
    private String code;

    public WechatAuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
