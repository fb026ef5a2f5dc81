/*
 * Keeps a record's values in a map keyed by FieldKey and its relation lists in a second map, and
 * moves both to and from JSON and a Table. fromJson fills both maps from a JSON object, and toJson
 * writes the values back. save() hands the record to its Table, then saves its nested records and,
 * while trackChanges is on, replaces the stored relation rows. getList loads a relation on first
 * use and caches it in relations, and that map is also the set of relations save() rewrites.
 */
package shared.platform.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Supplier;

/**
 * A record of the local store. Values are kept by key; lists of rows (relations) are kept apart and
 * saved as rows of their own table pointing back at this record's id.
 */
public abstract class Model {

    /**
     * The keys of one kind of record. Subclasses declare one public FieldKey field per value.
     */
    public static class Keys {
        public final ArrayList<FieldKey> all = new ArrayList<>();
        /**
         * Every kind of record gets the id key first. Table.save fills it on first save and getId
         * casts it to Long, so it must always hold a Long.
         */
        public final FieldKey id = key("id", Long.class);

        protected FieldKey key(String name, Class<?> type) {
            return add(new FieldKey(name, type, null, null));
        }

        protected FieldKey record(String name, Supplier<? extends Model> row) {
            return add(new FieldKey(name, Model.class, row, null));
        }

        protected FieldKey rows(String name, Supplier<? extends Model> row, String foreign) {
            return add(new FieldKey(name, ArrayList.class, row, foreign));
        }

        public FieldKey find(String name) {
            for (FieldKey key : all) {
                if (key.name.equals(name)) {
                    return key;
                }
            }
            throw new IllegalArgumentException(name);
        }

        private FieldKey add(FieldKey key) {
            all.add(key);
            return key;
        }
    }

    public final HashMap<FieldKey, Object> values = new HashMap<>();
    /**
     * Only relations present in this map are rewritten on save, so a relation never read or set
     * keeps its stored rows.
     */
    public final HashMap<FieldKey, ArrayList> relations = new HashMap<>();
    /**
     * While true, save() also stores the rows of the relations; rows cached from the store are
     * loaded with it off.
     */
    public boolean trackChanges = true;
    /**
     * Time in ms after which the stored record no longer counts as current; 0 means never.
     */
    public long expiration;

    final Keys keySet;
    final Table<? extends Model> table;

    protected Model(Keys keySet, Table<? extends Model> table) {
        this.keySet = keySet;
        this.table = table;
    }

    public Long getId() {
        return (Long) values.get(keySet.id);
    }

    public ArrayList getCachedList(FieldKey key) {
        return relations.get(key);
    }

    /**
     * The rows of a relation: the cached list, or the rows stored for this record's id.
     */
    protected ArrayList getList(FieldKey key) {
        ArrayList list = relations.get(key);
        if (list == null) {
            Model row = key.row.get();
            // A record without an id has no stored rows yet, so it starts with an empty list.
            // Otherwise the rows come from the row's table where the foreign column equals this
            // id. The list is cached, so later calls return the same list even after the store
            // changes.
            list = getId() == null ? new ArrayList() : row.table.findBy(row.keySet.find(key.foreign), getId());
            relations.put(key, list);
        }
        return list;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    /**
     * Stores the record, its nested records and, while trackChanges is on, its relation rows.
     */
    public void save() {
        // Saving this record first gives it an id when it has none, and the relation rows below
        // need that id as their foreign value.
        table.save(this);
        for (FieldKey key : keySet.all) {
            Object value = values.get(key);
            // Nested records are saved on their own only when they have a table; toJson writes
            // them inside this record's JSON either way.
            if (value instanceof Model && ((Model) value).table != null) {
                ((Model) value).save();
            }
        }
        if (trackChanges) {
            for (FieldKey key : relations.keySet()) {
                Model row = key.row.get();
                // All stored rows of the relation are deleted before the cached ones are written
                // again, so rows removed from the list disappear from the store. Kept rows still
                // carry their id and are rewritten under it.
                for (Object stored : row.table.findBy(row.keySet.find(key.foreign), getId())) {
                    row.table.delete((Model) stored);
                }
                for (Object item : relations.get(key)) {
                    Model model = (Model) item;
                    // Each row is pointed at this record's id before it is saved, and saving gives
                    // a new row an id of its own.
                    model.values.put(model.keySet.find(key.foreign), getId());
                    model.save();
                }
            }
        }
    }

    /**
     * Makes this stored record the current one of its kind.
     */
    public void apply() {
        table.setCurrent(this);
    }

    public Model fromJson(JSONObject json) throws JSONException {
        for (FieldKey key : keySet.all) {
            // Missing or null JSON members are skipped, so values already in the maps stay as they
            // were.
            if (!json.has(key.name) || json.isNull(key.name)) {
                continue;
            }
            Object value = json.get(key.name);
            // A relation list replaces the cached one, and each element becomes a fresh row from
            // the key's supplier.
            if (key.type == ArrayList.class) {
                ArrayList list = new ArrayList();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    list.add(key.row.get().fromJson(array.getJSONObject(i)));
                }
                relations.put(key, list);
            } else if (key.row != null) {
                values.put(key, key.row.get().fromJson((JSONObject) value));
            } else {
                // Example: a JSON 5 read as an Integer under a Long key is stored as 5L, so getId
                // and findBy comparisons with Long values work.
                values.put(key, convert(value, key.type));
            }
        }
        // Without an _expiration member the current expiration is kept.
        expiration = json.optLong("_expiration", expiration);
        return this;
    }

    /**
     * The record as JSON: its values and nested records, without relation rows.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (FieldKey key : keySet.all) {
                Object value = values.get(key);
                // Relation rows are not written here; save() stores them in their own table.
                json.put(key.name, value instanceof Model ? ((Model) value).toJson() : value);
            }
            if (expiration != 0) {
                // Written only when set, which matches fromJson keeping the current expiration
                // when the member is missing.
                json.put("_expiration", expiration);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Converts JSON numbers to the key's boxed type, and for String keys turns any value into its
     * text. Any other type, such as Boolean, is returned unchanged.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == Long.class) {
            return ((Number) value).longValue();
        } else if (type == Integer.class) {
            return ((Number) value).intValue();
        } else if (type == Float.class) {
            return ((Number) value).floatValue();
        } else if (type == Double.class) {
            return ((Number) value).doubleValue();
        } else if (type == String.class) {
            return value.toString();
        }
        return value;
    }

    protected String getString(FieldKey key) {
        return (String) values.get(key);
    }

    protected boolean isSet(FieldKey key) {
        // True only for a stored Boolean.TRUE; an absent or any other value counts as false.
        return Boolean.TRUE.equals(values.get(key));
    }

    protected int getInt(FieldKey key) {
        Integer value = (Integer) values.get(key);
        // An absent value reads as 0, and so does an absent value in getLong.
        return value == null ? 0 : value;
    }

    protected long getLong(FieldKey key) {
        Long value = (Long) values.get(key);
        return value == null ? 0 : value;
    }
}
