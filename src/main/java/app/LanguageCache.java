/*
 * Keeps language state in a private SharedPreferences file under plain string keys: the chosen
 * language under LANGUAGE, translations written in bulk, numbers under caller-chosen keys, and a
 * string map serialised as JSON under ENCRYPTED_VALUES. One instance is shared and rebuilt
 * whenever AppContext.application changes, but every instance opens the same file, so the data
 * survives the rebuild. Every write uses apply(), so reads on the same preferences see it at once
 * while the disk write happens later. clear() wipes everything except the language.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.util.AppContext;

/**
 * The downloaded language data and caches: the chosen language, the translations (by TR_ key), the
 * versions of translations and icons, and a map of cached values such as the icon URLs.
 */
public class LanguageCache {
    /**
     * Replaced by getInstance as soon as it was built for an Application other than the one now in
     * AppContext.
     */
    private static LanguageCache instance;

    public final SharedPreferences preferences;
    private final Application application;

    private LanguageCache(Application application) {
        this.application = application;
        preferences = application.getSharedPreferences("wikiquiz_language", Context.MODE_PRIVATE);
    }

    public static LanguageCache getInstance() {
        // This is a reference comparison, so any different Application object causes a new
        // instance over the same preferences file.
        if (instance == null || instance.application != AppContext.application) {
            instance = new LanguageCache(AppContext.application);
        }
        return instance;
    }

    public String getLanguage() {
        // Null until something has been stored under LANGUAGE, for example through
        // putString("LANGUAGE", ...).
        return preferences.getString("LANGUAGE", null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * Stores a number; null removes it.
     */
    public void putLong(String key, Long value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public long getLong(String key, long fallback) {
        return preferences.getLong(key, fallback);
    }

    /**
     * Uses one editor and one apply for the whole map, so every entry lands together rather than
     * one write per key. The keys share the file with LANGUAGE and ENCRYPTED_VALUES, so a
     * translation with one of those names would overwrite them.
     */
    public void putTranslations(Map<String, String> translations) {
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, String> translation : translations.entrySet()) {
            editor.putString(translation.getKey(), translation.getValue());
        }
        editor.apply();
    }

    /**
     * Returns null when no map is stored. Otherwise it builds a fresh map key by key from the
     * stored JSON object, and malformed JSON is rethrown unchecked as IllegalStateException.
     */
    public HashMap<String, String> getEncryptedValues() {
        String json = preferences.getString("ENCRYPTED_VALUES", null);
        if (json == null) {
            return null;
        }
        HashMap<String, String> values = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Stores the map of cached values; null removes it.
     */
    public void setEncryptedValues(HashMap<String, String> values) {
        // A null map reaches putString as a null string, which SharedPreferences treats as
        // removing the key.
        putString("ENCRYPTED_VALUES", values == null ? null : new JSONObject(values).toString());
    }

    /**
     * Drops every translation, version and cached value; the chosen language stays.
     */
    public void clear() {
        // The language is read before clear() and written back in the same edit, so the wipe and
        // the restore are applied together.
        String language = getLanguage();
        preferences.edit().clear().putString("LANGUAGE", language).apply();
    }

    /**
     * Gives every stored key and value as the map's toString, for example {LANGUAGE=en, ...}.
     */
    public String getContent() {
        return preferences.getAll().toString();
    }
}
