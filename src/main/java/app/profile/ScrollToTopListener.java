/*
 * On tap, hides the keyboard, closes profile editing and returns the activity's scroll view to its
 * top.
 */
package app.profile;

import android.view.View;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

public class ScrollToTopListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ScrollToTopListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideKeyboard(activity);
        ProfileActivity.closeEditProfile(activity);

        activity.scrollView.fullScroll(View.FOCUS_UP);
        activity.scrollView.smoothScrollBy(0, 0);
        // scrollTo(0, 0) runs last, so the view ends at the top wherever the two calls before it
        // leave it.
        activity.scrollView.scrollTo(0, 0);
    }
}
