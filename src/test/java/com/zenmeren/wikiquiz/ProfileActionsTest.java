/*
 * Exercises the profile actions other than editing: following, the contact buttons, the chat
 * header mode and its results, e-mail verification, the knowledge chart or list, and the error
 * dialogs for maintenance and failed connections. Each test starts from the own profile after
 * login. It then changes the stored session or the server data to reach the other cases.
 */
package com.zenmeren.wikiquiz;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.model.AccountManager;
import app.model.ProfileInfo;
import quiz.core.app.model.ChatMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileActionsTest extends AppTest {

    @Test
    public void followAndUnfollowAnotherUser() {
        ProfileTest.ownProfile();
        ProfileActivity bob = ProfileTest.profileOf(2);
        // Before following, the button shows the follow label.
        assertEquals(bob.getString(R.string.TR_SEGUIR), bob.followButton.getText().toString());
        bob.followButton.performClick();
        // Waits for the server's answer before reading the follower count, which goes from 0 to 1
        // and back to 0.
        await(() -> bob.profileUser.getFollowing());
        assertEquals("1 le siguen", ProfileTest.text(bob, R.id.tv_followers));
        assertEquals(bob.getString(R.string.TR_SIGUIENDO), bob.followButton.getText().toString());
        bob.followButton.performClick();
        await(() -> !bob.profileUser.getFollowing());
        assertEquals("0 le siguen", ProfileTest.text(bob, R.id.tv_followers));
    }

    @Test
    public void contactAnotherUser() {
        ProfileTest.ownProfile();
        ProfileActivity bob = ProfileTest.profileOf(2);
        bob.mailIcon.performClick();
        assertEquals(Uri.parse("mailto:bob@example.com"), Shadows.shadowOf(bob).getNextStartedActivity().getData());

        bob.phoneIcon.performClick();
        // The phone icon asks for the call permission with request code 601 before dialing, and
        // the test answers the grant by hand with the same code.
        assertEquals(Manifest.permission.CALL_PHONE, Shadows.shadowOf(bob).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(601, Shadows.shadowOf(bob).getLastRequestedPermission().requestCode);
        bob.onRequestPermissionsResult(601, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Uri.parse("tel:+34600333444"), Shadows.shadowOf(bob).getNextStartedActivity().getData());

        bob.chatIcon.performClick();
        Intent chooser = Shadows.shadowOf(bob).getNextStartedActivity();
        // The chat icon opens a chooser whose inner intent carries the user's e-mail as its text.
        assertEquals("bob@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        bob.challengeIcon.performClick();
        // The challenge icon passes the viewed user's id, 2.
        assertEquals(2L, Shadows.shadowOf(bob).getNextStartedActivity().getLongExtra("USER_ID", 0));
    }

    @Test
    public void chatHeaderModeBackAndFriendRefresh() {
        ProfileTest.ownProfile();
        List<Intent> refreshes = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes.add(intent);
            }
        }, new IntentFilter("REFRESH_FRIEND_DATA"));
        // CHANGE_HEADER with a chat room id opens the profile in chat mode, where the chat header
        // shows in place of the info bar.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .putExtra("USER_ID_PROFILE", 2L).putExtra("CHANGE_HEADER", true).putExtra("CHAT_ROOM_ID", 5L);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileActivity bob = controller.get();
        assertEquals(View.VISIBLE, bob.findViewById(R.id.header_activity_chat).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.container_profile_info_bar).getVisibility());

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(bob);
        // A message for room 6 is ignored; only a message for the profile's room 5 shows the
        // notification icon.
        broadcasts.sendBroadcastSync(new Intent("chat_message_receive_intent_action").putExtra("MESSAGE", new ChatMessage(6, "hola")));
        assertEquals(View.GONE, bob.notificationIcon.getVisibility());
        broadcasts.sendBroadcastSync(new Intent("chat_message_receive_intent_action").putExtra("MESSAGE", new ChatMessage(5, "hola")));
        assertEquals(View.VISIBLE, bob.notificationIcon.getVisibility());

        bob.findViewById(R.id.img_header_chat_ico_comment).performClick();
        // The comment icon finishes the screen with result code 4752.
        assertEquals(4752, Shadows.shadowOf(bob).getResultCode());
        assertTrue(bob.isFinishing());
        bob.findViewById(R.id.iv_header_chat_arrow_back).performClick();
        controller.pause().stop().destroy();
        // Two REFRESH_FRIEND_DATA broadcasts are expected by the time the screen is destroyed.
        await(() -> refreshes.size() == 2);

        ProfileActivity own = ProfileTest.profileOf(1);
        own.findViewById(R.id.iv_back).performClick();
        // On the own profile, the back icon finishes with result code 8150.
        assertEquals(8150, Shadows.shadowOf(own).getResultCode());
        assertTrue(own.isFinishing());
    }

    @Test
    public void verifyEmailSendsTheValidation() {
        ProfileActivity profile = ProfileTest.ownProfile();
        profile.verifyEmailButton.performClick();
        // After a successful send, the button changes to the re-send label.
        await(() -> profile.verifyEmailButton.getText().toString().equals(profile.getString(R.string.TR_REENVIAR)));
        // A token the server does not accept makes the second send fail and show the error
        // message.
        app.util.AppContext.getInstance().setToken("expired");
        profile.verifyEmailButton.performClick();
        assertEquals(profile.getString(R.string.TR_ERROR_ENVIANDO_EMAIL_DE_VALIDACION), dialogMessage());
    }

    @Test
    public void knowledgeChartListOrHidden() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        await(() -> Shadows.shadowOf(profile.knowledgeWebView).getLastLoadedUrl() != null);
        String chart = Shadows.shadowOf(profile.knowledgeWebView).getLastLoadedUrl();
        // The chart is loaded from the server's chart/full page for user 1, with the token and a
        // width as query parameters.
        assertTrue(chart, chart.startsWith(server.baseUrl() + "chart/full?user=1&token=") && chart.contains("&width="));

        AccountManager account = AccountManager.getSession();
        // Raising categoryCount to 10 on the session makes the next profile hide the web chart and
        // list the categories instead. The test expects five rows after the fifth category's color
        // is removed from the server data.
        account.values.put(account.keys.categoryCount, 10);
        account.save();
        account.apply();
        server.data.getJSONArray("users").getJSONObject(0).getJSONArray("categories").getJSONObject(4).remove("color");
        ProfileActivity list = ProfileTest.profileOf(1);
        assertEquals(View.GONE, list.knowledgeWebView.getVisibility());
        await(() -> list.knowledgeElementsContainer.getChildCount() == 5);

        // With knowledge disabled, the whole knowledge section is hidden.
        account.values.put(account.keys.knowledgeEnabled, false);
        account.save();
        account.apply();
        assertEquals(View.GONE, ProfileTest.profileOf(1).knowledgeContainer.getVisibility());
    }

    @Test
    public void maintenanceVersionAndTransportErrors() throws Exception {
        ProfileActivity profile = ProfileTest.ownProfile();
        // A maintenance flag on the world makes the next load show the maintenance message instead
        // of the profile.
        server.data.getJSONObject("worlds").getJSONObject("WIKI").put("maintenance", true);
        profile.loadProfile(1);
        assertEquals(profile.getString(R.string.TR_APLICACION_EN_MANTENIMIENTO), dialogMessage());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // With the server down, the load fails with a non-empty message other than the maintenance
        // one.
        server.stop();
        profile.loadProfile(1);
        String error = dialogMessage();
        assertTrue(error, error.length() > 0 && !error.equals(profile.getString(R.string.TR_APLICACION_EN_MANTENIMIENTO)));
        // A new server is started so the after-test step has one to stop.
        server = com.zenmeren.wikiquiz.stub.StubServer.start("stubs/seed.json");
    }
}
