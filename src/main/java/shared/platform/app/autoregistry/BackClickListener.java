/*
 * Finishes the RegistryActivity it was built with, which returns to the screen below it.
 */
package shared.platform.app.autoregistry;

import android.view.View;

import com.zenmeren.wikiquiz.login.RegistryActivity;

/**
 * Back: closes the login screen.
 */
public class BackClickListener implements View.OnClickListener {
    private final RegistryActivity activity;

    public BackClickListener(RegistryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
