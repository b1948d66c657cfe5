package unnamed;

/**
 * Posted after a gift is sent. index is the gift panel tab that was shown, so a subscriber can
 * reload the gift list and stay on that tab.
 */
public class GiftOperateEvent {
    private final int index;

    public GiftOperateEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
