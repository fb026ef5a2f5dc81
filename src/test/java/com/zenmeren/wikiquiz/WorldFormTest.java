/*
 * Robolectric tests of the world form, the first screen, which turns a world token into the next
 * screen. Depending on the world, that is the registry screen, the welcome screen over the profile
 * after an automatic login, or an integrated login web page. Along the way the form stores the
 * world token, downloads icons and translations when their stored versions are older, and reports
 * errors for empty, unknown or unreachable worlds. Deep links let the form proceed without showing
 * its token input.
 */
package com.zenmeren.wikiquiz;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.zenmeren.wikiquiz.login.IntegratedLoginactivity;
import com.zenmeren.wikiquiz.login.RegistryActivity;
import com.zenmeren.wikiquiz.login.WorldFormActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;
import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.LanguageCache;
import app.util.AppContext;
import shared.platform.app.network.core.ProfileRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WorldFormTest extends AppTest {

    /**
     * Builds a fresh form, types the token and accepts it. The caller waits for whatever screen
     * follows.
     */
    private WorldFormActivity typed(String token) {
        WorldFormActivity form = Robolectric.buildActivity(WorldFormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edit_world_form_token)).setText(token);
        form.findViewById(R.id.btn_world_form_accept).performClick();
        return form;
    }

    @Test
    public void typedTokenOfAWorldWithoutUserOpensRegistryWithItsCountries() {
        RegistryActivity registry = awaitNext(typed("WIKI"), RegistryActivity.class);
        // The world's country list is handed to the registry as a serializable map, and the
        // accepted token is stored in AppContext.
        assertEquals("España", ((HashMap<?, ?>) registry.getIntent().getSerializableExtra("countries")).get("ES"));
        assertEquals("WIKI", AppContext.getInstance().getWorldToken());
    }

    @Test
    public void worldWithoutAccountOpensRegistryWithoutItsButtons() throws Exception {
        // A world with no account section still opens the registry, but without the register
        // button.
        server.data.getJSONObject("worlds").getJSONObject("WIKI").remove("account");
        RegistryActivity registry = awaitNext(typed("WIKI"), RegistryActivity.class);
        assertEquals(View.GONE, registry.findViewById(R.id.btn_registry_account).getVisibility());
    }

    @Test
    public void spacesAreStrippedAndAnEmptyTokenIsRefused() {
        // Spaces are removed from the typed token, so "W I K I" becomes "WIKI".
        WorldFormActivity form = typed("W I K I");
        assertEquals("WIKI", ((EditText) form.findViewById(R.id.edit_world_form_token)).getText().toString());
        // A token made only of spaces becomes empty after stripping and is refused with a toast.
        typed("   ");
        assertEquals(form.getString(R.string.TR_DEBE_INTRODUCIR_UN_CODIGO_DE_MUNDO), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownTokenShowsTheError() {
        typed("NOPE");
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.TR_ERROR_INESPERADO_OBTENIENDO_EL_MUNDO), dialogMessage());
    }

    @Test
    public void worldWithAutoLoginUserLogsInDownloadsIconsAndTranslationsAndOpensTheNextScreen() throws Exception {
        // The GUEST world logs its user in on its own. The welcome screen shows "Accept" from the
        // downloaded translations, and the profile of user 3 is started as well.
        WorldFormActivity form = typed("GUEST");
        assertEquals("Accept", awaitNext(form, WelcomeActivity.class).acceptButton.getText().toString());
        assertEquals(3L, next(form, ProfileActivity.class).userId);
        assertTrue(AppContext.getInstance().hasSession());
        // The icons version reported by the server is stored in LanguageCache after the download.
        assertEquals(1700000000000L, LanguageCache.getInstance().getLong("KEY_ICONS_VERSION", 0));
        // Clearing the stored translations version and putting the world under maintenance means
        // any new request would fail. The welcome screen must still open straight from the failed
        // reply.
        LanguageCache.getInstance().putLong("KEY_TRANSLATIONS_VERSION", null);
        server.data.getJSONObject("worlds").getJSONObject("GUEST").put("maintenance", true);
        form.onResponse("TRANSLATIONS", new ProfileRequest()); // a failed reply opens the next screen, not a new request
        awaitNext(form, WelcomeActivity.class);
    }

    @Test
    public void withCurrentIconsTheNewerTranslationsAreDownloaded() {
        // With the icons version already current, the icon download is skipped, but the newer
        // translations are still fetched and their date is stored.
        LanguageCache.getInstance().putLong("KEY_ICONS_VERSION", 1700000000000L);
        awaitNext(typed("GUEST"), WelcomeActivity.class);
        assertEquals(1700000000000L, AppContext.getInstance().getTranslationsDate());
        assertEquals("Accept", common.util.AppUtils.translate(R.string.TR_ACEPTAR));
    }

    @Test
    public void integratedLoginWorldOpensItsLoginPage() {
        // The CORP world opens a web view that loads the integrated_login page of the server's
        // base URL.
        IntegratedLoginactivity login = awaitNext(typed("CORP"), IntegratedLoginactivity.class);
        View page = ((android.view.ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.baseUrl() + "integrated_login", Shadows.shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
    }

    @Test
    public void deepLinkLogsInWithoutShowingTheForm() throws Exception {
        // Without icons in the world data, the deep link must still reach the welcome screen. The
        // token input is hidden because the link supplies the token.
        server.data.getJSONObject("worlds").getJSONObject("GUEST").remove("icons");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wikiquiz://world?world_token=GUEST&sub_type=mail&resource=r1"));
        WorldFormActivity form = Robolectric.buildActivity(WorldFormActivity.class, link).setup().get();
        assertEquals(View.GONE, form.findViewById(R.id.container_token).getVisibility());
        awaitNext(form, WelcomeActivity.class);
        assertEquals("GUEST", AppContext.getInstance().getWorldToken());
    }

    @Test
    public void unreachableServerShowsTheTransportError() {
        // Port 1 on localhost has nothing listening, so the request fails at transport level. The
        // original base URL is put back in the finally block for the tests that follow.
        String base = System.getProperty("wikiquiz.base_url");
        System.setProperty("wikiquiz.base_url", "http://localhost:1/");
        try {
            typed("WIKI");
            assertTrue(dialogMessage().length() > 0);
        } finally {
            System.setProperty("wikiquiz.base_url", base);
        }
    }
}
