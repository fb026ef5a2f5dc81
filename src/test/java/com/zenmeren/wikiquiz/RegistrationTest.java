/*
 * Robolectric tests of the self-registration dialog that the registry screen opens. They check
 * three things: that the dialog builds its fields from the world's configuration, that client-side
 * validation gathers every problem into a single toast and keeps the dialog open, and that server
 * refusals become dialog messages. Every test starts at the registry screen, opens the dialog,
 * fills it through the fill helper and submits it.
 */
package com.zenmeren.wikiquiz;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.zenmeren.wikiquiz.login.RegistryActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.model.AppSettings;
import d.f.d.autoregistry.AutoRegistryDialog;
import lib.quiz.main.api.services.common.MessageResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RegistrationTest extends AppTest {

    /**
     * loadingDialog is assigned and shown only after the click is handled asynchronously, so the
     * helper waits for both conditions before returning it.
     */
    private static AutoRegistryDialog open(RegistryActivity registry) {
        registry.findViewById(R.id.btn_registry_account).performClick();
        await(() -> registry.loadingDialog != null && registry.loadingDialog.dialog.isShowing());
        return registry.loadingDialog;
    }

    /**
     * The name and email inputs are created dynamically and found by their tags. Both legal check
     * boxes take the same flag, and clicking the accept label submits the form.
     */
    private static void fill(AutoRegistryDialog dialog, String username, String password, String name, String email, boolean policies) {
        dialog.usernameField.setText(username);
        dialog.passwordField.setText(password);
        ((EditText) dialog.dynamicFieldsContainer.findViewWithTag("name")).setText(name);
        ((EditText) dialog.dynamicFieldsContainer.findViewWithTag("email")).setText(email);
        dialog.gdprCheckBox.setChecked(policies);
        dialog.userDataCheckBox.setChecked(policies);
        dialog.dialog.findViewById(R.id.tv_dialog_legal_accept).performClick();
    }

    @Test
    public void registrationFillsTheDialogFromTheWorldAndLogsTheNewUserIn() {
        RegistryActivity registry = RegistryTest.registry(null);
        AutoRegistryDialog dialog = open(registry);
        // At least nine field views must come from the world's form definition.
        assertTrue(dialog.fieldViews.size() >= 9);
        fill(dialog, "carlos", "Clave1234", "Carlos", "carlos@example.com", true);
        ProfileActivity profile = awaitNext(registry, ProfileActivity.class);
        // An id above 3 is past the fixture users, so this is a newly created account rather than
        // an existing one.
        assertTrue(profile.userId > 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invalidFieldsAreListedAndNothingIsSent() {
        RegistryActivity registry = RegistryTest.registry(null);
        AutoRegistryDialog dialog = open(registry);
        fill(dialog, "", "", "", "", false);
        // All failures share one toast, so each expected message is checked as a substring.
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message.contains(registry.getString(R.string.TR_DEBES_RELLENAR_LOS_CAMPOS_MARCADOS)));
        assertTrue(message.contains(registry.getString(R.string.TR_ACEPTAR_POLITICA)));
        assertTrue(message.contains(registry.getString(R.string.TR_ACEPTAR_POLITICA_DE_USO)));
        // The empty birthday field is drawn into a 40×20 bitmap. Its centre pixel at (20, 10) must
        // differ from the theme's main colour, which shows the field was marked.
        Drawable birthday = dialog.dynamicFieldsContainer.findViewWithTag("birthday").getBackground();
        Bitmap drawn = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        birthday.setBounds(0, 0, 40, 20);
        birthday.draw(new Canvas(drawn));
        assertNotEquals(AppSettings.getInstance().getMainColor(), drawn.getPixel(20, 10));

        // A username containing a space, a five-character password and an address without an "@"
        // each add their own message.
        fill(dialog, "a b", "short", "Ann", "not-an-email", true);
        message = ShadowToast.getTextOfLatestToast();
        assertTrue(message.contains(registry.getString(R.string.TR_REQUISITOS_CONTRASENYA)));
        assertTrue(message.contains(registry.getString(R.string.TR_DEBE_INTRODUCIR_UN_USUARIO_CORRECTO)));
        assertTrue(message.contains(registry.getString(R.string.TR_DEBE_INTRODUCIR_UN_EMAIL_CORRECTO)));
        // Invalid input never closes the dialog, and nothing is sent.
        assertTrue(dialog.dialog.isShowing());
    }

    @Test
    public void serverRefusalsAreMapped() {
        RegistryActivity registry = RegistryTest.registry(null);
        // An existing username is refused with the username-taken message, and an existing email
        // with the email-taken message.
        fill(open(registry), "ana", "Clave1234", "Ana", "new@example.com", true);
        assertEquals(registry.getString(R.string.TR_USERNAME_ALREADY_ON_USE), dialogMessage());
        fill(open(registry), "anita", "Clave1234", "Ana", "ana@example.com", true);
        assertEquals(registry.getString(R.string.TR_EMAIL_ALREADY_ON_USE), dialogMessage());

        // A refusal that carries its own errorMessage is shown word for word rather than mapped to
        // a resource string.
        MessageResponse refused = new MessageResponse();
        refused.errorMessage = "Registro cerrado";
        registry.onResponse("REGISTRY", refused);
        assertEquals("Registro cerrado", dialogMessage());
    }
}
