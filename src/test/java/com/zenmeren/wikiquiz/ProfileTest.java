/*
 * Robolectric tests of the profile screen, checking what it shows for the signed-in user and for
 * another user. A profile is reached in one of two ways: through the full sign-in path (world
 * form, registry screen, login) or by building ProfileActivity directly with a user id extra.
 * Either way, profileUser is filled from the server reply after the screen starts, so every helper
 * waits for it before returning. The session held by AccountManager and AppContext is shared
 * across steps, so a test must log in before it opens someone else's profile.
 */
package com.zenmeren.wikiquiz;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenmeren.wikiquiz.login.RegistryActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.model.AccountManager;
import app.model.ProfileInfo;
import app.network.api.profile.ProfileResponse;
import app.profile.ProfileUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    /**
     * Logs ana in and returns her profile as the app opens it, loaded.
     */
    static ProfileActivity ownProfile() {
        // A null intent makes the helper type the world token into the form itself, so the
        // registry screen belongs to that world.
        RegistryActivity registry = RegistryTest.registry(null);
        RegistryTest.login(registry, "ana", "Secret123");
        // The profile is the screen the registry starts after a successful login. Its data arrives
        // later, which is why the next line waits.
        ProfileActivity profile = awaitNext(registry, ProfileActivity.class);
        await(() -> profile.profileUser != null);
        return profile;
    }

    /**
     * No login happens here, so callers must already hold a session, as the second test does by
     * calling ownProfile first. The id travels in the USER_ID_PROFILE extra.
     */
    static ProfileActivity profileOf(long userId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("USER_ID_PROFILE", userId);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        await(() -> profile.profileUser != null);
        return profile;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void ownProfileShowsItsDataSummaryLevelChallengesRankingsAndGroups() {
        ProfileActivity profile = ownProfile();
        assertEquals("Ana Ruiz", text(profile, R.id.tv_title));
        assertEquals("ana", text(profile, R.id.tv_profile_username));
        assertEquals("ana@example.com", text(profile, R.id.tv_profile_user_email));
        // On the user's own profile the mail and follow actions are hidden and the edit button is
        // shown. The next test checks the reverse for another user.
        assertEquals(View.GONE, profile.mailIcon.getVisibility());
        assertEquals(View.GONE, profile.followButton.getVisibility());
        assertEquals(View.VISIBLE, profile.editProfileButton.getVisibility());
        assertEquals("1 le siguen", text(profile, R.id.tv_followers));
        assertEquals("01:30:00", text(profile, R.id.tv_profile_play_time));
        assertEquals("42", text(profile, R.id.tv_profile_games));
        // The point total is shown with a grouping separator, so 1520 becomes "1,520".
        assertEquals("1,520", text(profile, R.id.tv_profile_points));
        assertEquals(65, profile.levelProgress.progress);
        assertEquals("Nivel 4", text(profile, R.id.tv_profile_current_level));
        // The challenge bar uses the total as its maximum and the completed count as secondary
        // progress: 9 of 12.
        assertEquals(12, profile.challengesProgress.max);
        assertEquals(9, profile.challengesProgress.secondaryProgress);
        // The third ranking row is shown and the fourth is hidden, so this profile fills exactly
        // three ranking rows.
        assertEquals(View.VISIBLE, profile.rankingItems.get(2).itemView.getVisibility());
        assertEquals(View.GONE, profile.rankingItems.get(3).itemView.getVisibility());
        assertEquals(2, profile.groupsContainer.getChildCount());
        assertEquals("1º", text(profile, R.id.tv_main_group));
        assertEquals(View.VISIBLE, profile.verifyEmailButton.getVisibility());
    }

    @Test
    public void anotherUsersProfileFollowsTheWorldsVisibilityRules() {
        ownProfile();
        AccountManager account = AccountManager.getSession();
        // save stores the changed session and apply makes it the current one. Both calls come
        // before the other profile is opened, so that screen reads nameVisible as false.
        account.values.put(account.keys.nameVisible, false);
        account.save();
        account.apply();
        ProfileActivity bob = profileOf(2);
        assertEquals(View.VISIBLE, bob.followButton.getVisibility());
        assertEquals(View.GONE, bob.editProfileButton.getVisibility());
        assertEquals(View.VISIBLE, bob.mailIcon.getVisibility());
        assertEquals(View.VISIBLE, bob.chatIcon.getVisibility());
        assertEquals(View.VISIBLE, bob.challengeIcon.getVisibility());
        assertEquals(View.GONE, bob.verifyEmailButton.getVisibility());
        // The last name is still shown even with nameVisible off, because a live session exists.
        // The step below removes the session.
        assertEquals("Smith", text(bob, R.id.tv_profile_user_name_lastname));

        account.setExpiration(1); // no session: the names are hidden
        account.save();
        // Feeding the already loaded profile back through ProfileUpdater redraws the screen under
        // the expired session without another request.
        ProfileResponse again = new ProfileResponse();
        again.profile = bob.profileUser;
        new ProfileUpdater(bob, again).run();
        assertEquals(View.GONE, bob.fullName.getVisibility());
    }

    @Test
    public void removedUserAndMissingIdAreReported() {
        ProfileActivity profile = ownProfile();
        // A profile holding only id 99, which matches no fixture user, makes the updater report a
        // deleted user through a toast.
        ProfileResponse other = new ProfileResponse();
        other.profile = new ProfileInfo();
        other.profile.values.put(other.profile.keys.id, 99L);
        new ProfileUpdater(profile, other).run();
        assertEquals(profile.getString(R.string.TR_USUARIO_ELIMINADO), ShadowToast.getTextOfLatestToast());

        // Built with no intent, the screen has no USER_ID_PROFILE extra, and it shows the
        // unexpected-error dialog instead of loading anything.
        Robolectric.buildActivity(ProfileActivity.class).setup();
        assertEquals(profile.getString(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_INESPERADO_DISCULPE_LAS_MOLESTIAS), dialogMessage());
    }
}
