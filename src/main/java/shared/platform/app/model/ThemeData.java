/*
 * Declares a theme's fields, including its videos as ThemeEntry rows linked through each entry's
 * theme field.
 */
package shared.platform.app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * The video background of a theme: one video, or a random one of its entries.
 */
public class ThemeData extends Model {

    public static class Keys extends Model.Keys {
        public final FieldKey random = key("random", Boolean.class);
        public final FieldKey videoUrl = key("videoUrl", String.class);
        /**
         * Child rows are ThemeEntry objects, matched to this theme by their theme key.
         */
        public final FieldKey videos = rows("videos", ThemeEntry::new, "theme");
    }

    public static final Keys KEYS = new Keys();
    /**
     * The table is named "video_theme".
     */
    public static final Table<ThemeData> TABLE = new Table<>("video_theme", ThemeData::new);

    public final Keys keys = KEYS;

    public ThemeData() {
        super(KEYS, TABLE);
    }
}
