/*
 * Reads a group with opt getters, so nothing throws: a missing name or value becomes an empty
 * string and a missing main flag becomes false.
 */
package app.data.groups;

import org.json.JSONObject;

/**
 * A group a user belongs to (e.g. company: name), one of them marked as the main one.
 */
public class ProfileGroup {
    public final String name;
    public final String value;
    public final boolean main;

    public ProfileGroup(JSONObject json) {
        name = json.optString("name");
        value = json.optString("value");
        main = json.optBoolean("main");
    }
}
