/*
 * Lets the user choose an avatar and returns it to the caller. One 96 dp tile is built per avatar
 * URL of the account session, and tapping a tile returns that URL. The own-photo button hands off
 * to SelectAvatarClickListener. PhotoPickerHelper returns the picked file's path, or shows a toast
 * on error. Activity results and permission results are forwarded to that helper, which decides
 * what belongs to it. Leaving with back sets no result, so the caller sees RESULT_CANCELED.
 */
package com.zenmeren.wikiquiz.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.StringIds;
import app.model.AccountManager;
import app.profile.SelectAvatarClickListener;
import common.util.AppUtils;
import quiz.core.app.util.ImageLoader;
import quiz.core.app.util.PhotoPicker;
import quiz.core.app.util.PhotoPickerHelper;

/**
 * Picks an avatar: one of the world's avatars (RESULT_AVATAR_URL) or an own photo
 * (RESULT_AVATAR_PATH_FILE). Started for result 1111.
 */
public class SelectAvatarImageActivity extends AppCompatActivity {

    public PhotoPickerHelper imagePicker;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, SelectAvatarImageActivity.class), 1111);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_avatar_image);
        setTitle(AppUtils.translate(StringIds.TR_SELECCIONA_AVATAR));
        imagePicker = new PhotoPickerHelper(this, new PhotoPicker.Callback() {
            @Override
            public void onError() {
                Toast.makeText(SelectAvatarImageActivity.this, AppUtils.translate(StringIds.TR_ERROR_NO_HA_PODIDO_TOMARSE_LA_IMAGEN), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagePicked(String path) {
                setResult(RESULT_OK, new Intent().putExtra("RESULT_AVATAR_PATH_FILE", path));
                finish();
            }
        }, savedInstanceState);

        LinearLayout avatars = (LinearLayout) findViewById(Ids.container_avatars);
        // 96 dp is converted to pixels, for example 192 px at density 2, and used as both sides of
        // each tile.
        int size = AppUtils.dpToPx(this, 96);
        for (final String url : AccountManager.getSession().getAvatars()) {
            ImageView avatar = new ImageView(this);
            avatars.addView(avatar, new LinearLayout.LayoutParams(size, size));
            // The placeholder drawable is passed for both image slots of the loader.
            ImageLoader.getInstance().loadImage(url, avatar, DrawableIds.ic_placeholder, DrawableIds.ic_placeholder);
            // Each listener captures its own url, so a tap returns the avatar that was tapped.
            avatar.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("RESULT_AVATAR_URL", url));
                finish();
            });
        }
        Button ownPhoto = (Button) findViewById(Ids.btn_select_avatar_own_photo);
        ownPhoto.setText(AppUtils.translate(StringIds.TR_USAR_MI_FOTO));
        ownPhoto.setOnClickListener(new SelectAvatarClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded without checking the request code; the helper does the
        // filtering.
        imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        imagePicker.handlePermissionsResult(requestCode, grantResults);
    }
}
