/*
 * Routes a tap on the welcome screen's avatar by the session's register mode. In mode 1 it shows
 * the welcome activity's registration prompt. Otherwise it opens the avatar picker, whose result
 * returns to that same welcome activity.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.SelectAvatarImageActivity;
import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import app.model.AccountManager;

public class WelcomeAvatarClickListener implements View.OnClickListener {

    private final WelcomeActivity welcomeActivity;

    public WelcomeAvatarClickListener (final WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void onClick(View view) {
        // In register mode 1 a registration prompt is shown instead of the avatar picker.
        if(AccountManager.getSession().getRegisterMode() == 1) {
            welcomeActivity.registerPrompt.show();
        } else {
            // Starts the picker for result from the welcome activity, so the chosen avatar is
            // delivered to its onActivityResult.
            SelectAvatarImageActivity.start(welcomeActivity);
        }
    }
}
