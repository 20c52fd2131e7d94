/*
 * One static timestamp guards all actions app-wide, so any allowed action blocks every other for
 * 1000 ms: allowed at 5000, refused at 5999, allowed at 6000.
 */
package p.a.y.e.a.s.e.net;

/**
 * Lets an action through once: a repeat within a second of the last one allowed (a double tap)
 * is refused.
 */
public class ActionGuard {

    private static long lastAllowed;

    public static synchronized boolean isAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastAllowed < 1000) {
            return false;
        }
        lastAllowed = now;
        return true;
    }
}
