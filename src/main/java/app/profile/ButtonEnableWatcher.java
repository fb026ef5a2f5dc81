/*
 * Keeps the profile Save button in step with the username field: after each edit, Save is
 * clickable and fully opaque only when the username has non-blank text.
 */
package app.profile;

import android.text.Editable;
import android.text.TextWatcher;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import common.util.StringHelper;

public class ButtonEnableWatcher implements TextWatcher {
    public final ProfileActivity activity;

    public ButtonEnableWatcher(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Either check marks the name as missing. Because of the trim, a name of only spaces such
        // as "   " trims to length 0 and leaves Save unclickable at half opacity.
        if (StringHelper.isEmpty(activity.editUsername) || activity.editUsername.getText().toString().trim().length() == 0) {
            activity.saveButton.setClickable(false);
            activity.saveButton.setAlpha(0.5f);
        } else {
            activity.saveButton.setClickable(true);
            activity.saveButton.setAlpha(1.0f);
        }
    }
}
