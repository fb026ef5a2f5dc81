/*
 * Handles a tap on the profile avatar by choosing how a new image is picked from the session's
 * avatar source: source 1 opens the activity's photo helper, any other value starts the avatar
 * selection screen.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;
import com.zenmeren.wikiquiz.profile.SelectAvatarImageActivity;

import app.model.AccountManager;

public class AvatarClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public AvatarClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (AccountManager.getSession().getAvatarSource().intValue() == 1) {
            activity.photoHelper.open();
        } else {
            SelectAvatarImageActivity.start(activity);
        }
    }
}
