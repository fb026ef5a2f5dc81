/*
 * Reads and writes the session's values in one private preferences file: the user id, token,
 * credentials row id, world, world token and icons address. AppContext.application must be set
 * before any call, which WikiQuizApplication.onCreate does, because every access opens the
 * preferences through it. Saved logins live as AccountEntry rows; the session keeps only the id of
 * the last one saved, so clearSession can delete it. commonParams gathers the values that every
 * request carries.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import app.LanguageCache;
import app.model.AccountManager;
import app.model.ProfileInfo;
import common.util.AppUtils;
import shared.platform.app.model.AccountDefinitions;
import shared.platform.app.model.AccountEntry;

/**
 * The session of the app: the world it is bound to, the logged user, its token and saved
 * credentials. Everything is kept in the application's preferences.
 */
public class AppContext {
    public static Application application;

    private static final AppContext instance = new AppContext();

    public static AppContext getInstance() {
        return instance;
    }

    private SharedPreferences session() {
        return application.getSharedPreferences("wikiquiz_session", Context.MODE_PRIVATE);
    }

    public ProfileInfo getCurrentUser() {
        return ProfileInfo.TABLE.current();
    }

    public long getUserId() {
        // Long.MIN_VALUE means no user is stored, and hasSession tests for exactly that value.
        return session().getLong("USER_ID", Long.MIN_VALUE);
    }

    public String getToken() {
        return session().getString("TOKEN", null);
    }

    public void setToken(String token) {
        session().edit().putString("TOKEN", token).apply();
    }

    public String getLanguage() {
        return LanguageCache.getInstance().getLanguage();
    }

    public Long getAccountId() {
        AccountManager account = AccountManager.getSession();
        return account == null ? null : account.getId();
    }

    /**
     * Saves the credentials of the logged user for the current world and makes it the session
     * user. False when there is no login or secret to save.
     */
    public boolean saveCredentials(long id, String login, String secret) {
        // An empty login or a null secret saves nothing and returns false; an empty but non-null
        // secret is still saved.
        if (AppUtils.isEmpty(login) || secret == null) {
            return false;
        }
        AccountEntry entry = new AccountEntry();
        AccountManager account = AccountManager.getSession();
        // With no account session, the app key is stored as null.
        entry.values.put(entry.keys.appKey, account == null ? null : account.getAppKey());
        entry.values.put(entry.keys.userId, id);
        entry.values.put(entry.keys.login, login);
        entry.values.put(entry.keys.token, secret);
        entry.save();
        // Runs after entry.save(), so entry.getId() refers to the saved row. The TOKEN key is left
        // untouched; setToken sets it separately.
        session().edit().putLong("USER_ID", id).putLong("CREDENTIALS", entry.getId()).apply();
        return true;
    }

    /**
     * Writes a new password into the logged user's stored profile.
     */
    public void updatePassword(String password) {
        ProfileInfo user = getCurrentUser();
        if (user != null) {
            user.setPassword(password);
            user.save();
        }
    }

    public void setWorld(String world) {
        session().edit().putString("WORLD", world).apply();
    }

    public String getWorldToken() {
        return session().getString("WORLD_TOKEN", null);
    }

    /**
     * Binds the app to the world of this token. False for an empty token.
     */
    public boolean saveWorldToken(String worldToken) {
        if (AppUtils.isBlank(worldToken)) {
            return false;
        }
        session().edit().putString("WORLD_TOKEN", worldToken).apply();
        return true;
    }

    public long getTranslationsDate() {
        // Reads 0 when no translations version has been stored.
        return LanguageCache.getInstance().getLong("KEY_TRANSLATIONS_VERSION", 0);
    }

    public void setIconsUrl(String iconsUrl) {
        session().edit().putString("ICONS_URL", iconsUrl).apply();
    }

    public boolean hasSession() {
        // A session needs both a token and a stored user id; saveCredentials alone does not make
        // one, because it writes no token.
        return getToken() != null && getUserId() != Long.MIN_VALUE;
    }

    /**
     * Ends the session; with removeCredentials the saved credentials are deleted too.
     */
    public void clearSession(boolean removeCredentials) {
        if (removeCredentials) {
            // -1 is used when no credentials row was recorded; the lookup is still made with that
            // id.
            long entry = session().getLong("CREDENTIALS", -1);
            for (AccountEntry saved : AccountDefinitions.TABLE.findBy(AccountEntry.KEYS.id, entry)) {
                AccountDefinitions.TABLE.delete(saved);
            }
        }
        // Only the login keys are removed; WORLD, WORLD_TOKEN and ICONS_URL survive, so the app
        // stays bound to its world after logout.
        session().edit().remove("TOKEN").remove("USER_ID").remove("CREDENTIALS").apply();
    }

    public HashMap<String, Object> buildCredentials(String login, String secret) {
        HashMap<String, Object> credentials = new HashMap<>();
        credentials.put("login", login);
        // The secret is sent under the key password.
        credentials.put("password", secret);
        return credentials;
    }

    /**
     * The parameters every request carries: the world, the session token and the language.
     */
    public HashMap<String, Object> commonParams() {
        HashMap<String, Object> params = new HashMap<>();
        // The world token and the session token are added only when they are stored. The language
        // is always put, even when it is null.
        if (getWorldToken() != null) {
            params.put("worldToken", getWorldToken());
        }
        if (getToken() != null) {
            params.put("token", getToken());
        }
        params.put("language", getLanguage());
        return params;
    }
}
