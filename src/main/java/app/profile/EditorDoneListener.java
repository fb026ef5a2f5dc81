/*
 * Hides the soft keyboard when the Next or Done editor action fires in a WelcomeActivity field.
 */
package app.profile;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.WelcomeActivity;

public class EditorDoneListener implements TextView.OnEditorActionListener {

    private final WelcomeActivity welcomeActivity;

    public EditorDoneListener (final WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true marks the action handled, so default handling such as moving focus on
        // Next does not run. Any other action returns false.
        if (actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_DONE) {
            AppUtils.hideKeyboard(welcomeActivity);
            return true;
        }
        return false;
    }
}
