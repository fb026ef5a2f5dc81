/*
 * Holds the fields shared by theme-bearing replies. read fills them from a reply's JSON and
 * returns this, so parsers can build and fill one in a single expression.
 */
package shared.platform.app.network.service.theme;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.AccountManager;
import app.model.AppSettings;
import shared.platform.app.network.core.ProfileRequest;

/**
 * A reply with the world's theme and account configuration.
 */
public class ThemeResponse extends ProfileRequest {
    public boolean reloadRequired;
    public AppSettings appSettings;
    public AccountManager account;

    public ThemeResponse read(JSONObject json) throws JSONException {
        reloadRequired = json.optBoolean("reloadRequired");
        // "theme" is required; getJSONObject throws when it is missing.
        appSettings = (AppSettings) new AppSettings().fromJson(json.getJSONObject("theme"));
        // "account" is optional and stays null when the key is absent.
        account = json.has("account") ? (AccountManager) new AccountManager().fromJson(json.getJSONObject("account")) : null;
        return this;
    }
}
