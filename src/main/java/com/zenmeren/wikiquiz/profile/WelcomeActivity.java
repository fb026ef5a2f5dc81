package com.zenmeren.wikiquiz.profile;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.commons.widget.CircularImageView;

import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.StringIds;
import app.api.calls.user.UpdateUserParser;
import app.api.calls.user.UpdateUserRequest;
import app.api.calls.user.UpdateUserResponse;
import app.model.ProfileInfo;
import app.profile.WelcomeAvatarClickListener;
import app.profile.CloseClickListener;
import app.profile.EditorDoneListener;
import app.profile.WelcomeFormWatcher;
import app.profile.WelcomeSubmitListener;
import app.util.AppContext;
import common.util.AppUtils;
import quiz.core.app.util.ImageLoader;
import shared.platform.app.activity.ActivityResultHandler;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.ui.dialog.MessageDialog;

/**
 * Shown above the profile while the logged user has no email: asks for the name, the email twice
 * and an avatar, and saves them on the server.
 */
public class WelcomeActivity extends ActivityResultHandler {

    public EditText nameInput;
    public EditText emailInput;
    public EditText emailConfirmInput;
    public ImageView emailValidIcon;
    public ImageView emailErrorIcon;
    public ImageView confirmValidIcon;
    public ImageView confirmErrorIcon;
    public Button acceptButton;
    public CircularImageView avatar;
    public AlertDialog registerPrompt;
    public boolean emailRequired;
    public String avatarPath;
    public String avatarUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProfileInfo user = AppContext.getInstance().getCurrentUser();
        emailRequired = user.isEmailMandatory();
        registerPrompt = new MessageDialog(this, AppUtils.translate(StringIds.TR_REGISTER_REQUEST), AppUtils.translate(StringIds.TR_REGISTRATE_PARA_CAMBIAR_AVATAR), null, -1L, true).dialog;

        nameInput = (EditText) findViewById(Ids.et_welcome_name);
        // A world that hides names asks for none.
        if (currentAccount != null && !currentAccount.isNameVisible()) {
            nameInput.setVisibility(View.GONE);
            nameInput = null;
        } else {
            nameInput.setHint(AppUtils.translate(StringIds.TR_NOMBRE));
            nameInput.setText(AppUtils.nonNull(user.getName()));
        }
        emailInput = (EditText) findViewById(Ids.et_welcome_email);
        emailInput.setHint(AppUtils.translate(StringIds.TR_EMAIL));
        emailConfirmInput = (EditText) findViewById(Ids.et_welcome_email_confirm);
        emailConfirmInput.setHint(AppUtils.translate(StringIds.TR_CONFIRMA_EMAIL));
        emailValidIcon = (ImageView) findViewById(Ids.iv_welcome_email_ok);
        emailErrorIcon = (ImageView) findViewById(Ids.iv_welcome_email_error);
        confirmValidIcon = (ImageView) findViewById(Ids.iv_welcome_confirm_ok);
        confirmErrorIcon = (ImageView) findViewById(Ids.iv_welcome_confirm_error);
        acceptButton = (Button) findViewById(Ids.btn_welcome_accept);
        acceptButton.setText(AppUtils.translate(StringIds.TR_ACEPTAR));
        acceptButton.setOnClickListener(new WelcomeSubmitListener(this));

        avatar = (CircularImageView) findViewById(Ids.cimg_welcome_avatar);
        ImageLoader.getInstance().loadImage(AppUtils.nonNull(user.getAvatarUrl()), avatar, DrawableIds.ic_placeholder, null);
        avatar.setOnClickListener(new WelcomeAvatarClickListener(this));
        findViewById(Ids.iv_welcome_close).setOnClickListener(new CloseClickListener(this));

        WelcomeFormWatcher watcher = new WelcomeFormWatcher(this);
        EditorDoneListener doneListener = new EditorDoneListener(this);
        for (EditText input : new EditText[]{nameInput, emailInput, emailConfirmInput}) {
            if (input != null) {
                input.addTextChangedListener(watcher);
                input.setOnEditorActionListener(doneListener);
            }
        }
        watcher.afterTextChanged(null);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activity_welcome;
    }

    /**
     * Sends the user with the new email and name, and the avatar picked here.
     */
    public void saveProfile(ProfileInfo user, String email, String name) {
        user.setEmail(email);
        if (name != null) {
            user.setName(name);
        }
        if (!AppUtils.isEmpty(avatarUrl)) {
            user.values.put(user.keys.avatarUrl, avatarUrl);
        }
        UpdateUserRequest request = new UpdateUserRequest(false);
        request.setUser(user);
        String image = AppUtils.encodeImage(avatarPath);
        if (image != null) {
            request.addParam("image", image);
        }
        showLoading();
        sendRequest(request, new UpdateUserParser(), this);
    }

    @Override
    public void onResponse(String tag, ProfileRequest response) {
        super.onResponse(tag, response);
        if (response.maintenance) {
            AppUtils.showMaintenance(this);
        } else if (response.versionError) {
            AppUtils.showVersionError(this);
        } else if (response.success) {
            ProfileInfo user = ((UpdateUserResponse) response).user;
            user.save();
            user.apply();
            finish();
        } else {
            showErrorDialog(this, "EMAIL_ALREADY_ON_USE".equals(response.errorMessage) ? AppUtils.translate(StringIds.TR_EMAIL_ALREADY_ON_USE)
                    : !AppUtils.isEmpty(response.errorMessage) ? response.errorMessage : AppUtils.translate(StringIds.TR_ERROR_ACTUALIZANDO_DATOS_DE_USUARIO));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1111 || resultCode != RESULT_OK || data == null) {
            return;
        }
        avatarUrl = data.getStringExtra("RESULT_AVATAR_URL");
        avatarPath = data.getStringExtra("RESULT_AVATAR_PATH_FILE");
        if (avatarPath != null) {
            avatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));
        } else {
            ImageLoader.getInstance().loadImage(avatarUrl, avatar, DrawableIds.ic_placeholder, null);
        }
    }
}
