/*
 * Builds a "login" POST tagged LOGIN, carrying the installed versionCode read from the package
 * manager.
 */
package shared.platform.app.network.service.account;

import android.content.Context;
import android.content.pm.PackageManager;

import shared.platform.app.network.core.Request;

/**
 * Logs in with the credentials added to it, or, without them, with the session token. It carries
 * the app's version, which the server checks against the world's minimum.
 */
public class LoginRequest extends Request {

    public LoginRequest(Context context) {
        super("LOGIN", "login");
        try {
            addParam("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package always exists, so a missing one becomes an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
