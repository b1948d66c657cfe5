package unnamed;

/**
 * EventBus message asking the event screens to reload; type says which page (RewardDialog posts 2
 * after a virtual egg reward).
 */
public class RefreshEvent {
    private final int type;

    public RefreshEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
