package unnamed;

/**
 * Posted by BaseEntityObserver when the server answers code 2 (login expired).
 */
public class LoginExpiredEvent {
}
