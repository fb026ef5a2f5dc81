/*
 * Runs the entry screen that turns a world token into a signed-in session. onCreate takes the
 * token either from a VIEW intent's query string, which it sends at once, or from a text field
 * whose Accept button sends it. requestWorldToken shows a progress dialog and sends the request
 * with this activity as listener. onResponse closes that dialog and, on the Handler made in
 * onCreate, maps each reply's type string to a numbered case. A world reply stores settings and
 * then either logs in or opens the registry or integrated login screen, while a login reply stores
 * profile and account and starts icon or translation downloads.
 */
package com.zenmeren.wikiquiz.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.WikiQuizApplication;

import shared.platform.commons.analytics.Analytics;
import shared.log.AppLog;
import app.LanguageCache;
import lib.quiz.main.R;
import shared.platform.app.activity.ActivityResultHandler;
import shared.platform.app.network.core.Request;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseListener;
import lib.quiz.main.api.services.common.MessageResponse;
import shared.platform.app.network.service.account.LoginResponseParser;
import shared.platform.app.network.service.account.LoginRequest;
import shared.platform.app.network.service.account.LoginResponse;
import lib.quiz.main.api.services.world.WorldTokenParser;
import lib.quiz.main.api.services.world.WorldTokenRequest;
import lib.quiz.main.api.services.world.WorldTokenResponse;
import app.util.AppContext;
import app.util.FontProvider;
import app.util.PermissionHelper;
import app.model.AccountManager;
import app.model.AppSettings;
import app.model.ProfileInfo;

import java.util.HashMap;

/**
 * Screen that gets a world token from a deep link or from the user's typing, checks it with the
 * server and then drives login, icon download and translation download before opening the next
 * screen. Every server reply comes back through onResponse, keyed by a type string.
 */
public class WorldFormActivity extends ActivityResultHandler implements ResponseListener {

    /**
     * Created in onCreate before the deep-link request is sent, because onResponse posts its
     * work to this handler.
     */
    public Handler uiHandler;

    //Vistas
    public EditText edtWorldToken;

    /**
     * Filled only from the deep link's world_token parameter. requestWorldToken takes its own
     * argument and never writes this field, so after a typed token it stays null and the reply
     * handling falls back to the edit text.
     */
    public String worldToken;
    /**
     * This and pendingUserName are kept between sending the login request and receiving its reply,
     * so saveCredentials can store them with the profile id. They are only filled when no session exists
     * yet.
     */
    public String pendingToken;
    public String pendingUserName;

