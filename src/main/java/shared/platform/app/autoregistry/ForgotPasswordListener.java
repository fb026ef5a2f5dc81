/*
 * Sends a VIEW intent for the account's password URL, which the system hands to whichever app
 * handles such links.
 */
package shared.platform.app.autoregistry;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenmeren.wikiquiz.login.RegistryActivity;

/**
 * "Forgot my password": opens the world's password page in the browser.
 */
public class ForgotPasswordListener implements View.OnClickListener {
    private final RegistryActivity activity;

    public ForgotPasswordListener(RegistryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Uri.parse does not check the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.currentAccount.getPasswordUrl())));
    }
}
