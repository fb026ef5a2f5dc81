/*
 * Builds the dialog before the request is sent, so the reply handler finds it in the activity's
 * loadingDialog field.
 */
package shared.platform.app.autoregistry;

import android.view.View;

import com.app.core.autoregistry.type.RegistrationType;
import com.zenmeren.wikiquiz.login.RegistryActivity;

import d.f.d.autoregistry.AutoRegistryDialog;

/**
 * "Create account": builds the registration dialog for the account's register mode and asks for
 * the world's current configuration; its reply fills and shows the dialog.
 */
public class AccountCreateListener implements View.OnClickListener {
    private final RegistryActivity activity;

    public AccountCreateListener(RegistryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // A register mode of 1 selects AUTO; any other value selects STANDARD.
        activity.registerMode = activity.currentAccount.getRegisterMode() == 1 ? RegistrationType.AUTO : RegistrationType.STANDARD;
        activity.loadingDialog = new AutoRegistryDialog(activity, activity.registerMode, null);
        activity.sendUserInfo();
    }
}
