/*
 * Resets language state from the profile screen and restarts at the splash screen. It empties
 * LanguageCache, has every registered LanguageListener reset, logs the cache, then launches
 * SplashActivity.
 */
package app.profile;

import android.content.Intent;

import com.zenmeren.wikiquiz.main.SplashActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.LanguageCache;
import core.AppRegistry;
import core.LanguageListener;
import shared.log.AppLog;

public class CacheResetTask implements Runnable {

    private final ProfileActivity activity;

    public CacheResetTask (final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run () {
        // The edit, save and cancel controls are disabled first, so nothing can be edited or saved
        // while the restart is under way.
        activity.editCancelIcon.setEnabled(false);
        activity.saveButton.setEnabled(false);
        activity.editProfileButton.setEnabled(false);
        LanguageCache.getInstance().clear();
        for (LanguageListener languageListener : AppRegistry.instance.listeners) {
            languageListener.reset();
        }
        AppLog.debug("[LANGUAGE CACHE*]: " + LanguageCache.getInstance().getContent());
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing SplashActivity in the
        // task, and setFlags replaces the intent's flags.
        activity.startActivity(new Intent(activity, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
