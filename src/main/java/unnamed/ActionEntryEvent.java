package unnamed;

/**
 * EventBus message for the event list: "ActionEntry dismiss" closes ActionEntryActivity.
 */
public class ActionEntryEvent {
    private final String message;

    public ActionEntryEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
