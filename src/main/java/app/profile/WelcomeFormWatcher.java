/*
 * Re-evaluates the WelcomeActivity accept button after each text change. The name, email and
 * confirmation fields can each block it, and the email and confirmation fields get valid or error
 * icons.
 */
package app.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import common.util.StringHelper;

public class WelcomeFormWatcher implements TextWatcher {

    private final WelcomeActivity welcomeActivity;

    public WelcomeFormWatcher (final WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The flag starts true and each check below can only clear it, so the order of the checks
        // does not change the result.
        boolean enabled = true;

        // A null nameInput means there is no name field, so no name is needed.
        if (welcomeActivity.nameInput != null && StringHelper.isEmpty(welcomeActivity.nameInput)) {
            enabled = false;
        }

        // An empty email shows no icon and does not block on its own, and an invalid one shows the
        // error icon and blocks.
        if (StringHelper.isEmpty(welcomeActivity.emailInput)) {
            welcomeActivity.emailValidIcon.setVisibility(View.GONE);
            welcomeActivity.emailErrorIcon.setVisibility(View.GONE);
        } else if (!AppUtils.isValidEmail(welcomeActivity.emailInput.getText().toString())) {
            enabled = false;
            welcomeActivity.emailValidIcon.setVisibility(View.GONE);
            welcomeActivity.emailErrorIcon.setVisibility(View.VISIBLE);
        } else {
            welcomeActivity.emailValidIcon.setVisibility(View.VISIBLE);
            welcomeActivity.emailErrorIcon.setVisibility(View.GONE);
        }

        if (!StringHelper.isEmpty(welcomeActivity.emailConfirmInput) && !welcomeActivity.emailInput.getText().toString().equals(welcomeActivity.emailConfirmInput.getText().toString())) {
            enabled = false;
            welcomeActivity.confirmValidIcon.setVisibility(View.GONE);
            welcomeActivity.confirmErrorIcon.setVisibility(View.VISIBLE);
        } else if (!StringHelper.isEmpty(welcomeActivity.emailConfirmInput) && AppUtils.isValidEmail(welcomeActivity.emailInput.getText().toString())) {
            welcomeActivity.confirmValidIcon.setVisibility(View.VISIBLE);
            welcomeActivity.confirmErrorIcon.setVisibility(View.GONE);
        } else {
            welcomeActivity.confirmValidIcon.setVisibility(View.GONE);
            welcomeActivity.confirmErrorIcon.setVisibility(View.GONE);
        }

        // When emailRequired is set, an empty email or confirmation blocks acceptance even though
        // the checks above let it pass.
        if (welcomeActivity.emailRequired &&
                (AppUtils.isEmpty(welcomeActivity.emailInput.getText().toString())
                        || AppUtils.isEmpty(welcomeActivity.emailConfirmInput.getText().toString()))) {
            enabled = false;
        }

        // An enabled button is drawn at full opacity and a disabled one at half opacity, so the
        // state is also visible.
        if (enabled) {
            welcomeActivity.acceptButton.setEnabled(true);
            welcomeActivity.acceptButton.setAlpha(1.0f);

        } else {
            welcomeActivity.acceptButton.setEnabled(false);
            welcomeActivity.acceptButton.setAlpha(0.5f);
        }
    }
}
