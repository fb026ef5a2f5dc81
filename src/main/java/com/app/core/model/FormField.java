/*
 * Parses one registration field from JSON. The type string is read first and picks the object to
 * build: a SpinnerField for SPINNER, a TextField for CHECKBOX, and a plain FormField otherwise.
 * The shared key, label, required flag and order are then set on whichever object was built.
 */
package com.app.core.model;

import com.app.core.autoregistry.type.FieldType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the registration form as the world's account configuration describes it.
 */
public class FormField {
    public String key;
    public String label;
    public boolean required;
    public FieldType type;
    public float order;

    public float getOrder() {
        return order;
    }

    /**
     * Reads a field, as a SpinnerField or TextField when its type asks for one.
     */
    public static FormField fromJson(JSONObject json) throws JSONException {
        // A missing type throws JSONException, and an unknown name throws IllegalArgumentException
        // from valueOf.
        FieldType type = FieldType.valueOf(json.getString("type"));
        FormField field;
        if (type == FieldType.SPINNER) {
            // A SPINNER without an options object throws JSONException.
            field = new SpinnerField(json.getJSONObject("options"));
        } else if (type == FieldType.CHECKBOX) {
            // optString gives an empty caption when text is missing.
            field = new TextField(json.optString("text"));
        } else {
            field = new FormField();
        }
        field.type = type;
        field.key = json.getString("key");
        field.label = json.optString("label");
        field.required = json.optBoolean("required");
        // A missing order becomes 0. Because order is a float, a value such as 1.5 sorts between 1
        // and 2 when fields are compared by getOrder.
        field.order = (float) json.optDouble("order", 0);
        return field;
    }
}
