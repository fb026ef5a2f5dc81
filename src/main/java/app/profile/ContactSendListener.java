/*
 * Sends a message to the number in the activity's phone field, read when the button is tapped,
 * through PermissionHelper.sendMessage.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.util.PermissionHelper;

public class ContactSendListener implements View.OnClickListener {
    public final ProfileActivity activity;

    public ContactSendListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.sendMessage(activity, activity.phone.getText().toString());
    }
}
