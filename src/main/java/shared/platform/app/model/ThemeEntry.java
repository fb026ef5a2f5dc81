/*
 * Declares a single video's fields and binds each entry to the table in ThemeEntryDefinitions.
 */
package shared.platform.app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;

/**
 * One video of a video theme.
 */
public class ThemeEntry extends Model {

    public static class Keys extends Model.Keys {
        /**
         * Links the entry to its owning ThemeData; ThemeData's videos rows are joined on this key.
         */
        public final FieldKey theme = key("theme", Long.class);
        public final FieldKey url = key("url", String.class);
    }

    public static final Keys KEYS = new Keys();

    public final Keys keys = KEYS;

    public ThemeEntry() {
        super(KEYS, ThemeEntryDefinitions.TABLE);
    }
}
