/*
 * Holds a world's account configuration as a Model whose fields are declared as FieldKeys in Keys
 * and stored in the account table. fromJson first lets the base class fill values, then turns the
 * three form-field arrays into FormField lists kept in public fields, so those lists reflect only
 * JSON read through fromJson. Getters read values by key, some by casting the raw entry and some
 * through base helpers. The permission and avatar lookups walk JSONArrays. features and settings
 * are row keys of SessionFeatures and SessionSettings joined on their account field.
 */
package app.model;

import com.app.core.model.FormField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * The account configuration of a world: which ways in it offers, what profiles show, its
 * registration form and policies, and the dates of its translations and icons.
 */
public class AccountManager extends Model {

    /**
     * Each key pairs a JSON name with the Java type its value is kept as; the casts in the getters
     * below rely on these types matching.
     */
    public static class Keys extends Model.Keys {
        public final FieldKey appId = key("appId", Long.class);
        public final FieldKey appKey = key("appKey", String.class);
        public final FieldKey world = key("world", String.class);
        public final FieldKey minVersion = key("minVersion", Long.class);
        public final FieldKey registrationEnabled = key("registrationEnabled", Boolean.class);
        public final FieldKey loginEnabled = key("loginEnabled", Boolean.class);
        public final FieldKey integratedLogin = key("integratedLogin", Boolean.class);
        public final FieldKey pendingValidation = key("pendingValidation", Boolean.class);
        public final FieldKey translationsDate = key("translationsDate", Long.class);
        public final FieldKey iconsDate = key("iconsDate", Long.class);
        public final FieldKey iconsUrl = key("iconsUrl", String.class);
        public final FieldKey avatarSource = key("avatarSource", Integer.class);
        public final FieldKey registerMode = key("registerMode", Integer.class);
        public final FieldKey nameVisible = key("nameVisible", Boolean.class);
        public final FieldKey lastNameVisible = key("lastNameVisible", Boolean.class);
        public final FieldKey permissions = key("permissions", JSONArray.class);
        public final FieldKey canChallenge = key("canChallenge", Boolean.class);
        public final FieldKey categoryCount = key("categoryCount", Integer.class);
        public final FieldKey categoriesEnabled = key("categoriesEnabled", Boolean.class);
        public final FieldKey knowledgeEnabled = key("knowledgeEnabled", Boolean.class);
        public final FieldKey passwordChangeHidden = key("passwordChangeHidden", Boolean.class);
        public final FieldKey editProfileEnabled = key("editProfileEnabled", Boolean.class);
        public final FieldKey privacyPolicyEnabled = key("privacyPolicyEnabled", Boolean.class);
        public final FieldKey privacyPolicyTitle = key("privacyPolicyTitle", String.class);
        public final FieldKey privacyPolicyCheckText = key("privacyPolicyCheckText", String.class);
        public final FieldKey privacyPolicyContent = key("privacyPolicyContent", String.class);
        public final FieldKey usePolicyEnabled = key("usePolicyEnabled", Boolean.class);
        public final FieldKey usePolicyTitle = key("usePolicyTitle", String.class);
        public final FieldKey usePolicyCheckText = key("usePolicyCheckText", String.class);
        public final FieldKey usePolicyContent = key("usePolicyContent", String.class);
        public final FieldKey personalDataFields = key("personalDataFields", JSONArray.class);
        public final FieldKey spinnerFields = key("spinnerFields", JSONArray.class);
        public final FieldKey checkboxFields = key("checkboxFields", JSONArray.class);
        /**
         * The third argument names the account field that both SessionFeatures and SessionSettings
         * declare as a Long key.
         */
        public final FieldKey features = rows("features", SessionFeatures::new, "account");
        public final FieldKey settings = rows("settings", SessionSettings::new, "account");
        public final FieldKey avatars = key("avatars", JSONArray.class);
        public final FieldKey passwordUrl = key("passwordUrl", String.class);
        public final FieldKey loginUrl = key("loginUrl", String.class);
    }

    /**
     * Built once and shared, so every instance's keys field points at the same FieldKey objects
     * and keys compare equal across instances.
     */
    public static final Keys KEYS = new Keys();
    /**
     * Binds the model to the account table and gives it a factory; getSession reads the current
     * row through it.
     */
    public static final Table<AccountManager> TABLE = new Table<>("account", AccountManager::new);

    public final Keys keys = KEYS;
    /**
     * Set only by fromJson, and null when the matching array is absent, so null and an empty list
     * mean different things.
     */
    public ArrayList<FormField> personalDataFields;
    public ArrayList<FormField> spinnerFields;
    public ArrayList<FormField> checkboxFields;

