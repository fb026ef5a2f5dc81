/*
 * Shows a dialog that can't be cancelled, for setting a new account password and sending it to the
 * server as a user update. The constructor binds and styles the views, then attaches one shared
 * text watcher to both fields. Each edit revalidates the pair and enables Save only for a valid,
 * matching entry or for two empty fields. Save copies the new password onto the current user and
 * runs an update request. onResponse persists the returned user and the stored credentials, and
 * onError shows the server message. The eye icon masks or unmasks both fields together, tracked by
 * passwordHidden.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import common.util.AppUtils;

import common.util.StringHelper;
import app.ColorIds;
import app.DrawableIds;
import app.Ids;
import app.LayoutIds;
import app.StringIds;
import app.model.AppSettings;
import app.model.ProfileInfo;
import app.util.AppContext;
import app.util.FontProvider;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseListener;
import app.api.calls.user.UpdateUserParser;
import app.api.calls.user.UpdateUserRequest;
import app.api.calls.user.UpdateUserResponse;
import app.ui.dialog.BaseDialog;
import shared.platform.commons.error.ErrorInfo;

public class ChangePasswordDialog extends BaseDialog implements ResponseListener {

    /**
     * These two fields are read when Save is tapped and again when the update reply arrives, so
     * the password must still be in them when onResponse runs.
     */
    public EditText newPasswordField;
    public EditText repeatPasswordField;
    /**
     * The error labels and check icons start hidden. For each field the watcher shows at most one
     * of its label and its icon at a time.
     */
    public TextView newPasswordError;
    public TextView repeatPasswordError;
    public ImageView newPasswordOkIcon;
    public ImageView repeatPasswordOkIcon;
    public ImageView eyeIcon;
    public TextView requirementsText;
    /**
     * The watcher disables this button and sets it to half opacity whenever the entry is invalid.
     */
    public Button acceptButton;

    // True while both password fields mask their text
    public boolean passwordHidden = true;

    public String pendingPassword = null;

    public ChangePasswordDialog(Context context) {
        super(context, null);
        AppSettings.getInstance();
        // Turns off the platform's cancel path, such as a touch outside the dialog, so the dialog
        // closes only through its own controls.
        dialog.setCancelable(false);

        // Lets the scroll view take focus ahead of its children, so opening the dialog doesn't put
        // focus in either password field.
        ScrollView sv = (ScrollView) rootView.findViewById(Ids.sv_welcome);
        sv.setFocusableInTouchMode(true);
        sv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        TextView tvTitle = (TextView) rootView.findViewById(Ids.tv_title);
        tvTitle.setTypeface(FontProvider.getInstance().titleTypeface);
        tvTitle.setText(AppUtils.translate(StringIds.TR_CAMBIAR_CONTRASENA));

        // One text colour is reused for the text, the tint and the dimmed hint of both fields.
        int textColor = context.getResources().getColor(ColorIds.colorTextBlack);

        newPasswordField = (EditText) rootView.findViewById(Ids.edittext_edit_profile_change_password_new_password);
        newPasswordField.setHintTextColor(AppUtils.withAlpha(textColor, 100));
        AppUtils.tintEditText(newPasswordField, textColor, textColor);
        newPasswordField.setTypeface(FontProvider.getInstance().regularTypeface);
        newPasswordField.setHint(AppUtils.translate(StringIds.TR_NUEVA_CONTRASENA));
        // Both fields start masked, which matches the initial value of passwordHidden.
        newPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        repeatPasswordField = (EditText) rootView.findViewById(Ids.edittext_edit_profile_change_password_new_password_repeat);
        repeatPasswordField.setHintTextColor(AppUtils.withAlpha(textColor, 100));
        AppUtils.tintEditText(repeatPasswordField, textColor, textColor);
        repeatPasswordField.setTypeface(FontProvider.getInstance().regularTypeface);
        repeatPasswordField.setHint(AppUtils.translate(StringIds.TR_REPITE_LA_CONTRASENYA));
        repeatPasswordField.setTransformationMethod(new PasswordTransformationMethod());

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Starts true. Each failing rule below clears it, and nothing sets it back to
                // true.
                boolean valid = true;

                // An empty new-password field shows neither the error nor the check. Text that
                // fails isValidPassword shows the error and makes the entry invalid.
                if (StringHelper.isEmpty(newPasswordField)) {
                    newPasswordOkIcon.setVisibility(View.GONE);
                    newPasswordError.setVisibility(View.GONE);
                } else if (!AppUtils.isValidPassword(newPasswordField.getText().toString())) {
                    valid = false;
                    newPasswordError.setVisibility(View.VISIBLE);
                    newPasswordOkIcon.setVisibility(View.GONE);
                } else {
                    newPasswordError.setVisibility(View.GONE);
                    newPasswordOkIcon.setVisibility(View.VISIBLE);
                }

                // A mismatch is flagged only once the repeat field has text. An empty repeat field
                // disables Save while the new password has text.
                if (!StringHelper.isEmpty(repeatPasswordField) && !newPasswordField.getText().toString().equals(repeatPasswordField.getText().toString())) {
                    valid = false;
                    repeatPasswordError.setVisibility(View.VISIBLE);
                    repeatPasswordOkIcon.setVisibility(View.GONE);
                } else if (!StringHelper.isEmpty(repeatPasswordField) && AppUtils.isValidPassword(newPasswordField.getText().toString())) {
                    repeatPasswordError.setVisibility(View.GONE);
                    repeatPasswordOkIcon.setVisibility(View.VISIBLE);
                } else {
                    // This branch covers an empty repeat field, or a valid match that is still
                    // incomplete. With both fields empty, valid stays true, so Save is enabled
                    // with nothing typed. A new password that passes isValidPassword with an empty
                    // repeat gives valid = true && false = false.
                    valid = valid && StringHelper.isEmpty(newPasswordField);
                    repeatPasswordError.setVisibility(View.GONE);
                    repeatPasswordOkIcon.setVisibility(View.GONE);
                }

                // Save is enabled and fully opaque only when every rule passed. Otherwise it is
                // disabled at half opacity.
                if (valid) {
                    acceptButton.setEnabled(true);
                    acceptButton.setAlpha(1.0f);
                } else {
                    acceptButton.setEnabled(false);
                    acceptButton.setAlpha(0.5f);
                }
            }
        };

        // The same watcher is attached to both fields, so editing either one revalidates the pair.
        // The icon and error fields it touches are assigned further down, so it must not run
        // before the constructor finishes.
        newPasswordField.addTextChangedListener(textWatcher);
        repeatPasswordField.addTextChangedListener(textWatcher);

        TextView.OnEditorActionListener doneEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // DONE and NEXT hide the keyboard. Returning true consumes the action, so the
                // default behaviour, such as moving focus to the next field, does not happen. Any
                // other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    // hostContext must be an Activity here, or this cast throws.
                    Activity activity = (Activity) hostContext;
                    AppUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        };

        newPasswordField.setOnEditorActionListener(doneEditorActionListener);
        repeatPasswordField.setOnEditorActionListener(doneEditorActionListener);

        newPasswordOkIcon = (ImageView) rootView.findViewById(Ids.error_check1);
        newPasswordOkIcon.setVisibility(View.GONE);
        repeatPasswordOkIcon = (ImageView) rootView.findViewById(Ids.error_check2);
        repeatPasswordOkIcon.setVisibility(View.GONE);

        newPasswordError = (TextView) rootView.findViewById(Ids.tv_edit_profile_change_password_new_password_error);
        newPasswordError.setTypeface(FontProvider.getInstance().errorTypeface);
        newPasswordError.setVisibility(View.GONE);
        newPasswordError.setText(AppUtils.translate(StringIds.TR_LA_CLAVE_NO_CUMPLE_LOS_REQUERIMIENTOS));

        repeatPasswordError = (TextView) rootView.findViewById(Ids.tv_edit_profile_change_password_new_password_error2);
        repeatPasswordError.setTypeface(FontProvider.getInstance().errorTypeface);
        repeatPasswordError.setVisibility(View.GONE);
        repeatPasswordError.setText(AppUtils.translate(StringIds.TR_LAS_CONTRASENAS_NO_COINCIDEN));

        eyeIcon = (ImageView) rootView.findViewById(Ids.iv_welcome_eye);
        // The eye starts with the "on" icon, which matches the masked state.
        AppUtils.loadIcon("LOGIN_EYE_ON_ICON", eyeIcon, DrawableIds.eye_on);
        requirementsText = (TextView) rootView.findViewById(Ids.tv_edit_profile_change_password_requirements);
        requirementsText.setText(AppUtils.translate(StringIds.TR_REQUISITOS_CONTRASENYA));
        requirementsText.setTypeface(FontProvider.getInstance().regularTypeface);

        acceptButton = (Button) rootView.findViewById(Ids.btn_welcome_accept);
        acceptButton.setBackground(AppUtils.roundedBackground(Color.BLACK, 0, 300));
        acceptButton.setTextColor(Color.WHITE);
        acceptButton.setTypeface(FontProvider.getInstance().buttonTypeface);
        acceptButton.setText(AppUtils.translate(StringIds.TR_GUARDAR));

        // Sends the current user as the update body. The reply arrives in onResponse or
        // onError.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the current user and, if a new password was typed, sets that password on
                // the user before sending it. With the field empty, the user is sent with whatever
                // password it already holds.
                ProfileInfo fillAppUser = AppContext.getInstance().getCurrentUser();
                AppUtils.normalize(pendingPassword);
                Activity activity = (Activity) hostContext;
                AppUtils.hideKeyboard(activity);

                UpdateUserRequest profile = new UpdateUserRequest(false);

                if(!StringHelper.isEmpty(newPasswordField))
                    fillAppUser.setPassword(newPasswordField.getText().toString());

                profile.setUser(fillAppUser);
                // This dialog is passed as the listener, so the handling of the result lives in
                // onResponse and onError below.
                executeRequest(profile, new UpdateUserParser(), ChangePasswordDialog.this);
            }
        });

        TextView tvEyeMessage = (TextView) rootView.findViewById(Ids.tv_welcome_eye_message);
        tvEyeMessage.setTypeface(FontProvider.getInstance().regularTypeface);
        tvEyeMessage.setText(AppUtils.translate(StringIds.TR_MOSTRAR_CONTRASENYAS));

        Button bDismiss = (Button) rootView.findViewById(Ids.img_multimedia_image_detail_close);
        bDismiss.setBackground(AppUtils.borderedBackground(Color.WHITE, hostContext.getResources().getColor(ColorIds.document_button_gray), 3, 300));
        bDismiss.setTypeface(FontProvider.getInstance().buttonTypeface);
        bDismiss.setText(AppUtils.translate(StringIds.TR_DESCARTAR_CAMBIOS));
        bDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without sending anything.
                ChangePasswordDialog.this.dismiss();
            }
        });

        View.OnClickListener eyeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null transformation method shows plain text. Both fields, the flag and the
                // icon flip together, so they always agree with passwordHidden.
                if (passwordHidden) {
                    newPasswordField.setTransformationMethod(null);
                    repeatPasswordField.setTransformationMethod(null);
                    passwordHidden = false;
                    AppUtils.loadIcon("LOGIN_EYE_OFF_ICON", eyeIcon, DrawableIds.eye_off);
                } else {
                    newPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    repeatPasswordField.setTransformationMethod(new PasswordTransformationMethod());
                    passwordHidden = true;
                    AppUtils.loadIcon("LOGIN_EYE_ON_ICON", eyeIcon, DrawableIds.eye_on);
                }
            }
        };

        eyeIcon.setOnClickListener(eyeClickListener);
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout whose view ids the constructor looks up.
        return LayoutIds.dialog_change_password;
    }

    @Override
    public void onResponse(final String actionId, final ProfileRequest request) {
        // The shared ResponseTask is posted first. Any exception while creating or posting it is
        // only printed, so the update handling posted next still runs, and the handler runs the
        // two in posting order.
        try {
            BaseDialog.ResponseTask task = new BaseDialog.ResponseTask(this, request);
            handler.post(task);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or unsuccessful request gets the generic error message. A successful
                // request with any action id other than UPDATE_USER does nothing and leaves the
                // dialog open.
                if (request != null && request.success) {
                    switch (actionId) {
                        case "UPDATE_USER":
                            // For UPDATE_USER the request is cast to UpdateUserResponse. Any other
                            // type would throw a ClassCastException inside this runnable.
                            UpdateUserResponse updateUserResponse = (UpdateUserResponse) request;
                            ProfileInfo updatedUser = updateUserResponse.user;

                            // When a password was typed, it is set on the returned user, passed to
                            // the app context and saved in encoded form with the credentials. All
                            // of this happens before the user is saved, so the stored login data
                            // match the new password.
                            if (!StringHelper.isEmpty(newPasswordField)) {
                                updatedUser.setPassword(newPasswordField.getText().toString());
                                AppContext.getInstance().updatePassword(newPasswordField.getText().toString());
                                AppContext.getInstance().saveCredentials(updatedUser.getId(), updatedUser.getLogin(), AppUtils.encodePassword(newPasswordField.getText().toString(), true));
                            }

                            // Saves the returned user, then applies it.
                            updatedUser.save();
                            updatedUser.apply();

                            // The confirmation appears only when a password was typed. The dialog
                            // closes in either case.
                            if (!StringHelper.isEmpty(newPasswordField)) {
                                Activity activity = (Activity) hostContext;
                                AppUtils.hideKeyboard(activity);
                                AppUtils.showMessage(hostContext, AppUtils.translate(StringIds.TR_CONTRASENYA_ACTUALIZADA));
                            }
                            dismiss();
                            break;
                    }
                } else {
                    AppUtils.showMessage(hostContext, AppUtils.translate(StringIds.TR_ERROR_ACTUALIZANDO_DATOS_DE_USUARIO));
                }
            }
        });
    }

    @Override
    public void onError(final ErrorInfo error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the server's message if there is one. A null error or a blank message falls
                // back to the generic update error.
                if (error != null && !AppUtils.isBlank(error.message)) {
                    AppUtils.showMessage(hostContext, error.message);
                } else {
                    AppUtils.showMessage(hostContext, AppUtils.translate(StringIds.TR_ERROR_ACTUALIZANDO_DATOS_DE_USUARIO));
                }
            }
        });
    }

    // The back key is swallowed so the dialog can only be closed through its buttons
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
