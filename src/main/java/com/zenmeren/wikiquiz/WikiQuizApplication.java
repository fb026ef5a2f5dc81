/*
 * Application class that sets up the shared state during onCreate. It stores itself for the static
 * getters, hands itself to AppContext so preferences can be opened, and registers LanguageOptions
 * with AppRegistry. It then settles and applies the UI language. It also answers app-wide
 * questions: the server address, the world's colours with resource fallbacks, and the deep link
 * the app was opened with. onLoginFinished clears that link.
 */
package com.zenmeren.wikiquiz;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

import app.LanguageCache;
import app.model.AppSettings;
import app.util.AppContext;
import common.util.AppUtils;
import core.AppRegistry;
import quiz.core.app.util.ImageLoader;
import quiz.core.app.util.language.LanguageOptions;
import shared.platform.commons.analytics.Analytics;

/**
 * The application: where the server is, the deep link the app was opened with, the colours of the
 * current world and the language.
 */
public class WikiQuizApplication extends Application {
    private static WikiQuizApplication instance;

    /**
     * Holds the deep link's values; they all start null.
     */
    private final DeepLinkHandler deepLinkHandler = new DeepLinkHandler();

    /**
     * The world token, sub type and resource of the link that opened the app.
     */
    public static class DeepLinkHandler {
        public String worldToken;
        public String subType;
        public String resource;

        public void setDeepLink(String worldToken, String subType, String resource) {
            this.worldToken = worldToken;
            this.subType = subType;
            this.resource = resource;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must come before any AppContext call, because AppContext opens its preferences through
        // this field.
        AppContext.application = this;
        AppRegistry.instance.listeners.add(LanguageOptions.instance);
        // The app starts in the device's language until the user picks another.
        if (LanguageCache.getInstance().getLanguage() == null) {
            LanguageCache.getInstance().putString("LANGUAGE", Locale.getDefault().getLanguage());
        }
        // Runs after the default is stored, so on first launch the device language is applied
        // rather than null.
        setLanguage(LanguageCache.getInstance().getLanguage());
    }

    public static WikiQuizApplication getInstance() {
        return instance;
    }

    public static DeepLinkHandler getDeepLinkHandler() {
        // Relies on onCreate having set instance; calling it earlier throws NullPointerException.
        return instance.deepLinkHandler;
    }

    public static Analytics getTracker() {
        return Analytics.getInstance();
    }

    /**
     * The server address: the system property wikiquiz.base_url when set, else the bundled one.
     */
    public String getBaseUrl() {
        // A system property set at run time overrides the server address bundled in resources.
        return System.getProperty("wikiquiz.base_url", getString(R.string.base_url));
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public int getBackgroundColor() {
        AppSettings settings = AppSettings.getInstance();
        // The world's colour is used only when settings exist and its hex value is not blank;
        // otherwise the bundled resource colour is returned. The same rule holds for the two
        // colours below.
        return settings != null && !AppUtils.isBlank(settings.getBackgroundColorHex()) ? settings.getBackgroundColor() : getResources().getColor(R.color.colorBackground);
    }

    public int getAccentColor() {
        AppSettings settings = AppSettings.getInstance();
        return settings != null && !AppUtils.isBlank(settings.getButtonColorHex()) ? settings.getButtonColor() : getResources().getColor(R.color.colorAccent);
    }

    public int getAccentTextColor() {
        AppSettings settings = AppSettings.getInstance();
        return settings != null && !AppUtils.isBlank(settings.getButtonTextColorHex()) ? settings.getButtonTextColor() : getResources().getColor(R.color.colorAccentText);
    }

    public void clearIconCache() {
        ImageLoader.getInstance().clear();
    }

    /**
     * The server changed the world's resources: translations and icons are downloaded again.
     */
    public void reloadResources() {
        // Null is written as the stored version of translations and icons, and the image cache is
        // then emptied.
        LanguageCache.getInstance().putLong("KEY_TRANSLATIONS_VERSION", null);
        LanguageCache.getInstance().putLong("KEY_ICONS_VERSION", null);
        clearIconCache();
    }

    /**
     * Where the app was opened from: the sub type of its deep link, while the link is in use.
     */
    public String getLaunchSource() {
        // Null when the app was not opened by a link, and again after onLoginFinished.
        return deepLinkHandler.subType;
    }

    /**
     * The deep link has been used up once the user is logged in.
     */
    public void onLoginFinished() {
        deepLinkHandler.setDeepLink(null, null, null);
    }

    public void setLanguage(String languageKey) {
        Configuration configuration = getResources().getConfiguration();
        // updateConfiguration changes this application's Resources in place, so strings loaded
        // from them afterwards come in the new language.
        configuration.setLocale(new Locale(languageKey));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public String getLanguageCode() {
        return getResources().getConfiguration().locale.getLanguage();
    }
}
