/*
 * Toggles following of the shown user: a click sends a FavoriteTask asking for the opposite of the
 * current following flag, with the user id and a FavoriteCallback.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.network.api.follow.FavoriteCallback;
import app.network.api.follow.FavoriteTask;

public class FollowClickListener implements View.OnClickListener {

    private final ProfileActivity activity;

    public FollowClickListener (final ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (View arg0) {
        // This needs profileUser to be set, which ProfileUpdater does once a matching profile
        // response arrives.
        activity.sendRequest(new FavoriteTask(!activity.profileUser.getFollowing(), activity.profileUser.getId()), new FavoriteCallback(), activity);
    }

}
