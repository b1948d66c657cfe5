package unnamed;

/**
 * EventBus event: a joke was picked from the joke list (its name and its index in the list).
 */
public class ChooseJokeEvent {
    private final String jokeName;
    private final int jokeIndex;

    public ChooseJokeEvent(String jokeName, int jokeIndex) {
        this.jokeName = jokeName;
        this.jokeIndex = jokeIndex;
    }

    public String getJokeName() {
        return jokeName;
    }

    public int getJokeIndex() {
        return jokeIndex;
    }
}
