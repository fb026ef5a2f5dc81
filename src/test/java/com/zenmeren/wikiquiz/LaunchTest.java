/*
 * Checks where the splash screen leads: with no stored session it opens the world form and closes
 * itself, and after a login it passes through the world form straight to the logged-in user's
 * profile.
 */
package com.zenmeren.wikiquiz;

import com.zenmeren.wikiquiz.login.RegistryActivity;
import com.zenmeren.wikiquiz.login.WorldFormActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;
import com.zenmeren.wikiquiz.main.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void withoutSessionOpensWorldForm() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WorldFormActivity form = next(splash, WorldFormActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(form.findViewById(R.id.edit_world_form_token).isShown());
    }

    @Test
    public void withSessionOpensTheUsersProfile() {
        RegistryActivity registry = RegistryTest.registry(null);
        // Logging in stores the session that the later splash start finds.
        RegistryTest.login(registry, "ana", "Secret123");
        awaitNext(registry, ProfileActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The world form continues on its own to the profile of user 1.
        assertEquals(1L, awaitNext(next(splash, WorldFormActivity.class), ProfileActivity.class).userId);
    }
}
