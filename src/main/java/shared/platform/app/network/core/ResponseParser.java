/*
 * parse returns a reply object in every case. read, which subclasses override, is called only when
 * success is true, and the four common fields are then read with false or null defaults.
 */
package shared.platform.app.network.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply: the common fields, and for a successful reply the data of its kind, which
 * subclasses read in read().
 */
public class ResponseParser {

    public final ProfileRequest parse(JSONObject json) throws JSONException {
        // The common fields are set after read, so any values a subclass sets for them are
        // overwritten. Example: {"success":false,"errorMessage":"x"} skips read and yields a plain
        // reply with success false and errorMessage "x".
        ProfileRequest response = json.optBoolean("success") ? read(json) : new ProfileRequest();
        response.success = json.optBoolean("success");
        response.maintenance = json.optBoolean("maintenance");
        response.versionError = json.optBoolean("versionError");
        response.errorMessage = text(json, "errorMessage");
        return response;
    }

    /**
     * A text field, null when it is missing or null.
     */
    protected static String text(JSONObject json, String name) {
        // isNull is true both for a missing key and for JSON null; otherwise optString returns the
        // value as text, so the number 5 becomes "5".
        return json.isNull(name) ? null : json.optString(name);
    }

    protected ProfileRequest read(JSONObject json) throws JSONException {
        // The default for replies that carry no data of their own.
        return new ProfileRequest();
    }
}
