package unnamed;

/**
 * A background task that can be cancelled and that follows the GPS session.
 */
public interface Stoppable {

    void cancel();

    void handleEvent(Event event);
}
