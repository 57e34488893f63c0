package ph.talrolor.lovevideomaker.utils;

/**
 * The analytics helper ExApplication holds and hands out through getHelper(); nothing tracks yet.
 */
public class AppTracker {
}
