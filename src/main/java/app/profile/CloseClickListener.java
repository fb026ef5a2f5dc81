/*
 * Closes WelcomeActivity when the attached view is clicked by calling finish, without saving or
 * returning anything.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.WelcomeActivity;

public class CloseClickListener implements View.OnClickListener {

    private final WelcomeActivity welcomeActivity;

    public CloseClickListener (final WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void onClick(View view) {
        welcomeActivity.finish();
    }
}
