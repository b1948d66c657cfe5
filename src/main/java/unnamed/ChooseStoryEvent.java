package unnamed;

/**
 * EventBus event: a story was picked in StoryActivity (its type key and its name).
 */
public class ChooseStoryEvent {
    private final String storyType;
    private final String storyName;

    public ChooseStoryEvent(String storyType, String storyName) {
        this.storyType = storyType;
        this.storyName = storyName;
    }

    public String getStoryType() {
        return storyType;
    }

    public String getStoryName() {
        return storyName;
    }
}
