/*
 * Covers editing the own profile: saving and reloading edited fields, the checks on username and
 * e-mail, switching the language with a restart, and the change-password dialog with its error
 * paths. Assertions read the server's data live, so a value shows there only once the app's
 * request has reached the server.
 */
package com.zenmeren.wikiquiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenmeren.wikiquiz.login.WorldFormActivity;
import com.zenmeren.wikiquiz.main.SplashActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.LanguageCache;
import app.profile.ChangePasswordDialog;
import app.util.AppContext;
import common.util.AppUtils;
import shared.platform.app.model.AccountDefinitions;
import shared.platform.app.model.AccountEntry;
import shared.platform.commons.error.ErrorInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileEditTest extends AppTest {

    static JSONObject ana() throws Exception {
        // The first user of the server's data, read live, so changes made by requests show up at
        // once.
        return server.data.getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void editedProfileIsSavedAndReloaded() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        profile.editProfileButton.performClick();
        // Edit mode shows the form and hides the profile's scroll view.
        assertEquals(View.VISIBLE, profile.editContainer.getVisibility());
        assertEquals(View.GONE, profile.scrollView.getVisibility());
        profile.editName.setText("Anabel");
        profile.saveButton.performClick();
        // The title is rebuilt from the saved first name and the surname.
        await(() -> ProfileTest.text(profile, R.id.tv_title).equals("Anabel Ruiz"));
        assertEquals("Anabel", ana().getString("name"));
        assertEquals(View.GONE, profile.editContainer.getVisibility());
    }

    @Test
    public void saveChecksTheUsernameAndTheEmail() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        profile.editProfileButton.performClick();
        profile.editUsername.setText(" ");
        // A blank username makes the save button unclickable, and the test passes only if calling
        // saveProfile directly throws nothing.
        assertFalse(profile.saveButton.isClickable());
        profile.saveProfile(profile.saveButton);
        profile.editUsername.setText("ana");
        assertTrue(profile.saveButton.isClickable());

        profile.editEmail.setText("not-an-email");
        profile.saveButton.performClick();
        // An address that is not a valid e-mail is refused before anything is sent.
        assertEquals(profile.getString(R.string.TR_DEBE_INTRODUCIR_UN_EMAIL_CORRECTO), ShadowToast.getTextOfLatestToast());

        app.model.ProfileInfo user = AppContext.getInstance().getCurrentUser();
        // Making e-mail mandatory on the current user turns an empty address into a separate
        // error.
        user.values.put(user.keys.emailMandatory, true);
        user.save();
        profile.editEmail.setText("");
        profile.saveButton.performClick();
        assertEquals(profile.getString(R.string.TR_DEBE_INTRODUCIR_SU_EMAIL), ShadowToast.getTextOfLatestToast());

        profile.editEmail.setText("ana@example.com");
        profile.editUsername.setText("bob");
        profile.saveButton.performClick();
        // A username already used by another user is rejected, and the stored username stays
        // unchanged.
        assertEquals(profile.getString(R.string.TR_USERNAME_ALREADY_ON_USE), dialogMessage());
        assertEquals("ana", ana().getString("username"));

        profile.editCancelIcon.performClick();
        // Cancel leaves edit mode and shows the profile view again.
        assertEquals(View.VISIBLE, profile.scrollView.getVisibility());
        assertEquals(View.GONE, profile.editContainer.getVisibility());
    }

    @Test
    @Config(qualifiers = "es")
    public void languageChangeIsSavedAndRestartsTheAppInTheNewLanguage() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        // An entry placed in the language cache must be gone after the switch.
        LanguageCache.getInstance().putString("TR_ACEPTAR", "Vale");
        profile.languageContainer.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The second entry in the list is English; choosing it saves the language on the server
        // and restarts the app through the splash screen.
        list.performItemClick(null, 1, 1);
        await(() -> Shadows.shadowOf(profile).peekNextStartedActivity() != null);
        Intent restart = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("en", ana().getString("language"));
        assertEquals("en", LanguageCache.getInstance().getLanguage());
        assertNull(LanguageCache.getInstance().getString("TR_ACEPTAR"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, restart).setup().get();
        // After the restart, the profile title comes out in English.
        assertEquals("Profile", awaitNext(next(splash, WorldFormActivity.class), ProfileActivity.class).getTitle().toString());
    }

    @Test
    public void passwordDialogChecksSavesAndStoresTheNewCredentials() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        profile.changePasswordButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.edittext_edit_profile_change_password_new_password);
        EditText repeat = dialog.findViewById(R.id.edittext_edit_profile_change_password_new_password_repeat);
        View save = dialog.findViewById(R.id.btn_welcome_accept);
        password.setText("abc");
        // A too-short password shows the first error and keeps save disabled.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_edit_profile_change_password_new_password_error).getVisibility());
        assertFalse(save.isEnabled());
        password.setText("Nueva1234");
        assertFalse(save.isEnabled()); // the repeat is still empty
        repeat.setText("Nueva12");
        // A different repeat shows the second error, and an equal one shows the check mark and
        // enables save.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_edit_profile_change_password_new_password_error2).getVisibility());
        repeat.setText("Nueva1234");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_check2).getVisibility());
        assertTrue(save.isEnabled());

        dialog.findViewById(R.id.iv_welcome_eye).performClick();
        // The eye icon removes the masking, so the password shows as plain text.
        assertNull(password.getTransformationMethod());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key does not close the dialog.
        assertTrue(dialog.isShowing());

        save.performClick();
        await(() -> !dialog.isShowing());
        assertEquals(profile.getString(R.string.TR_CONTRASENYA_ACTUALIZADA), ShadowToast.getTextOfLatestToast());
        assertEquals("Nueva1234", ana().getString("password"));
        // The stored account entries of user 1 must include one whose token is the encoded new
        // password.
        assertTrue(AccountDefinitions.TABLE.findBy(AccountEntry.KEYS.userId, 1L).stream()
                .anyMatch(entry -> AppUtils.encodePassword("Nueva1234", true).equals(entry.values.get(entry.keys.token))));

        ChangePasswordDialog failing = new ChangePasswordDialog(profile);
        // An error with a message shows that message, and a null error falls back to the generic
        // update error.
        failing.onError(new ErrorInfo("Sin conexión"));
        await(() -> "Sin conexión".equals(ShadowToast.getTextOfLatestToast()));
        failing.onError(null);
        await(() -> profile.getString(R.string.TR_ERROR_ACTUALIZANDO_DATOS_DE_USUARIO).equals(ShadowToast.getTextOfLatestToast()));
        failing.dialog.show();
        // The close icon dismisses the dialog.
        failing.rootView.findViewById(R.id.img_multimedia_image_detail_close).performClick();
        assertFalse(failing.dialog.isShowing());
    }
}
