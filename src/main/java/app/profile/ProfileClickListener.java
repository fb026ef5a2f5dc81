/*
 * Passes a tap on to the activity's static callShowLanguageDialog, along with the activity this
 * listener was built with.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

public class ProfileClickListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProfileActivity.callShowLanguageDialog(activity);
    }
}
