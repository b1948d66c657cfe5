package unnamed;

/**
 * EventBus event: the maid's chat mode (channel id, e.g. 2001) was switched.
 */
public class ModeChangedEvent {
    private final int mode;

    public ModeChangedEvent(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
