/*
 * Toggles the password field between masked and plain text, and swaps the eye icon to match the
 * new state.
 */
package shared.platform.app.autoregistry;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.zenmeren.wikiquiz.login.RegistryActivity;

import app.DrawableIds;
import common.util.AppUtils;

/**
 * The eye icon: shows or masks the password, and its icon follows.
 */
public class ShowPasswordListener implements View.OnClickListener {
    private final RegistryActivity activity;

    public ShowPasswordListener(RegistryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A masked field carries a PasswordTransformationMethod, and a null method shows plain
        // text.
        boolean masked = activity.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod;
        activity.passwordField.setTransformationMethod(masked ? null : new PasswordTransformationMethod());
        // Changing the transformation resets the cursor, so it is moved back to the end of the
        // text.
        activity.passwordField.setSelection(activity.passwordField.getText().length());
        // After the text is unmasked the eye-off icon shows; after it is masked again the eye-on
        // icon shows.
        if (masked) {
            AppUtils.loadIcon("LOGIN_EYE_OFF_ICON", activity.showPasswordIcon, DrawableIds.eye_off);
        } else {
            AppUtils.loadIcon("LOGIN_EYE_ON_ICON", activity.showPasswordIcon, DrawableIds.eye_on);
        }
    }
}