    /**
     * Hides the token field and the Accept button first, so on the deep-link path they stay hidden
     * and only the progress dialog shows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        isLoginScreen = true;

        // FLAG_SECURE keeps the window, and any token typed into it, out of screenshots and off
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        View containerToken = findViewById(R.id.container_token);
        containerToken.setVisibility(View.GONE);

        Button btnAccept = (Button) findViewById(R.id.btn_world_form_accept);
        btnAccept.setVisibility(View.GONE);

        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so work posted from onResponse runs on the UI thread.
        uiHandler = new Handler();

        View parent = findViewById(android.R.id.content);
        parent.setBackgroundColor(((WikiQuizApplication) AppContext.application).getBackgroundColor());

        boolean urlUsed = false;

        Intent intent = getIntent();

        // Only a VIEW intent counts as a deep link; any other action, or none, falls through to
        // manual entry.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {

            Uri data = intent.getData();

            // A missing parameter or a null data Uri yields null instead of throwing; the token is
            // kept in the field for the login step.
            this.worldToken = (data != null ? data.getQueryParameter("world_token") : null);
            String subType = data != null ? data.getQueryParameter("sub_type") : null;
            String resource = data != null ? data.getQueryParameter("resource") : null;

            // The three values go to the deep-link handler as read, before the token has been
            // checked with the server.
            WikiQuizApplication.getDeepLinkHandler().setDeepLink(worldToken, subType, resource);

            this.requestWorldToken(worldToken);

            urlUsed = true;
        }


        //Si no ha viado el token por medio de una URL, solicitamos introducirlo manualmente
        if (!urlUsed) {

            //Mostar el logo
            loadLogo();

            containerToken.setVisibility(View.VISIBLE);

            loadIcons();

            edtWorldToken = (EditText) findViewById(R.id.edit_world_form_token);
            edtWorldToken.setTypeface(FontProvider.getInstance().inputTypeface);

            edtWorldToken.setHint(AppUtils.translate(R.string.TR_INTRODUCE_EL_TOKEN).toUpperCase());

            edtWorldToken.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Removes every space, so "ab c d" becomes "abcd". The setText below fires
                    // this watcher again, but that pass finds no spaces, the strings match, and
                    // the loop ends.
                    String valor = editable.toString().replaceAll(" ", "");

                    if (!editable.toString().equals(valor)) {
                        edtWorldToken.setText(valor);
                        // setText resets the cursor, so it is moved to the end of the cleaned
                        // text.
                        edtWorldToken.setSelection(valor.length());
                    }
                }
            });

            btnAccept.setTypeface(FontProvider.getInstance().buttonTypeface);
            btnAccept.setText(AppUtils.translate(R.string.TR_ACEPTAR));
            btnAccept.setBackground(AppUtils.roundedBackground(((WikiQuizApplication) AppContext.application).getAccentColor(), 10, 300));

            btnAccept.setTextColor(((WikiQuizApplication) AppContext.application).getAccentTextColor());

            btnAccept.setOnClickListener(v -> {

                // The watcher already strips inner spaces; trim also drops edge tabs or newlines,
                // and an empty result shows a toast instead of sending a request.
                if (!AppUtils.isEmpty(edtWorldToken.getText().toString().trim())) {

                    requestWorldToken(edtWorldToken.getText().toString().trim());
                } else {

                    Toast.makeText(WorldFormActivity.this, AppUtils.translate(R.string.TR_DEBE_INTRODUCIR_UN_CODIGO_DE_MUNDO), Toast.LENGTH_SHORT).show();
                }
            });

            btnAccept.setBackground(AppUtils.roundedBackground(((WikiQuizApplication) AppContext.application).getAccentColor(), 10, 300));
            btnAccept.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_world_form;
    }

    @Override
    public void onResponse(String type, ProfileRequest request) {

        try {
            // If the base class throws on this reply, the method returns before the dialog is
            // dismissed or any case below runs.
            super.onResponse(type, request);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // Dismissed for every reply that passes the base class, before its case runs; a case that
        // sends another request may open a new one.
        runOnUiThread(WorldFormActivity.this::dismissProgressDialog);

        // Each case ends either by returning, which leaves no dialog on screen, or by breaking
        // with errorMessage set, which reaches showErrorDialog at the end.
        uiHandler.post(() -> {

            String errorMessage;

            // A null request counts as a failure.
            if (request == null || !request.success) {

                char idCase;

                // Type strings become small case numbers; an unknown type gets 255 and the default
                // case ignores it.
                switch (type) {

                    case "WORLD_TOKEN":

                        idCase = 1;
                        break;

                    case "ICONS":

                        idCase = 2;
                        break;

                    case "TRANSLATIONS":

                        idCase = 3;
                        break;

                    case "LOGIN":

                        idCase = 4;
                        break;

                    case "GET_THEME":

                        idCase = 0;
                        break;

                    default:

                        idCase = 255;
                        break;
                }

                switch (idCase) {

                    case 0:

                        errorMessage = AppUtils.isEmpty(request.errorMessage) ? AppUtils.translate(R.string.TR_ERROR_INESPERADO_OBTENIENDO_EL_MUNDO) : request.errorMessage;

                        break;

                    // A failed icon download does not stop the flow: translations are still
                    // checked, and the next screen opens at once when no translation download
                    // starts.
                    case 2:

                        // Holds the translations date of the session's account, compared with the
                        // date AppContext already has.
                        long userProfileId = AccountManager.getSession().getTranslationsDate();

                        if (!this.downloadTranslationsIfNeeded(userProfileId, AppContext.getInstance().getTranslationsDate())) {

                            PermissionHelper.startNextScreen(this);
                        }

                        return;

                    case 3:

                        // A failed translation download still moves on to the next screen.
                        PermissionHelper.startNextScreen(this);
                        return;

                    case 1:

                        errorMessage = AppUtils.isEmpty(request.errorMessage) ? AppUtils.translate(R.string.TR_ERROR_INESPERADO_CONTACTAR_SERVIDOR) : request.errorMessage;

                        break;

                    case 4:

                        // A failed login reply shows no dialog; it clears the session when one
                        // exists and otherwise does nothing.
                        if (!AppContext.getInstance().hasSession()) {
                            return;
                        }

                        AppContext.getInstance().clearSession(true);

                        return;

                    default:

                        return;
                }

            } else {

                char idCase;

                // The numbering differs from the failure switch: LOGIN is case 1, ICONS 3 and
                // TRANSLATIONS 4, world data is handled in case 0 reached by a GET_THEME reply,
                // and a WORLD_TOKEN reply reaches case 2.
                switch (type) {

                    case "WORLD_TOKEN":

                        idCase = 2;
                        break;
                    case "ICONS":

                        idCase = 3;
                        break;
                    case "TRANSLATIONS":

                        idCase = 4;
                        break;
                    case "LOGIN":

                        idCase = 1;
                        break;

                    case "GET_THEME":

                        idCase = 0;
                        break;
                    default:

                        idCase = 255;
                        break;
                }

                switch (idCase) {

                    case 0:

                        // The deep-link token is tried first, and the typed token only if that
                        // save returns false. If both return false, the else branch clears the
                        // session and shows an error.
                        if (AppContext.getInstance().saveWorldToken(worldToken) || AppContext.getInstance().saveWorldToken(edtWorldToken.getText().toString().trim())) {

                            WorldTokenResponse aux = (WorldTokenResponse) request;

                            AppSettings appSettings = aux.appSettings;
                            // Settings, and the account below, are given the largest possible
                            // expiration and then saved and applied in that order.
                            appSettings.setExpiration(Long.MAX_VALUE);
                            appSettings.save();
                            appSettings.apply();

                            AccountManager account = aux.account;
                            // The reply may carry no account; it is then not stored, and missing
                            // credentials below lead to the registry screen.
                            if (account != null) {

                                account.setExpiration(Long.MAX_VALUE);
                                account.save();
                                account.apply();
                            }

                            // An existing session logs in again with no credential parameters and
                            // without filling pendingUserName or pendingToken.
                            if (AppContext.getInstance().hasSession()) {

                                Request conf = new LoginRequest(this);
                                this.sendRequest(conf, new LoginResponseParser(), this);
                                return;
                            }

                            String usuario = aux.userName;

                            // Falls back from userName to defaultUserName to an empty string, so
                            // null and "guest" give "guest".
                            usuario = usuario != null ? usuario : aux.defaultUserName;
                            usuario = usuario != null ? usuario : "";

                            // Without a user name or password no automatic login happens: an
                            // account lacking integrated login goes to RegistryActivity with the
                            // country map, otherwise to IntegratedLoginactivity, and this screen
                            // stays open.
                            if (AppUtils.isEmpty(usuario) || AppUtils.isEmpty(aux.password)) {

                                if (account == null || !account.isIntegratedLogin()) {

                                    Intent newUser = new Intent(this, RegistryActivity.class);

                                    HashMap<String, String> mobiles = aux.countries;
                                    newUser.putExtra("countries", mobiles);

                                    startActivity(newUser);
                                    return;

                                } else {

                                    startActivity(new Intent(this, IntegratedLoginactivity.class));
                                    return;
                                }
                            }

                            usuario = aux.userName;
                            usuario = usuario != null ? usuario : aux.defaultUserName;
                            // Same fallback as above, so this gives the same non-empty name that
                            // just passed the check.
                            String usernameComplete = usuario = usuario != null ? usuario : "";

                            // The credentials are the user name plus the deep-link or typed token.
                            String token = worldToken != null ? worldToken : edtWorldToken.getText().toString().trim();

                            // Kept because the LOGIN reply in case 1 passes them to
                            // saveCredentials.
                            this.pendingUserName = usernameComplete;
                            this.pendingToken = token;

                            showProgressDialog(AppUtils.translate(R.string.TR_TITULO_ALERTA_INFORMACION), AppUtils.translate(R.string.TR_AUTENTIFICANDO_USUARIO));

                            Request conf = new LoginRequest(this);
                            // buildCredentials receives only the name and the token; aux.password
                            // is checked above for emptiness but not passed here.
                            conf.addParams(AppContext.getInstance().buildCredentials(usernameComplete, token));
                            this.sendRequest(conf, new LoginResponseParser(), this);
                            return;

                        } else {

                            AppContext.getInstance().clearSession(true);

                            errorMessage = AppUtils.translate(R.string.TR_ERROR_INESPERADO_OBTENIENDO_EL_MUNDO);

                            break;
                        }

                    case 1:

                        LoginResponse obj = (LoginResponse) request;

                        if (obj.reloadRequired) {
                            // Posted rather than run now, so the reload starts only after this
                            // runnable has stored everything below.
                            uiHandler.post(() -> WikiQuizApplication.getInstance().reloadResources());
                        }

                        AppSettings appSettings = obj.appSettings;
                        appSettings.setExpiration(Long.MAX_VALUE);
                        appSettings.save();
                        appSettings.apply();

                        //Guardar perfil
                        ProfileInfo perfil = obj.profile;
                        perfil.save();
                        perfil.apply();

                        AppContext.getInstance().setToken(perfil.getToken());

                        LanguageCache.getInstance().putString("KEY_LOGIN_USERNAME", perfil.getUsername());

                        perfil.getDetails().save();
                        perfil.getDetails().apply();

                        AccountManager cuenta = obj.account;
                        cuenta.setExpiration(Long.MAX_VALUE);
                        cuenta.save();
                        cuenta.apply();

                        // Stored before the download check below, which gets the same URL.
                        AppContext.getInstance().setIconsUrl(cuenta.getIconsUrl());

                        // saveCredentials is only tried when no session exists. With a session it is
                        // skipped and counted as success.
                        boolean ok = AppContext.getInstance().hasSession() || AppContext.getInstance().saveCredentials(obj.profile.getId(), this.pendingUserName, this.pendingToken);

                        if (ok) {

                            AppContext.getInstance().setWorld(cuenta.getWorld());

                            Analytics.getInstance().logEvent("LOGIN", "LOGIN_OK", perfil.getUsername());

                            // At most one download is started. Icons come first, and translations
                            // are checked here only when no icon download started, else when the
                            // ICONS reply arrives. The next screen opens here only if neither
                            // download started. Otherwise it opens after the last reply.
                            boolean update = this.downloadIconsIfNeeded(cuenta.getIconsDate(), cuenta.getIconsUrl());

                            if (!update) {

                                update = this.downloadTranslationsIfNeeded(cuenta.getTranslationsDate(), AppContext.getInstance().getTranslationsDate());
                            }

                            if (!update) {

                                PermissionHelper.startNextScreen(this);
                            }

                            ((WikiQuizApplication) AppContext.application).onLoginFinished();

                            // By here onLoginFinished has run even when a download is still
                            // pending and the next screen opens later.
                            return;
                        }

                        // Reached only when saveCredentials returned false: the session is cleared
                        // and an authentication error is shown.
                        AppLog.log("Fallo al realizar el login");

                        AppContext.getInstance().clearSession(true);

                        errorMessage = AppUtils.translate(R.string.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO);

                        break;

                    case 2:

                        // Casts the reply to MessageResponse and shows its errorMessage, or the
                        // generic server error when that is null.
                        errorMessage = ((MessageResponse) request).errorMessage;
                        if (errorMessage == null) {

                            errorMessage = AppUtils.translate(R.string.TR_ERROR_INESPERADO_CONTACTAR_SERVIDOR);
                        }

                        break;

                    case 3:

                        // Icons have arrived, so translations are checked next, with the same
                        // dates as in the failure case.
                        long userProfileId = AccountManager.getSession().getTranslationsDate();

                        if (!this.downloadTranslationsIfNeeded(userProfileId, AppContext.getInstance().getTranslationsDate())) {

                            PermissionHelper.startNextScreen(this);
                        }

                        return;

                    case 4:

                        // Translations are the last download, so their reply always ends on the
                        // next screen.
                        PermissionHelper.startNextScreen(this);

                        return;

                    default:

                        return;
                }
            }

            // Reached only from cases that break, each of which has set errorMessage.
            showErrorDialog(this, errorMessage);
        });
    }

    /**
     * The argument shadows the worldToken field and leaves it unchanged. The dialog shown here is
     * dismissed in onResponse when the reply arrives.
     */
    public final void requestWorldToken(String worldToken) {

        showProgressDialog(AppUtils.translate(R.string.TR_TITULO_ALERTA_INFORMACION), AppUtils.translate(R.string.TR_ENVIANDO_INFORMACION));

        Request conf = new WorldTokenRequest(worldToken);

        this.sendRequest(conf, new WorldTokenParser(), this);
    }
}
