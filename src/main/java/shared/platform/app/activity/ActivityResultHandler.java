/*
 * Gives every screen a shared frame. onCreate reads the session account and then sets the
 * subclass's layout, and the screen is the default ResponseListener for its own requests. Two
 * separate modal dialogs track work in progress: a titled progress dialog and a plain loading one,
 * each held in a field so it can be dismissed later. A reply ends in onRequestFinished, which
 * hides the loading dialog, while an error closes both dialogs and shows a message. The icon and
 * translation downloads send a request only when the new date is greater than the stored one, and
 * ResourcesParser then saves the data with that date.
 */
package shared.platform.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.DrawableIds;
import app.Ids;
import app.LanguageCache;
import app.StringIds;
import app.model.AccountManager;
import app.util.AppContext;
import common.util.AppUtils;
import shared.log.AppLog;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.Request;
import shared.platform.app.network.core.ResponseListener;
import shared.platform.app.network.core.ResponseParser;
import shared.platform.app.network.service.resources.ResourcesParser;
import shared.platform.app.ui.dialog.MessageDialog;
import shared.platform.commons.error.ErrorInfo;

/**
 * The base of the app's screens: the layout of getLayoutId(), the world's account, requests and
 * their progress, message dialogs, and the download of icons and translations.
 */
public abstract class ActivityResultHandler extends AppCompatActivity implements ResponseListener {

    /**
     * True on the screens where the user joins a world or logs in.
     */
    public boolean isLoginScreen;
    /**
     * Set from AccountManager.getSession() in onCreate; it is null before onCreate runs.
     */
    public AccountManager currentAccount;
    /**
     * Null when no progress dialog is shown.
     */
    private ProgressDialog progressDialog;
    /**
     * Kept separate from progressDialog, so hiding one dialog leaves the other on screen.
     */
    private ProgressDialog loadingDialog;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView, so the account is already set when the layout is created.
        currentAccount = AccountManager.getSession();
        setContentView(getLayoutId());
    }

    public void sendRequest(Request request, ResponseParser parser, ResponseListener listener) {
        request.send(parser, listener);
    }

    public void showProgressDialog(String title, String message) {
        // Closing the previous dialog first keeps at most one progress dialog shown, and the field
        // never loses track of one that is still on screen.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, title, message, true, false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showLoading() {
        // A second call while the dialog is up does nothing, so overlapping loads share one dialog
        // and a single hideLoading closes it.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null, AppUtils.translate(StringIds.TR_CARGANDO), true, false);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void onRequestFinished() {
        // The default only hides the loading dialog; subclasses may override it to react when any
        // request ends.
        hideLoading();
    }

    public void showErrorDialog(Activity activity, String message) {
        // Posted through runOnUiThread, so it may be called from any thread. The dialog is
        // cancelable, and accepting it only closes it.
        activity.runOnUiThread(() -> new MessageDialog(activity, AppUtils.translate(StringIds.TR_TITULO_ALERTA_ERROR), message, null, -1L, true).dialog.show());
    }

    public void showAlert(Activity activity, String message) {
        activity.runOnUiThread(() -> new MessageDialog(activity, AppUtils.translate(StringIds.TR_TITULO_ALERTA_INFORMACION), message, null, -1L, true).dialog.show());
    }

    /**
     * An error the screen cannot go on after: accepting it closes the screen.
     */
    public void showFatalError(Activity activity, String message) {
        activity.runOnUiThread(() -> new MessageDialog(activity, AppUtils.translate(StringIds.TR_TITULO_ALERTA_ERROR), message, (d, w) -> activity.finish(), -1L, false).dialog.show());
    }

    public void setHeaderTitle(String title) {
        setTitle(title);
    }

    public View getActionBarView() {
        return findViewById(androidx.appcompat.R.id.action_bar);
    }

    /**
     * Shows the logo, the downloaded one when there is one.
     */
    public void loadLogo() {
        ImageView logo = (ImageView) findViewById(Ids.img_logo);
        logo.setVisibility(View.VISIBLE);
        AppUtils.loadIcon("APP_LOGO", logo, DrawableIds.ic_logo);
    }

    /**
     * Shows the downloaded icons in the image views whose tag names an icon key.
     */
    public void loadIcons() {
        loadIcons(findViewById(android.R.id.content));
    }

    private void loadIcons(View view) {
        // Walks the tree depth-first. An image view is filled only when its tag is a String, used
        // as the icon key with no fallback image; other views are searched only when they are
        // groups.
        if (view instanceof ImageView && view.getTag() instanceof String) {
            AppUtils.loadIcon((String) view.getTag(), (ImageView) view, null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                loadIcons(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void requestResources(long appId, String language) {
        Request request = new Request("ICONS", "icons");
        request.addParam("appId", appId);
        request.addParam("language", language);
        sendRequest(request, new ResourcesParser(true), this);
    }

    /**
     * Requests the icons when the account's are newer than the stored ones; true when it did.
     */
    public boolean downloadIconsIfNeeded(long date, String url) {
        // Example: with a stored version of 5, date 5 returns false and date 6 goes on. With
        // nothing stored, the default 0 lets any positive date through.
        if (date <= LanguageCache.getInstance().getLong("KEY_ICONS_VERSION", 0)) {
            return false;
        }
        // The URL is stored in AppContext before the request goes out with the session's app id
        // and the app's language.
        AppContext.getInstance().setIconsUrl(url);
        requestResources(AccountManager.getSession().getAppId(), AppContext.getInstance().getLanguage());
        return true;
    }

    /**
     * Requests the translations when the account's are newer than the stored ones; true when it
     * did.
     */
    public boolean downloadTranslationsIfNeeded(long accountDate, long storedDate) {
        // Unlike the icon check, the stored date comes from the caller, and equal dates count as
        // up to date.
        if (accountDate <= storedDate) {
            return false;
        }
        Request request = new Request("TRANSLATIONS", "translations");
        // Carries only the common parameters that Request.send adds; ResourcesParser stores the
        // reply together with its date.
        sendRequest(request, new ResourcesParser(false), this);
        return true;
    }

    /**
     * True, after telling the user, when this app's version is below the world's minimum.
     */
    public boolean isAppBlocked(long minVersion, String appKey) {
        try {
            // The int versionCode is compared with the long minimum; for example, version 41
            // against a minimum of 42 blocks the app.
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (version < minVersion) {
                AppLog.log("[isAppBlocked] " + appKey + " needs version ", String.valueOf(minVersion));
                AppUtils.showVersionError(this);
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed, so a missing one is turned into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onResponse(String tag, ProfileRequest response) {
        onRequestFinished();
    }

    @Override
    public void onError(ErrorInfo error) {
        dismissProgressDialog();
        hideLoading();
        // Falls back to a translated generic text when the error is null or its message is null or
        // empty.
        showErrorDialog(this, error != null && !AppUtils.isEmpty(error.message) ? error.message : AppUtils.translate(StringIds.TR_ERROR_INESPERADO_CONTACTAR_SERVIDOR));
    }
}
