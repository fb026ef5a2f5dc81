/*
 * Submits the welcome form by passing the current user, the normalized email text and the name
 * text to saveProfile. When the activity has no name input, the name is passed as null.
 */
package app.profile;

import android.view.View;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import app.model.ProfileInfo;
import app.util.AppContext;

public class WelcomeSubmitListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public WelcomeSubmitListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ProfileInfo user = AppContext.getInstance().getCurrentUser();
        activity.saveProfile(user, AppUtils.normalize(activity.emailInput.getText().toString()), activity.nameInput != null ? activity.nameInput.getText().toString() : null);
    }
}