    public AccountManager() {
        super(KEYS, TABLE);
    }

    /**
     * The account of the world the app is bound to, or null before one is stored.
     */
    public static AccountManager getSession() {
        return TABLE.current();
    }

    @Override
    public Model fromJson(JSONObject json) throws JSONException {
        // The base call must come first because formFields reads the arrays it has just stored in
        // values.
        super.fromJson(json);
        personalDataFields = formFields(keys.personalDataFields);
        spinnerFields = formFields(keys.spinnerFields);
        checkboxFields = formFields(keys.checkboxFields);
        return this;
    }

    private ArrayList<FormField> formFields(FieldKey key) throws JSONException {
        // The cast relies on the key having been declared with JSONArray.class; an absent array
        // gives null rather than an empty list.
        JSONArray array = (JSONArray) values.get(key);
        if (array == null) {
            return null;
        }
        ArrayList<FormField> fields = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws for an element that is not an object, which aborts the whole
            // fromJson.
            fields.add(FormField.fromJson(array.getJSONObject(i)));
        }
        return fields;
    }

    public Long getAppId() {
        // Read by a raw cast, so the result is null when no id is stored.
        return (Long) values.get(keys.appId);
    }

    public String getAppKey() {
        return getString(keys.appKey);
    }

    public String getWorld() {
        return getString(keys.world);
    }

    public Long getMinVersion() {
        return getLong(keys.minVersion);
    }

    public Boolean isRegistrationEnabled() {
        // Boxed on purpose: null when nothing is stored, which callers can tell apart from an
        // explicit false; the same holds for isLoginEnabled.
        return (Boolean) values.get(keys.registrationEnabled);
    }

    public Boolean isLoginEnabled() {
        return (Boolean) values.get(keys.loginEnabled);
    }

    public boolean isIntegratedLogin() {
        return isSet(keys.integratedLogin);
    }

    public long getTranslationsDate() {
        return getLong(keys.translationsDate);
    }

    public long getIconsDate() {
        return getLong(keys.iconsDate);
    }

    public String getIconsUrl() {
        return getString(keys.iconsUrl);
    }

    public Integer getAvatarSource() {
        return getInt(keys.avatarSource);
    }

    public int getRegisterMode() {
        return getInt(keys.registerMode);
    }

    public boolean isNameVisible() {
        return isSet(keys.nameVisible);
    }

    public boolean isLastNameVisible() {
        return isSet(keys.lastNameVisible);
    }

    /**
     * Does a linear scan, and an absent array gives false. optInt turns entries that are not
     * numbers into 0. Example: with permissions [2, 5], hasPermission(5) returns true at index 1
     * and hasPermission(3) returns false.
     */
    public boolean hasPermission(int permission) {
        JSONArray permissions = (JSONArray) values.get(keys.permissions);
        for (int i = 0; permissions != null && i < permissions.length(); i++) {
            if (permissions.optInt(i) == permission) {
                return true;
            }
        }
        return false;
    }

    public boolean canChallenge() {
        return isSet(keys.canChallenge);
    }

    public Integer getCategoryCount() {
        return getInt(keys.categoryCount);
    }

    public boolean isCategoriesEnabled() {
        return isSet(keys.categoriesEnabled);
    }

    public boolean isKnowledgeEnabled() {
        return isSet(keys.knowledgeEnabled);
    }

    public boolean isPasswordChangeHidden() {
        return isSet(keys.passwordChangeHidden);
    }

    public boolean isPrivacyPolicyEnabled() {
        return isSet(keys.privacyPolicyEnabled);
    }

    public boolean isUsePolicyEnabled() {
        return isSet(keys.usePolicyEnabled);
    }

    public List<SessionFeatures> getFeatures() {
        return getList(keys.features);
    }

    public List<SessionSettings> getSettings() {
        return getList(keys.settings);
    }

    public List<String> getAvatars() {
        // Builds a new list on every call and returns an empty list, never null, when no avatars
        // array is stored.
        JSONArray avatars = (JSONArray) values.get(keys.avatars);
        List<String> urls = new ArrayList<>();
        for (int i = 0; avatars != null && i < avatars.length(); i++) {
            urls.add(avatars.optString(i));
        }
        return urls;
    }

    public String getPasswordUrl() {
        return getString(keys.passwordUrl);
    }

    public String getLoginUrl() {
        return getString(keys.loginUrl);
    }
}
