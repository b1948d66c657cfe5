package unnamed;

/**
 * EventBus message posted when the night pages are refused (not open yet); carries the voice url
 * that NightActivity's mask plays.
 */
public class UnopenedEvent {
    private final String url;

    public UnopenedEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
