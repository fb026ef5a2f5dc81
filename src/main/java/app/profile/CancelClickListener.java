/*
 * Handles a cancel click by finishing ProfileActivity with result code 8150, which the launching
 * activity receives in onActivityResult.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

public class CancelClickListener implements View.OnClickListener {

    private final ProfileActivity activity;

    public CancelClickListener (final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View arg0) {
        activity.setResult(8150);
        activity.finish();
    }
}
