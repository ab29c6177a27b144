package unnamed;

/**
 * Hands a session to the phone's built-in GPS through the Location API (JSR-179). This build is
 * made without that API, so the hand-over fails here as on a phone that lacks it, and the caller
 * goes on without the built-in receiver.
 */
public final class EventDispatcher {

    public static void dispatch(Event event) {
        throw new IllegalStateException("javax.microedition.location");
    }
}
