/*
 * Opens SelectAvatarImageActivity's image picker when the attached view is clicked, so imagePicker
 * must be set before any click.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.SelectAvatarImageActivity;

public class SelectAvatarClickListener implements View.OnClickListener {

    private final SelectAvatarImageActivity avatarActivity;

    public SelectAvatarClickListener (final SelectAvatarImageActivity avatarActivity) {
        this.avatarActivity = avatarActivity;
    }

    @Override
    public void onClick(View view) {
        avatarActivity.imagePicker.open();
    }
}
