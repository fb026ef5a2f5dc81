/*
 * Runs the sign-in screen. onCreate builds the login form, the create-account and forgot-password
 * links, the video or tinted background and an optional country picker from AppSettings and
 * currentAccount, while click listeners and the registration dialog send register or login
 * requests. Every server reply comes back through onResponse, which branches on the request tag:
 * theme, translations, icons and login-counter replies update cached state, and login or registry
 * replies save settings, profile and account, store credentials and then move on to user info,
 * translations or the next screen. Shared fields carry state between these steps: username and
 * email from the last attempt, loginAttempts for the single retry with a country prefix, and
 * sendingInfo and pendingNavigation so that a theme reply arriving after a login can finish
 * navigation. UI follow-ups are posted through uiHandler or runOnUiThread so that view work runs
 * on the main thread.
 */
package com.zenmeren.wikiquiz.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.WikiQuizApplication;

import shared.platform.commons.analytics.Analytics;
import shared.platform.commons.error.ErrorInfo;
import shared.log.AppLog;
import shared.platform.data.FieldKey;
import app.BoolIds;
import app.ColorIds;
import app.DrawableIds;
import app.Ids;
import app.LanguageCache;
import app.LayoutIds;
import app.StringIds;
import shared.platform.app.activity.ActivityResultHandler;
import shared.platform.app.autoregistry.AccountCreateListener;
import d.f.d.autoregistry.AutoRegistryDialog;
import shared.platform.app.autoregistry.BackClickListener;
import shared.platform.app.autoregistry.ForgotPasswordListener;
import shared.platform.app.autoregistry.LoginClickListener;
import shared.platform.app.autoregistry.ShowPasswordListener;
import com.app.core.autoregistry.type.RegistrationType;
import shared.platform.app.country.CountryDialog;
import shared.platform.app.listener.ErrorListener;
import shared.platform.app.model.AccountDefinitions;
import shared.platform.app.model.AccountEntry;
import shared.platform.app.model.AccountEntryTable;
import app.model.AccountManager;
import app.model.AppSettings;
import app.model.ProfileInfo;
import shared.platform.app.model.ThemeData;
import shared.platform.app.model.ThemeEntry;
import shared.platform.app.model.ThemeEntryDefinitions;
import shared.platform.app.model.ThemeEntryTable;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.Request;
import shared.platform.app.network.core.ResponseListener;
import shared.platform.app.network.service.account.LoginRequest;
import shared.platform.app.network.service.account.LoginResponse;
import shared.platform.app.network.service.account.LoginResponseParser;
import shared.platform.app.network.service.account.RegisterRequest;
import shared.platform.app.network.service.stats.IncrementLoginRequest;
import shared.platform.app.network.service.stats.IncrementLoginResponseParser;
import shared.platform.app.network.service.theme.ThemeResponse;
import shared.platform.app.network.service.theme.UserInfoRequest;
import shared.platform.app.network.service.theme.UserInfoResponseParser;
import shared.platform.app.ui.dialog.MessageDialog;
import app.util.AppContext;
import app.util.FontProvider;
import app.util.PermissionHelper;
import shared.platform.app.video.VideoBackground;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegistryActivity extends ActivityResultHandler implements ResponseListener, AutoRegistryDialog.RegistrationListener, ErrorListener {

    /**
     * Only RegistrationType.STANDARD makes onSubmit send a registration request; with any other
     * value a submit does nothing in this class.
     */
    public RegistrationType registerMode;
    /**
     * Counts failed LOGIN replies: 0 before any failure, 1 while the single retry is in flight,
     * then back to 0 after the second failure. It also picks the encoding passed to
     * encodePassword, which gets true only while the count is zero.
     */
    public int loginAttempts;
    /**
     * Set to true by sendUserInfo and never reset in this class, so once it is set, later
     * successful logins skip the user info request.
     */
    public boolean sendingInfo;
    /**
     * Created before the AppSettings check, so it exists even when onCreate returns early and
     * onResponse can still post to it.
     */
    public Handler uiHandler;
    /**
     * Set when a successful login triggers sendUserInfo; a later GET_THEME reply then falls
     * through to the next screen instead of stopping.
     */
    public boolean pendingNavigation;
    public EditText usernameField, passwordField;
    /**
     * Copied from the profile in onSubmit. On success both must be non-empty for email to feed
     * encodePassword for the stored credentials; on a failed LOGIN both are resent as the retry.
     */
    public String username, email;

    /**
     * Filled by onCountrySelected. When not blank, the LOGIN retry sends the country, an
     * underscore and the username as the login name, so "ES" and "ana" give "ES_ana".
     */
    public String selectedCountry;


    /**
     * The AppSettings singleton read at the start of onCreate; when it is null the screen shows a
     * fatal error and builds nothing else.
     */
    public AppSettings theme;
    /**
     * Created over the content view in onCreate; onPause and onResume pause its videoView and
     * restart it from the stored videoUrl.
     */
    public VideoBackground videoBackground;
    public ImageView userIcon, passwordIcon, showPasswordIcon;
    /**
     * When set, a GET_THEME reply refills it with currentAccount and shows it, and any reply
     * handled by the default success branch dismisses it and clears the field.
     */
    public AutoRegistryDialog loadingDialog;
    /**
     * Only created when the launching intent carries a "countries" extra; onCountrySelected reads
     * the choice from it.
     */
    public CountryDialog countryDialog;

    public boolean initialized = false;


    /**
     * Builds the whole screen in one pass. The order matters: theme must be non-null before any
     * view styling, the icon cache is reset before resources are requested so fresh icons are
     * fetched, and the three icon views are looked up before loadLoginIcons reads them. The
     * create-account button and the existing-account link are both shown only when currentAccount
     * has registration and login enabled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content, password field included, out of screenshots and
        // non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        uiHandler = new Handler();
        theme = AppSettings.getInstance();
        // Without AppSettings nothing can be themed, so the fatal error is shown and the method
        // returns before any view is touched; videoBackground stays null on this path, which the
        // lifecycle methods check for.
        if (theme == null) {
            showFatalError(this, AppUtils.translate(StringIds.TR_SE_HA_PRODUCIDO_UN_ERROR_INESPERADO_DISCULPE_LAS_MOLESTIAS));
            return;
        }

        // The icon cache is cleared before resources are requested for the account's app id and
        // the language. Without an account nothing is requested.
        resetIconCache();

        if (currentAccount != null) {
            requestResources(AccountManager.getSession().getAppId().longValue(), AppContext.getInstance().getLanguage());
        }

        ImageView imageWorld = (ImageView) findViewById(Ids.img_registry_world_icon);
        ViewGroup accountBtn = (ViewGroup) findViewById(Ids.btn_registry_account);
        final TextView accountBtnText = (TextView) findViewById(Ids.btn_registry_account_title);
        TextView loginBtn = (TextView) findViewById(Ids.tv_registry_login);

        // LOGIN
        usernameField = (EditText) findViewById(Ids.edittext_registry_login_username);
        showPasswordIcon = (ImageView) findViewById(Ids.img_registry_show_password);
        passwordField = (EditText) findViewById(Ids.edittext_registry_password);
        userIcon = (ImageView) findViewById(Ids.login_user_icon);
        passwordIcon = (ImageView) findViewById(Ids.login_password_icon);
        Button loginButton = (Button) findViewById(Ids.btn_login);
        // Needs userIcon, passwordIcon and showPasswordIcon, all assigned just above; it runs
        // again when an ICONS reply arrives.
        loadLoginIcons();

        TextView rememberPassword = (TextView) findViewById(Ids.tv_login_remember_password);
        View backButton = findViewById(Ids.view_back);

        // The world icon is loaded only when the theme has a URL for it; otherwise the image view
        // is left as it is.
        if (!AppUtils.isEmpty(theme.getWorldIconUrl())) {
            WikiQuizApplication.getInstance().getImageLoader().loadImage(theme.getWorldIconUrl(), imageWorld, null, null);
        }

        // Uses the theme background colour when its hex is set and grey otherwise. It is the
        // fallback for both button backgrounds and the first root background.
        int baseColor = theme != null && !AppUtils.isBlank(theme.getBackgroundColorHex()) ? theme.getBackgroundColor() : Color.GRAY;

        ConstraintLayout.LayoutParams lp;

        // isRegistrationEnabled and isLoginEnabled return Booleans that can be null, so each is
        // null-checked before unboxing; a null counts as disabled and hides the button.
        if (currentAccount != null && currentAccount.isRegistrationEnabled() != null && currentAccount.isRegistrationEnabled() && currentAccount.isLoginEnabled() != null && currentAccount.isLoginEnabled()) {
            // Uses the theme button colour when its hex is set, else baseColor, with the same
            // rounded background arguments as the login button.
            accountBtn.setBackground(!AppUtils.isBlank(theme.getButtonColorHex()) ? AppUtils.roundedBackground(theme.getButtonColor(), 10, 300) : AppUtils.roundedBackground(baseColor, 10, 300));
            accountBtn.setOnClickListener(new AccountCreateListener(this));
            accountBtnText.setTypeface(FontProvider.getInstance().regular);
            accountBtnText.setText(AppUtils.translate(StringIds.TR_CREAR_CUENTA));
            accountBtnText.setTextColor(!AppUtils.isBlank(theme.getButtonTextColorHex()) ? theme.getButtonTextColor() : theme.getDefaultButtonTextColor());
            accountBtn.setVisibility(View.VISIBLE);
        } else {
            accountBtn.setVisibility(View.GONE);
        }

        // Same condition as the button above. With both flows enabled the link is styled and the
        // top and bottom guidelines are set to 0.6 and 0.9 of the parent; otherwise only the link
        // is hidden and both guidelines keep their layout values.
        if (currentAccount != null && currentAccount.isRegistrationEnabled() != null && currentAccount.isRegistrationEnabled() && currentAccount.isLoginEnabled() != null && currentAccount.isLoginEnabled()) {
            loginBtn.setTypeface(FontProvider.getInstance().regular);
            loginBtn.setText(AppUtils.translate(StringIds.TR_YA_TENGO_CUENTA));
            loginBtn.setTextColor(!AppUtils.isBlank(theme.getLinkColorHex()) ? AppUtils.toTextColor(theme.getLinkColor()) : AppUtils.toTextColor(Color.WHITE));
            Guideline bottomGuideline = (Guideline) findViewById(Ids.bottom_guideline);
            lp = (ConstraintLayout.LayoutParams) bottomGuideline.getLayoutParams();
            lp.guidePercent = 0.9f;
            bottomGuideline.setLayoutParams(lp);
            Guideline topGuideline = (Guideline) findViewById(Ids.top_guideline);
            lp = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
            lp.guidePercent = 0.6f;
            topGuideline.setLayoutParams(lp);
        } else {
            loginBtn.setVisibility(View.GONE);
        }

        // On tablets the side guidelines move to 0.15 and 0.85, leaving 70 percent of the parent
        // between them.
        if (getResources().getBoolean(BoolIds.isTablet)) {
            Guideline tabletLeftGuideline = (Guideline) findViewById(Ids.tablet_left_guideline);
            lp = (ConstraintLayout.LayoutParams) tabletLeftGuideline.getLayoutParams();
            lp.guidePercent = 0.15f;
            tabletLeftGuideline.setLayoutParams(lp);

            Guideline tabletRightGuideline = (Guideline) findViewById(Ids.tablet_right_guideline);
            lp = (ConstraintLayout.LayoutParams) tabletRightGuideline.getLayoutParams();
            lp.guidePercent = 0.85f;
            tabletRightGuideline.setLayoutParams(lp);
        }

        usernameField.setTypeface(FontProvider.getInstance().regular);
        AppUtils.tintEditText(usernameField, Color.WHITE, getResources().getColor(ColorIds.colorTextFormHint));
        usernameField.setHint(AppUtils.translate(StringIds.TR_USUARIO).toUpperCase());
        usernameField.setTextColor(Color.WHITE);
        usernameField.setHintTextColor(AppUtils.withAlpha(Color.WHITE, 120));

        showPasswordIcon.setOnClickListener(new ShowPasswordListener(this));

        passwordField.setTypeface(FontProvider.getInstance().regular);
        AppUtils.tintEditText(passwordField, Color.WHITE, getResources().getColor(ColorIds.colorTextFormHint));
        passwordField.setHint(AppUtils.translate(StringIds.TR_CONTRASENA).toUpperCase());
        passwordField.setTextColor(Color.WHITE);
        passwordField.setHintTextColor(AppUtils.withAlpha(Color.WHITE, 120));

        loginButton.setTypeface(FontProvider.getInstance().regular);
        loginButton.setText(AppUtils.translate(StringIds.TR_LOGIN));
        if (theme != null) {
            loginButton.setBackground(!AppUtils.isBlank(theme.getButtonColorHex()) ? AppUtils.roundedBackground(theme.getButtonColor(), 10, 300) : AppUtils.roundedBackground(baseColor, 10, 300));
            loginButton.setTextColor(!AppUtils.isBlank(theme.getButtonTextColorHex()) ? theme.getButtonTextColor() : theme.getDefaultButtonTextColor());
        }
        loginButton.setOnClickListener(new LoginClickListener(this));

        rememberPassword.setTypeface(FontProvider.getInstance().regular);
        rememberPassword.setText(AppUtils.translate(StringIds.TR_OLVIDE_MI_CONTRASENA));
        // The link colour goes through toTextColor when the theme sets one, and is white
        // otherwise, matching the existing-account link.
        if (!AppUtils.isBlank(theme.getLinkColorHex())) {
            rememberPassword.setTextColor(AppUtils.toTextColor(theme.getLinkColor()));
        } else {
            rememberPassword.setTextColor(Color.WHITE);
        }
        rememberPassword.setOnClickListener(new ForgotPasswordListener(this));

        // VideoBackground and the root both use the content view. The root starts with baseColor,
        // which is replaced by transparent only when a tint colour is set below.
        videoBackground = new VideoBackground(findViewById(android.R.id.content));
        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundColor(baseColor);

        // With a video theme, random mode plays one of the theme's video URLs through playRandom;
        // otherwise the single videoUrl value is played.
        if (theme.getVideoTheme() != null) {
            ThemeData videoTheme = theme.getVideoTheme();
            boolean randomBackground = (Boolean) videoTheme.values.get(videoTheme.keys.random);
            if (randomBackground) {
                List<String> themeUrls = new ArrayList<>();
                ThemeData themeData = theme.getVideoTheme();
                // A null list means the videos relation has not been loaded yet, so it is read
                // from the theme entry table and cached on themeData.
                ArrayList entries = themeData.getCachedList(themeData.keys.videos);
                // A theme without an id has no rows to look up, so it gets an empty list and
                // nothing plays.
                if (entries == null) {
                    if (themeData.getId() != null) {
                        // Loads the video entries without tracking changes and caches them
                        boolean trackChanges = themeData.trackChanges;
                        // The previous trackChanges value is saved and restored around the
                        // relation put, so the cached list is stored with change tracking off.
                        themeData.trackChanges = false;
                        ThemeEntryTable table = ThemeEntryDefinitions.TABLE;
                        entries = table.findBy(table.theme, themeData.getId());
                        FieldKey videosKey = themeData.keys.videos;
                        themeData.relations.put(videosKey, entries);
                        themeData.trackChanges = trackChanges;
                    } else {
                        entries = new ArrayList<>();
                    }
                }
                for (ThemeEntry entry : (ArrayList<ThemeEntry>) entries) {
                    themeUrls.add((String) entry.values.get(entry.keys.url));
                }
                // An empty URL list leaves the video stopped and the root colour showing.
                if (themeUrls.size() > 0) {
                    videoBackground.playRandom(themeUrls);
                }
            } else {
                ThemeData themeData = theme.getVideoTheme();
                videoBackground.play((String) themeData.values.get(themeData.keys.videoUrl));
            }
        }

        View bgTint = findViewById(Ids.bg_tint);
        // A tint colour with an alpha goes through applyTransparency, and one without an alpha is
        // used as it is. In both cases the root turns transparent so only the tint layer colours
        // the background; without a tint colour baseColor stays.
        if (!AppUtils.isBlank(theme.getTintColorHex()) && theme.getTintAlpha() != null) {
            bgTint.setBackgroundColor(AppUtils.applyTransparency(theme.getTintColor(), theme.getTintAlpha().floatValue()));
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else if (!AppUtils.isBlank(theme.getTintColorHex())) {
            bgTint.setBackgroundColor(theme.getTintColor());
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }


        backButton.setOnClickListener(new BackClickListener(this));
        // The back button is hidden when the application has a launch source and visible
        // otherwise.
        if (!AppUtils.isEmpty(WikiQuizApplication.getInstance().getLaunchSource())) {
            backButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        // A "countries" map in the extras opens the country picker at once; this activity is its
        // listener, so a choice calls onCountrySelected.
        Bundle arguments = getIntent().getExtras();
        HashMap countries = (HashMap) arguments.get("countries");
        if (countries != null) {
            countryDialog = new CountryDialog(this, countries);
            countryDialog.listener = this;
            countryDialog.show();
        }
    }

    /**
     * Supplies the layout resource for this screen to the base activity; every id looked up in
     * onCreate comes from it.
     */
    @Override
    public int getLayoutId() {
        return LayoutIds.activity_registry;
    }


    /**
     * Pauses the background video; the null checks cover the early return in onCreate, where
     * videoBackground is never created.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoBackground != null && videoBackground.videoView != null) {
            videoBackground.videoView.pause();
        }
    }

    /**
     * Restarts the video from the stored videoUrl, pairing with the pause in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (videoBackground != null && videoBackground.videoView != null) {
            videoBackground.videoView.start(videoBackground.videoUrl);
        }
    }

    /**
     * Passes the result to ActivityResultHandler with no extra handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listener method for error responses from the server
     */
    @Override
    public void onError(ErrorInfo error) {
        runOnUiThread(() -> {
            dismissProgressDialog();
            showErrorDialog(this, (error != null &&
                    !AppUtils.isEmpty(error.message)) ?
                    error.message : AppUtils.translate(StringIds.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO));
        });
    }


    /**
     * Listener method for server responses
     */
    @Override
    public void onResponse(String tag, ProfileRequest in) {
        runOnUiThread(() -> {
            dismissProgressDialog();
            onRequestFinished();
        });

        // Maintenance is checked before versionError, so a reply with both flags set shows only
        // the maintenance screen.
        if (in != null && in.maintenance) {
            uiHandler.post(() -> {
                AppLog.log("[RegistryActivity] appInMaintenance");
                AppUtils.showMaintenance(this);
            });
        } else if (in != null && in.versionError) {
            uiHandler.post(() -> {
                AppLog.log("[RegistryActivity] received version_error: ", Boolean.toString(in.versionError));
                AppUtils.showVersionError(this);
            });
        } else if (in != null && in.success) {
            switch (tag) {
                case GET_THEME:
                    // The resource reload is posted to the UI thread, while the settings below are
                    // saved and applied on the current thread without waiting for it.
                    if (((ThemeResponse) in).reloadRequired) {
                        uiHandler.post(() -> {
                            WikiQuizApplication.getInstance().reloadResources();
                        });
                    }
                    AppSettings appSettings = ((ThemeResponse) in).appSettings;
                    // Each reply object is given the largest possible expiration, then saved and
                    // applied; the same steps are repeated for the account and in the login
                    // branch.
                    appSettings.setExpiration(Long.MAX_VALUE);
                    appSettings.save();
                    appSettings.apply();

                    AccountManager account = ((ThemeResponse) in).account;
                    if (account != null) {
                        account.setExpiration(Long.MAX_VALUE);
                        account.save();
                        account.apply();
                        // currentAccount is replaced only when the reply carries an account, and
                        // the dialog refill posted below reads it.
                        currentAccount = account;
                    }
                    uiHandler.post(() -> {
                        if (loadingDialog != null) {
                            loadingDialog.registryTexts = currentAccount;
                            loadingDialog.populateFields();
                            loadingDialog.dialog.show();
                        }
                    });
                    // Without a pending navigation the theme reply ends here. With one, control
                    // falls into the TRANSLATIONS case and opens the next screen, finishing the
                    // login that called sendUserInfo.
                    if (!pendingNavigation) {
                        return;
                    }
                    // falls through
                case TRANSLATIONS:
                    PermissionHelper.startNextScreen(this);
                    break;
                case INCREMENT_LOGIN:
                    // A successful login counter reply sets the activity result code to 1111.
                    setResult(1111);
                    break;
                case ICONS:
                    // Reloads the three login icons on the UI thread so the newly fetched icons
                    // replace the current ones.
                    uiHandler.post(() -> {
                        loadLoginIcons();
                    });
                    break;
                // Any other successful tag, such as REGISTRY or LOGIN, is cast to LoginResponse,
                // so a new tag with another reply type needs its own case above.
                default:
                    if (loadingDialog != null) {
                        loadingDialog.dialog.dismiss();
                        loadingDialog = null;
                    }
                    LoginResponse response = (LoginResponse) in;
                    if (response.reloadRequired) {
                        uiHandler.post(() -> {
                            WikiQuizApplication.getInstance().reloadResources();
                        });
                    }
                    AppSettings settings = response.appSettings;
                    settings.setExpiration(Long.MAX_VALUE);
                    settings.save();
                    settings.apply();
                    // The profile is saved and applied, its token becomes the app token, and its
                    // username is cached under KEY_LOGIN_USERNAME before the account is handled.
                    ProfileInfo profileInfo = response.profile;
                    profileInfo.save();
                    profileInfo.apply();
                    AppContext.getInstance().setToken(profileInfo.getToken());
                    LanguageCache.getInstance().putString("KEY_LOGIN_USERNAME", profileInfo.getUsername());
                    profileInfo.getDetails().save();
                    profileInfo.getDetails().apply();
                    AccountManager accountManager = response.account;
                    accountManager.setExpiration(Long.MAX_VALUE);
                    accountManager.save();
                    accountManager.apply();
                    // An account still pending validation saves no credentials and only shows the
                    // validation message; otherwise credentials are stored and navigation
                    // continues.
                    if (!(Boolean) accountManager.values.get(accountManager.keys.pendingValidation)) {
                        boolean autoLoginResult;
                        // With username and email both known from onSubmit, the password is
                        // encodePassword(email, loginAttempts == 0). Otherwise the token of the
                        // first AccountEntry matching the account's app key is stored instead.
                        if (!AppUtils.isEmpty(username) && !AppUtils.isEmpty(email)) {
                            autoLoginResult = AppContext.getInstance().saveCredentials(response.profile.getId().longValue(), response.profile.getUsername(), AppUtils.encodePassword(email, loginAttempts == 0));
                        } else {
                            AccountEntryTable accountTable = AccountDefinitions.TABLE;
                            AccountEntry entry = (AccountEntry) accountTable.findBy(accountTable.appKey, accountManager.getAppKey()).get(0);
                            autoLoginResult = AppContext.getInstance().saveCredentials(response.profile.getId().longValue(), response.profile.getUsername(), (String) entry.values.get(entry.keys.token));
                        }
                        // If the credentials cannot be saved, the session is cleared and an error
                        // is shown, with no tracking, analytics or navigation.
                        if (autoLoginResult) {
                            WikiQuizApplication.getTracker().onUserLoggedIn();
                            // Only REGISTRY and LOGIN log an analytics event; any other tag
                            // reaching this point logs nothing.
                            switch (tag) {
                                case REGISTRY:
                                    Analytics.getInstance().logEvent("LOGIN", "REGISTRY_SUCCESS", profileInfo.getUsername());
                                    break;
                                case LOGIN:
                                    Analytics.getInstance().logEvent("LOGIN", "LOGIN_OK", profileInfo.getUsername());
                                    break;
                            }
                            uiHandler.post(() -> {
                                // Nothing navigates when isAppBlocked is true, but the login
                                // counter request is still sent. User info is requested only when
                                // no AppSettings exist yet and no request is already in flight.
                                // Otherwise newer translations are requested, and the permission
                                // step follows their reply, or comes at once when none are newer.
                                if (!isAppBlocked(accountManager.getMinVersion().longValue(), accountManager.getAppKey())) {
                                    if (!sendingInfo && AppSettings.getInstance() == null) {
                                        sendUserInfo();
                                        pendingNavigation = true;
                                    } else if (!downloadTranslationsIfNeeded(accountManager.getTranslationsDate(), AppContext.getInstance().getTranslationsDate())) {
                                        PermissionHelper.startNextScreen(this);
                                    }
                                }
                                // The login counter request is sent after the navigation decision
                                // and even when the app is blocked; its reply comes back as
                                // INCREMENT_LOGIN.
                                final long uid = profileInfo.getId();
                                sendRequest(new IncrementLoginRequest(uid),
                                        new IncrementLoginResponseParser(),
                                        this);
                            });
                        } else {
                            AppLog.log("Fallo al realizar el login");
                            AppContext.getInstance().clearSession(true);
                            showErrorDialog(this, AppUtils.translate(StringIds.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO));
                        }
                    } else {
                        // The validation dialog is shown inside a try block, so a failure to show
                        // it only prints the stack trace.
                        uiHandler.post(() -> {
                            MessageDialog dialog = new MessageDialog(
                                    this,
                                    AppUtils.translate(StringIds.TR_REGISTER_REQUEST),
                                    AppUtils.translate(StringIds.TR_REGISTER_VALIDATION),
                                    null,
                                    -1L,
                                    true);
                            try {
                                dialog.dialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    }
                    break;
            }
        } else {
            // Also reached when the reply is null, so each case checks in before reading
            // errorMessage.
            switch (tag) {
                case REGISTRY:
                    String registryError;
                    // Two known server codes map to translated texts, any other message is shown
                    // as sent, and a missing one gives the generic registry error.
                    if (in != null && !AppUtils.isEmpty(in.errorMessage)) {
                        switch (in.errorMessage) {
                            case "EMAIL_ALREADY_ON_USE":
                                registryError = AppUtils.translate(StringIds.TR_EMAIL_ALREADY_ON_USE);
                                break;
                            case "USERNAME_ALREADY_ON_USE":
                                registryError = AppUtils.translate(StringIds.TR_USERNAME_ALREADY_ON_USE);
                                break;
                            default:
                                registryError = in.errorMessage;
                                break;
                        }
                    } else {
                        registryError = AppUtils.translate(StringIds.TR_ERROR_REGISTRANDO_USUARIO);
                    }
                    showErrorDialog(this, registryError);
                    Analytics.getInstance().logEvent("LOGIN", "REGISTRY_FAIL", "");
                    break;
                case LOGIN:
                    // First failure: with selectedCountry "ES" and username "ana", the retry sends
                    // "ES_ana" with the same email, and encodePassword now gets false because the
                    // count is 1. A second failure resets the count to 0, shows the error and logs
                    // LOGIN_FAIL.
                    loginAttempts++;
                    if (loginAttempts == 1) {
                        uiHandler.post(() -> loginWithCredentials(!AppUtils.isBlank(selectedCountry) ?
                                selectedCountry + "_" + username :
                                username, email));
                    } else {
                        loginAttempts = 0;
                        showErrorDialog(this, (in != null &&
                                !AppUtils.isEmpty(in.errorMessage)) ?
                                in.errorMessage : AppUtils.translate(StringIds.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO));
                        Analytics.getInstance().logEvent("LOGIN", "LOGIN_FAIL", username);
                    }
                    break;
                // A failed translations reply still opens the next screen, so navigation never
                // waits on translations.
                case TRANSLATIONS:
                    PermissionHelper.startNextScreen(this);
                    break;
                // A failed icons reply is ignored and the icons already shown stay.
                case ICONS:
                    break;
                case INCREMENT_LOGIN:
                    AppLog.log("INCREMENT_LOGIN_ERROR");
                    break;
                // Any other failed tag shows the server message, or the generic authentication
                // error when there is none.
                default:
                    showErrorDialog(this, (in != null &&
                            !AppUtils.isEmpty(in.errorMessage)) ?
                            in.errorMessage : AppUtils.translate(StringIds.TR_ERROR_REALIZANDO_AUTENTIFICACION_DE_USUARIO));
                    break;
            }
        }
    }

    @Override
    public void onSubmit(ProfileInfo profile, boolean acceptTerms, boolean adBonus, ArrayList<String> pValues, ArrayList<String> lAttrValues) {

        if (registerMode == RegistrationType.STANDARD) {
            username = profile.getUsername();
            email = profile.getEmail();
            String picData = AppUtils.encodeImage((String) null);
            showProgressDialog(AppUtils.translate(StringIds.TR_TITULO_ALERTA_INFORMACION), AppUtils.translate(StringIds.TR_REGISTRANDO_USUARIO));
            Request request = new RegisterRequest(AppContext.getInstance().getLanguage(),
                    profile,
                    acceptTerms,
                    adBonus, pValues, lAttrValues);
            // The image parameter is added only when the encoded data is not empty.
            if (!AppUtils.isEmpty(picData) && !AppUtils.isEmpty(picData)) {
                request.addParam("image", picData);
            }
            sendRequest(request, new LoginResponseParser(), this);
        }
    }

    /**
     * Sets sendingInfo before sending, so a later successful login does not request user info
     * again; the progress dialog is closed by the next onResponse or onError.
     */
    public final void sendUserInfo() {
        sendingInfo = true;
        showProgressDialog(AppUtils.translate(StringIds.TR_TITULO_ALERTA_INFORMACION), AppUtils.translate(StringIds.TR_ENVIANDO_INFORMACION));
        Request request = new UserInfoRequest(AppContext.getInstance().getLanguage());
        sendRequest(request, new UserInfoResponseParser(), this);
    }

    /**
     * Clears the application's icon cache, passes null as the icons version, removes the ICONS
     * entry from the encrypted values map and writes the map back. setEncryptedValues is called
     * even when getEncryptedValues returned null.
     */
    public final void resetIconCache() {
        // Drops the stored icons so that they are requested again
        WikiQuizApplication.getInstance().clearIconCache();
        // The cast gives the null a Long type, so it goes to putLong as a boxed value.
        LanguageCache.getInstance().putLong("KEY_ICONS_VERSION", (Long) null);
        LanguageCache cache = LanguageCache.getInstance();
        HashMap<String, String> icons = cache.getEncryptedValues();
        if (icons != null) {
            icons.remove("ICONS");
        }
        cache.setEncryptedValues(icons);
    }

    /**
     * Static entry point that resets the icon cache of the given activity.
     */
    public static void resetIconCacheOf(RegistryActivity activity) {
        activity.resetIconCache();
    }

    /**
     * Loads each login icon by its key into its view, with a drawable resource passed alongside.
     * It runs from onCreate and after an ICONS reply, and the three views must already be
     * assigned.
     */
    public final void loadLoginIcons() {
        AppUtils.loadIcon("LOGIN_USER_ICON", userIcon, Integer.valueOf(DrawableIds.ic_account));
        AppUtils.loadIcon("LOGIN_PASSWORD_ICON", passwordIcon, Integer.valueOf(DrawableIds.ic_password));
        AppUtils.loadIcon("LOGIN_EYE_ON_ICON", showPasswordIcon, Integer.valueOf(DrawableIds.eye_on));
    }

    @Override
    public void onCountrySelected() {
        selectedCountry = countryDialog.getSelectedCountry();
        if (!AppUtils.isBlank(selectedCountry)) {
            countryDialog.dismiss();
        }
    }

    /**
     * Sends a login with credentials built from the given name and the encoded email; the value of
     * loginAttempts at call time picks the encoding, so the first try passes true and the retry
     * false. The parameters shadow the fields, so username and email keep their values.
     */
    public final void loginWithCredentials(String username, String email) {
        showProgressDialog(AppUtils.translate(StringIds.TR_TITULO_ALERTA_INFORMACION), AppUtils.translate(StringIds.TR_AUTENTIFICANDO_USUARIO));
        Request request = new LoginRequest(this);
        request.addParams(AppContext.getInstance().buildCredentials(
                username,
                AppUtils.encodePassword(email, loginAttempts == 0)));
        sendRequest(request, new LoginResponseParser(), this);
    }


    /**
     * Request tags compared in onResponse. GET_THEME with a pending navigation and TRANSLATIONS
     * share the path to the next screen, and successful replies with any other tag go to the login
     * handling.
     */
    private static final String GET_THEME = "GET_THEME";
    private static final String REGISTRY = "REGISTRY";
    private static final String LOGIN = "LOGIN";
    private static final String TRANSLATIONS = "TRANSLATIONS";
    private static final String INCREMENT_LOGIN = "INCREMENT_LOGIN";
    private static final String ICONS = "ICONS";
}
