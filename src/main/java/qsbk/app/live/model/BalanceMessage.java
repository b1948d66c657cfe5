package qsbk.app.live.model;

/** A BALANCE message: the user's coins after a charge or a minute of call. */
public class BalanceMessage extends LiveMessage {
    public long getBalance() {
        return c.balance;
    }
}
