package qsbk.app.live.model;

/** A game started from the call's game menu: truth (TRUE_WORDS) or dare (ADVENTURE). */
public class ChatCommand extends LiveMessage {
    public static final int TRUE_WORDS = 1;
    public static final int ADVENTURE = 2;

    public ChatCommand(int command) {
        super(COMMAND);
        c.command = command;
    }
}
