/*
 * Keeps one eager shared instance that writes events to the app log.
 */
package shared.platform.commons.analytics;

import shared.log.AppLog;

/**
 * Stand-in for the analytics service, which is not part of this app: events are written to the log.
 */
public class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void logEvent(String category, String action, String label) {
        // The label is passed as AppLog's detail, so the message reads as category, action and
        // then the label.
        AppLog.log("[Analytics] " + category + "/" + action + ": ", label);
    }

    public void onUserLoggedIn() {
        AppLog.log("[Analytics] user logged in");
    }
}
