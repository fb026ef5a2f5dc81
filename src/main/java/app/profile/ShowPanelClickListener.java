/*
 * Switches ProfileActivity to the edit panel on click by showing editContainer and hiding the
 * profile scroll view.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

public class ShowPanelClickListener implements View.OnClickListener {

    private final ProfileActivity activity;

    public ShowPanelClickListener (final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View arg0) {
        activity.editContainer.setVisibility(View.VISIBLE);
        activity.scrollView.setVisibility(View.GONE);
    }

}
