/*
 * Checks the avatar flows of the profile: picking a listed avatar, taking an own photo through the
 * picker dialog and the photo editor, the avatar selection screen, and the editor's rotation.
 * Gallery answers are faked through Robolectric's shadows. Results are checked on the server data,
 * where a saved avatar appears as a path relative to the base URL.
 */
package com.zenmeren.wikiquiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.wikiquiz.photoeditor.PhotoEditorActivity;
import com.zenmeren.wikiquiz.profile.ProfileActivity;
import com.zenmeren.wikiquiz.profile.SelectAvatarImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import app.model.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AvatarTest extends AppTest {

    /**
     * Picks "gallery" in the picker's dialog and answers the gallery with a picture.
     */
    static Intent pickFromGallery(Activity activity) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Choosing the second dialog entry is expected to start a content picker.
        Intent gallery = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picture = Uri.parse("content://media/picture/1");
        // The content resolver must serve the picture's URI before the result arrives, so the app
        // can read the picked bytes from it.
        Shadows.shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Shadows.shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        // Returns whatever the app starts after reading the picture, or null when it starts
        // nothing.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void avatarFromTheWorldsListIsSentWithTheNextSave() throws Exception {
        // With the default session, the avatar button opens the avatar list screen rather than the
        // picker dialog.
        ProfileActivity profile = ProfileTest.ownProfile();
        profile.editAvatar.performClick();
        Intent select = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(SelectAvatarImageActivity.class.getName(), select.getComponent().getClassName());
        // The chosen avatar is sent as a full URL, and the server is expected to keep only the
        // part after the base URL.
        Shadows.shadowOf(profile).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("RESULT_AVATAR_URL", server.baseUrl() + "avatars/a2"));
        profile.saveButton.performClick();
        await(() -> server.data.optJSONArray("users").optJSONObject(0).optString("avatarUrl").equals("avatars/a2"));
    }

    @Test
    public void ownPhotoGoesThroughThePhotoEditorAndIsUploaded() throws Exception {
        ProfileTest.ownProfile();
        AccountManager account = AccountManager.getSession();
        // With avatarSource set to 1 on the stored session, a newly opened profile sends the
        // avatar button to the picker dialog. The session must be saved and applied before
        // profileOf reads it.
        account.values.put(account.keys.avatarSource, 1);
        account.save();
        account.apply();
        ProfileActivity profile = ProfileTest.profileOf(1);
        profile.editAvatar.performClick();
        Intent editor = pickFromGallery(profile);
        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The picked bytes are copied to a file whose path the editor receives.
        assertTrue(new File(editor.getStringExtra("path")).exists());
        Shadows.shadowOf(profile).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("path", editor.getStringExtra("path")));
        profile.saveButton.performClick();
        // Each upload gets the next number, so the first photo is saved as avatars/1 and the
        // second as avatars/2.
        await(() -> server.data.optJSONArray("users").optJSONObject(0).optString("avatarUrl").equals("avatars/1"));
        profile.editAvatar.performClick();
        Shadows.shadowOf(profile).receiveResult(pickFromGallery(profile), Activity.RESULT_OK, new Intent().putExtra("path", editor.getStringExtra("path")));
        profile.saveButton.performClick();
        await(() -> server.data.optJSONArray("users").optJSONObject(0).optString("avatarUrl").equals("avatars/2"));
    }

    @Test
    public void selectAvatarScreenReturnsAnAvatarOrAnOwnPhoto() {
        ProfileTest.ownProfile();
        SelectAvatarImageActivity select = Robolectric.buildActivity(SelectAvatarImageActivity.class).setup().get();
        ViewGroup avatars = select.findViewById(R.id.container_avatars);
        // The seed data offers two avatars, and the first maps to avatars/a1.
        assertEquals(2, avatars.getChildCount());
        avatars.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(select).getResultCode());
        assertEquals(server.baseUrl() + "avatars/a1", Shadows.shadowOf(select).getResultIntent().getStringExtra("RESULT_AVATAR_URL"));

        select = Robolectric.buildActivity(SelectAvatarImageActivity.class).setup().get();
        select.findViewById(R.id.btn_select_avatar_own_photo).performClick();
        pickFromGallery(select);
        // An own photo is returned as a file path instead of a URL, and the screen closes.
        assertTrue(new File(Shadows.shadowOf(select).getResultIntent().getStringExtra("RESULT_AVATAR_PATH_FILE")).exists());
        assertTrue(select.isFinishing());
    }

    @Test
    public void photoEditorRotatesAndReturnsTheSavedPhoto() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 40 by 20 bitmap; one rotation is expected to turn it into 20 by 40.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditorActivity.class).putExtra("path", picked.getPath());
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        editor.findViewById(R.id.btn_photo_editor_rotate).performClick();
        assertEquals(20, editor.photo.getWidth());
        assertEquals(40, editor.photo.getHeight());
        editor.findViewById(R.id.btn_photo_editor_accept).performClick();
        // Accepting writes the rotated photo to a file and returns its path.
        assertTrue(new File(Shadows.shadowOf(editor).getResultIntent().getStringExtra("path")).exists());
    }
}
