/*
 * Robolectric tests of the welcome screen that opens after the GUEST world logs its guest in
 * automatically. The first test walks the rules that enable the accept button and then checks that
 * accepting saves the name and email to the server. The second covers the avatar and close
 * actions, depending on the register mode of the stored session.
 */
package com.zenmeren.wikiquiz;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zenmeren.wikiquiz.login.WorldFormActivity;
import com.zenmeren.wikiquiz.profile.SelectAvatarImageActivity;
import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.model.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WelcomeTest extends AppTest {

    /**
     * Logs the guest in through its world: the welcome screen opens above its profile.
     */
    private static WelcomeActivity welcome() {
        WorldFormActivity form = Robolectric.buildActivity(WorldFormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edit_world_form_token)).setText("GUEST");
        form.findViewById(R.id.btn_world_form_accept).performClick();
        return awaitNext(form, WelcomeActivity.class);
    }

    @Test
    public void welcomeChecksTheEmailTwiceAndSavesTheProfile() {
        WelcomeActivity welcome = welcome();
        // This world requires an email, so accept starts disabled until every rule passes.
        assertTrue(welcome.emailRequired);
        assertFalse(welcome.acceptButton.isEnabled());
        // Each input change re-runs the checks at once. A malformed address shows the error icon
        // and keeps accept disabled.
        welcome.emailInput.setText("guest@");
        assertEquals(View.VISIBLE, welcome.emailErrorIcon.getVisibility());
        assertFalse(welcome.acceptButton.isEnabled());
        welcome.emailInput.setText("guest@example.com");
        assertEquals(View.VISIBLE, welcome.emailValidIcon.getVisibility());
        // The confirmation must equal the email exactly, so a different domain is flagged.
        welcome.emailConfirmInput.setText("guest@example.org");
        assertEquals(View.VISIBLE, welcome.confirmErrorIcon.getVisibility());
        assertFalse(welcome.acceptButton.isEnabled());
        welcome.emailConfirmInput.setText("guest@example.com");
        assertEquals(View.VISIBLE, welcome.confirmValidIcon.getVisibility());
        // An empty name disables accept even when both email fields are valid.
        welcome.nameInput.setText("");
        assertFalse(welcome.acceptButton.isEnabled());
        welcome.nameInput.setText("Invitado");
        assertTrue(welcome.acceptButton.isEnabled());
        // Clearing the confirmation disables accept again, so the button follows the latest state
        // rather than staying on once enabled.
        welcome.emailConfirmInput.setText("");
        assertFalse(welcome.acceptButton.isEnabled());
        welcome.emailConfirmInput.setText("guest@example.com");
        // The done action on the keyboard is reported as handled.
        assertTrue(new app.profile.EditorDoneListener(welcome).onEditorAction(welcome.emailInput, EditorInfo.IME_ACTION_DONE, null));

        welcome.acceptButton.performClick();
        await(welcome::isFinishing);
        // The guest is the third user in the server data, at index 2, and after accepting it holds
        // the typed email and name.
        assertEquals("guest@example.com", server.data.optJSONArray("users").optJSONObject(2).optString("email"));
        assertEquals("Invitado", server.data.optJSONArray("users").optJSONObject(2).optString("name"));
    }

    @Test
    public void avatarOpensThePickerOrTheRegisterPromptAndCloseCloses() {
        WelcomeActivity welcome = welcome();
        welcome.avatar.performClick();
        assertEquals(SelectAvatarImageActivity.class.getName(), Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        AccountManager account = AccountManager.getSession();
        // With register mode 1 saved and applied, tapping the avatar shows the register prompt
        // instead of opening the image picker.
        account.values.put(account.keys.registerMode, 1);
        account.save();
        account.apply();
        welcome.avatar.performClick();
        assertTrue(welcome.registerPrompt.isShowing());

        welcome.findViewById(R.id.iv_welcome_close).performClick();
        assertTrue(welcome.isFinishing());
    }
}
