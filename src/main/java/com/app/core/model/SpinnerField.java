/*
 * Fills the map from a JSON object of id-to-label pairs. Keys must be numeric; a key such as "a"
 * throws NumberFormatException.
 */
package com.app.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A form field chosen from a list of options, keyed by option id in ascending order.
 */
public class SpinnerField extends FormField {
    /**
     * The TreeMap sorts ids numerically, so 9 comes before 10, unlike string order.
     */
    public final SortedMap<Long, String> options = new TreeMap<>();

    public SpinnerField(JSONObject options) throws JSONException {
        for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
            String key = keys.next();
            this.options.put(Long.valueOf(key), options.getString(key));
        }
    }
}
