/*
 * Stores the records of one kind as JSON strings in one SharedPreferences file, one entry per id,
 * together with a counter for the next id and the id of the current record. save writes entries,
 * delete drops one, and findBy and current rebuild records from the JSON through the factory.
 * Every call opens the same preferences file.
 */
package shared.platform.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Supplier;

import app.util.AppContext;

/**
 * The stored rows of one kind of record, kept as JSON in the application's preferences under
 * "name/id", with the id of the current record under "name/current".
 */
public class Table<T extends Model> {

    public final String name;
    private final Supplier<T> factory;

    public Table(String name, Supplier<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    private static SharedPreferences store() {
        return AppContext.application.getSharedPreferences("wikiquiz_data", Context.MODE_PRIVATE);
    }

    public void save(Model model) {
        if (model.getId() == null) {
            // Ids start at 1, and the counter is raised after each new id: the first unsaved
            // record gets 1 and leaves the counter at 2.
            long next = store().getLong(name + "/next", 1);
            model.values.put(model.keySet.id, next);
            store().edit().putLong(name + "/next", next + 1).apply();
        }
        // An entry under the same id is overwritten, so saving a stored record updates it in
        // place.
        store().edit().putString(name + "/" + model.getId(), model.toJson().toString()).apply();
    }

    public ArrayList<T> findBy(FieldKey column, Object value) {
        ArrayList<T> rows = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store().getAll().entrySet()) {
            // Only string values count as rows, so the long entries for the next id and the
            // current id under the same prefix are skipped.
            if (entry.getKey().startsWith(name + "/") && entry.getValue() instanceof String) {
                T row = read((String) entry.getValue());
                // Matching uses equals on the stored value, so the boxed types must agree: 1L
                // matches a stored Long 1 but not an Integer 1.
                if (value.equals(row.values.get(column))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public void delete(Model model) {
        store().edit().remove(name + "/" + model.getId()).apply();
    }

    void setCurrent(Model model) {
        store().edit().putLong(name + "/current", model.getId()).apply();
    }

    /**
     * The current record, or null when none was applied or it has expired.
     */
    public T current() {
        // With nothing applied, the default -1 names an entry that save never writes, because ids
        // start at 1, so the lookup gives null.
        String json = store().getString(name + "/" + store().getLong(name + "/current", -1), null);
        if (json == null) {
            return null;
        }
        T model = read(json);
        // Example: an expiration of 1000 with the clock past 1000 gives null, while an expiration
        // of 0 never expires.
        return model.expiration != 0 && model.expiration < System.currentTimeMillis() ? null : model;
    }

    private T read(String json) {
        try {
            // Each read builds a new record, so callers never share an instance with another read.
            T model = factory.get();
            model.fromJson(new JSONObject(json));
            return model;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
