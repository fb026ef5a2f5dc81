/*
 * Runs only for a successful reply. It writes the data to LanguageCache and returns a plain reply,
 * so listeners receive no payload. Each date is stored last, after its data, so a missing date
 * throws before the version moves forward and the next version check requests the data again.
 */
package shared.platform.app.network.service.resources;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import app.LanguageCache;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads an ICONS or TRANSLATIONS reply and stores it with its date: the icon URLs (none when the
 * world has no icons) as the "ICONS" cached value, the translations by their TR_ keys.
 */
public class ResourcesParser extends ResponseParser {
    /**
     * Fixed at construction; it selects which branch of read runs.
     */
    private final boolean icons;

    /**
     * icons: the reply is an ICONS one, else a TRANSLATIONS one.
     */
    public ResourcesParser(boolean icons) {
        this.icons = icons;
    }

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        LanguageCache cache = LanguageCache.getInstance();
        if (icons) {
            HashMap<String, String> values = cache.getEncryptedValues();
            // Existing cached values are kept; only the "ICONS" entry is replaced.
            values = values == null ? new HashMap<>() : values;
            JSONObject urls = json.optJSONObject("icons");
            // A reply without "icons" stores "{}", so a world with no icons still records its
            // version.
            values.put("ICONS", (urls == null ? new JSONObject() : urls).toString());
            cache.setEncryptedValues(values);
            cache.putLong("KEY_ICONS_VERSION", json.getLong("date"));
        } else {
            // Throws when "translations" is missing; the exception reaches onError and nothing is
            // stored.
            JSONObject translations = json.getJSONObject("translations");
            HashMap<String, String> texts = new HashMap<>();
            // Every key is copied, and putTranslations receives the whole new map at once.
            for (Iterator<String> keys = translations.keys(); keys.hasNext(); ) {
                String key = keys.next();
                texts.put(key, translations.getString(key));
            }
            cache.putTranslations(texts);
            cache.putLong("KEY_TRANSLATIONS_VERSION", json.getLong("date"));
        }
        return new ProfileRequest();
    }
}
