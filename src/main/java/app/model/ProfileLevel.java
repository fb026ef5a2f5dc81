/*
 * Holds a ProfileInfo's nested level record without a table of its own. Most fields are read
 * through base helpers, while getColor parses the stored colour text and defaults to grey.
 */
package app.model;

import android.graphics.Color;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;

/**
 * A user's level: its name and number, the progress through it (0 to 1), its image and colour.
 */
public class ProfileLevel extends Model {

    public static class Keys extends Model.Keys {
        public final FieldKey name = key("name", String.class);
        public final FieldKey number = key("number", Integer.class);
        /**
         * Progress is kept as a Float; no getter for it is declared here.
         */
        public final FieldKey score = key("score", Float.class);
        public final FieldKey imageUrl = key("imageUrl", String.class);
        public final FieldKey color = key("color", String.class);
    }

    public static final Keys KEYS = new Keys();

    public final Keys keys = KEYS;

    public ProfileLevel() {
        super(KEYS, null);
    }

    public String getName() {
        return getString(keys.name);
    }

    public int getNumber() {
        return getInt(keys.number);
    }

    public String getImageUrl() {
        return getString(keys.imageUrl);
    }

    public int getColor() {
        // Only null falls back to grey; any other text goes to Color.parseColor, which throws on
        // text it cannot read. Example: "#00FF00" gives 0xFF00FF00.
        return getString(keys.color) == null ? Color.GRAY : Color.parseColor(getString(keys.color));
    }
}
