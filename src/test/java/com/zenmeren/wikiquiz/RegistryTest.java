/*
 * Robolectric tests of the registry (login) screen for the WIKI world. They cover login and
 * credential storage, retry and error replies, theming from the world's configuration, tablet
 * layout, the side actions and deep links. The fake server's JSON data is edited in place to
 * create each case. Because later replies read the same data, tests that change it put the values
 * back in a finally block. Every screen is reached through the world form using the registry
 * helper.
 */
package com.zenmeren.wikiquiz;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenmeren.wikiquiz.login.RegistryActivity;
import com.zenmeren.wikiquiz.login.WorldFormActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.model.AppSettings;
import app.util.AppContext;
import common.util.AppUtils;
import shared.platform.app.model.AccountDefinitions;
import shared.platform.app.model.AccountEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegistryTest extends AppTest {

    /**
     * With a null intent the helper types the token and accepts the form. With a deep-link intent
     * the form reads the token from the link and moves on by itself.
     */
    static RegistryActivity registry(Intent intent) {
        WorldFormActivity form = Robolectric.buildActivity(WorldFormActivity.class, intent).setup().get();
        if (intent == null) {
            ((EditText) form.findViewById(R.id.edit_world_form_token)).setText("WIKI");
            form.findViewById(R.id.btn_world_form_accept).performClick();
        }
        return awaitNext(form, RegistryActivity.class);
    }

    static void login(RegistryActivity registry, String user, String password) {
        registry.usernameField.setText(user);
        registry.passwordField.setText(password);
        registry.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Returns the live account object from the server data, so any change to it shapes the
     * server's later replies.
     */
    static JSONObject wikiAccount() throws Exception {
        return server.data.getJSONObject("worlds").getJSONObject("WIKI").getJSONObject("account");
    }

    @Test
    public void loginSavesCredentialsCountsTheLoginAndOpensTheProfile() throws Exception {
        RegistryActivity registry = registry(null);
        login(registry, "ana", "Secret123");
        ProfileActivity profile = awaitNext(registry, ProfileActivity.class);
        assertEquals(1L, profile.userId);
        assertEquals("Profile", profile.getTitle().toString()); // the world's translations, in the first session
        assertTrue(AppContext.getInstance().hasSession());
        // The stored account row is looked up by the world's appKey, and its token column must
        // hold the encoded password rather than the plain one.
        AccountEntry saved = AccountDefinitions.TABLE.findBy(AccountDefinitions.TABLE.appKey, wikiAccount().getString("appKey")).get(0);
        assertEquals(AppUtils.encodePassword("Secret123", true), saved.values.get(saved.keys.token));
        // Waits until the registry's result code becomes 1111, which is set after the profile
        // screen has started.
        await(() -> Shadows.shadowOf(registry).getResultCode() == 1111);
    }

    @Test
    public void failedLoginRetriesOnceWithTheCountryThenShowsTheError() throws Exception {
        // A copy of the newUser template, made through toString so the template itself is not
        // changed, is stored under the name "ES_carla". Logging in as "carla" with ES selected
        // only succeeds if the failed first attempt is retried with the country prefix, that is
        // "ES_" + "carla".
        server.data.getJSONArray("users").put(new JSONObject(server.data.getJSONObject("newUser").toString())
                .put("id", 20).put("world", "WIKI").put("username", "ES_carla").put("password", "Clave1234").put("email", "carla@example.com"));
        RegistryActivity registry = registry(null);
        registry.selectedCountry = "ES";
        login(registry, "carla", "Clave1234");
        assertEquals(20L, awaitNext(registry, ProfileActivity.class).userId);

        // The session from the first login is cleared so that the second registry screen starts
        // signed out.
        AppContext.getInstance().clearSession(true);
        registry = registry(null);
        login(registry, "ana", "wrong");
        assertEquals(registry.getString(R.string.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO), dialogMessage());
        // After the final failure the attempt counter is back at 0, and no screen is started.
        assertEquals(0, registry.loginAttempts);
        assertNull(Shadows.shadowOf(registry).getNextStartedActivity());
    }

    @Test
    public void accountPendingValidationGetsTheValidationMessage() throws Exception {
        wikiAccount().put("pendingValidation", true);
        try {
            RegistryActivity registry = registry(null);
            login(registry, "bob", "Secret456");
            assertEquals(registry.getString(R.string.TR_REGISTER_VALIDATION), dialogMessage());
            // A pending account must not leave a usable session: either there is none, or its user
            // id is the Long.MIN_VALUE placeholder.
            assertTrue(!AppContext.getInstance().hasSession() || AppContext.getInstance().getUserId() == Long.MIN_VALUE);
        } finally {
            wikiAccount().put("pendingValidation", false);
        }
    }

    @Test
    public void maintenanceAndVersionRepliesAreShown() throws Exception {
        RegistryActivity registry = registry(null);
        // A minimum version of 99 is above the app's version, so login is refused with the
        // unsupported-version message. Setting it back to 1 lets the maintenance flag decide the
        // next reply.
        wikiAccount().put("minVersion", 99);
        login(registry, "ana", "Secret123");
        assertEquals(registry.getString(R.string.TR_VERSION_NO_SOPORTADA), dialogMessage());
        wikiAccount().put("minVersion", 1);
        server.data.getJSONObject("worlds").getJSONObject("WIKI").put("maintenance", true);
        try {
            login(registry, "ana", "Secret123");
            assertEquals(registry.getString(R.string.TR_APLICACION_EN_MANTENIMIENTO), dialogMessage());
        } finally {
            server.data.getJSONObject("worlds").getJSONObject("WIKI").put("maintenance", false);
        }
    }

    @Test
    public void screenFollowsTheThemeAndTheAccount() {
        RegistryActivity registry = registry(null);
        AppSettings theme = AppSettings.getInstance();
        // The tint layer uses the theme's tint colour with transparency 0.3 applied.
        assertEquals(AppUtils.applyTransparency(theme.getTintColor(), 0.3f), ((ColorDrawable) registry.findViewById(R.id.bg_tint).getBackground()).getColor());
        // With random videos on, either of the two intro videos may be chosen.
        assertTrue(registry.videoBackground.videoUrl.endsWith("videos/intro1.mp4") || registry.videoBackground.videoUrl.endsWith("videos/intro2.mp4"));
        assertEquals(View.VISIBLE, registry.findViewById(R.id.btn_registry_account).getVisibility());
        assertEquals(View.VISIBLE, registry.findViewById(R.id.tv_registry_login).getVisibility());
        assertEquals(0.9f, ((ConstraintLayout.LayoutParams) registry.findViewById(R.id.bottom_guideline).getLayoutParams()).guidePercent, 0.001);
        // The world icon's URL is kept as the view's tag, which is what lets the test read it.
        assertEquals(server.baseUrl() + "images/wiki_icon.png", registry.findViewById(R.id.img_registry_world_icon).getTag());
    }

    @Test
    public void singleVideoAndClosedRegistration() throws Exception {
        JSONObject world = server.data.getJSONObject("worlds").getJSONObject("WIKI");
        // Turning random off always selects the first video.
        world.getJSONObject("theme").getJSONObject("videoTheme").put("random", false);
        wikiAccount().put("registrationEnabled", false);
        try {
            RegistryActivity registry = registry(null);
            assertEquals(server.baseUrl() + "videos/intro1.mp4", registry.videoBackground.videoUrl);
            assertEquals(View.GONE, registry.findViewById(R.id.btn_registry_account).getVisibility());
            assertEquals(View.GONE, registry.findViewById(R.id.tv_registry_login).getVisibility());
            // Registration is enabled again, but with the loginEnabled key removed the login link
            // stays hidden, so a missing key counts as disabled.
            wikiAccount().put("registrationEnabled", true).remove("loginEnabled");
            registry = registry(null);
            assertEquals(View.GONE, registry.findViewById(R.id.tv_registry_login).getVisibility());
        } finally {
            world.getJSONObject("theme").getJSONObject("videoTheme").put("random", true);
            wikiAccount().put("registrationEnabled", true);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletNarrowsTheForm() {
        RegistryActivity registry = registry(null);
        assertEquals(0.15f, ((ConstraintLayout.LayoutParams) registry.findViewById(R.id.tablet_left_guideline).getLayoutParams()).guidePercent, 0.001);
        assertEquals(0.85f, ((ConstraintLayout.LayoutParams) registry.findViewById(R.id.tablet_right_guideline).getLayoutParams()).guidePercent, 0.001);
    }

    @Test
    public void sideActions() {
        RegistryActivity registry = registry(null);
        // The country picker opens with the screen. Its first item is ES, and choosing it closes
        // the dialog.
        assertTrue(registry.countryDialog.dialog.isShowing());
        registry.countryDialog.dialog.getListView().performItemClick(null, 0, 0);
        assertEquals("ES", registry.selectedCountry);
        assertTrue(!registry.countryDialog.dialog.isShowing());

        // The eye icon switches between plain text (no transformation) and password masking on
        // each click.
        registry.showPasswordIcon.performClick();
        assertNull(registry.passwordField.getTransformationMethod());
        registry.showPasswordIcon.performClick();
        assertTrue(registry.passwordField.getTransformationMethod() instanceof PasswordTransformationMethod);

        // The remember-password link opens the password_reset page of the server's base URL in an
        // external activity.
        registry.findViewById(R.id.tv_login_remember_password).performClick();
        Intent browser = Shadows.shadowOf(registry).getNextStartedActivity();
        assertEquals(Uri.parse(server.baseUrl() + "password_reset"), browser.getData());

        registry.findViewById(R.id.view_back).performClick();
        assertTrue(registry.isFinishing());
    }

    @Test
    public void deepLinkHidesBack() {
        // A screen reached from a deep link has no back view.
        RegistryActivity registry = registry(new Intent(Intent.ACTION_VIEW, Uri.parse("wikiquiz://world?world_token=WIKI&sub_type=mail")));
        assertEquals(View.GONE, registry.findViewById(R.id.view_back).getVisibility());
    }
}
