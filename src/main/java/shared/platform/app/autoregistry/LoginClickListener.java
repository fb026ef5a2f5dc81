/*
 * Reads both fields at click time, trimming only the user name, and stores them in the activity
 * before logging in.
 */
package shared.platform.app.autoregistry;

import android.view.View;

import com.zenmeren.wikiquiz.login.RegistryActivity;

/**
 * "Login": logs in with the typed user and password (kept in the activity's username and email).
 */
public class LoginClickListener implements View.OnClickListener {
    private final RegistryActivity activity;

    public LoginClickListener(RegistryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.username = activity.usernameField.getText().toString().trim();
        // Not trimmed, so leading or trailing spaces stay part of the password.
        activity.email = activity.passwordField.getText().toString();
        activity.loginWithCredentials(activity.username, activity.email);
    }
}
