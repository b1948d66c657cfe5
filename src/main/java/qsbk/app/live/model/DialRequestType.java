package qsbk.app.live.model;

/**
 * The req of a DIAL message (LiveMessage.DIAL). Sent: DIAL (caller rings), ACCEPT (anchor answers),
 * USER_ACCEPT (user answers an anchor's ring), RECONNECT (ask for the current round again), CLOSE
 * (hang up), CHARGE_SUCCESS (recharged during a call). Received: DIAL (a ring, with round_id),
 * ACCEPT / USER_ACCEPT (the call starts: round_id, channel, width, height), CLOSE (the call ends).
 */
public class DialRequestType {
    public static final int DIAL = 1;
    public static final int ACCEPT = 2;
    public static final int USER_ACCEPT = 3;
    public static final int RECONNECT = 4;
    public static final int CLOSE = 5;
    public static final int CHARGE_SUCCESS = 6;
}
