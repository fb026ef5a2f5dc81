/*
 * The table named "theme_entry" creates its rows with ThemeEntry's constructor.
 */
package shared.platform.app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Table;

/**
 * The stored video entries, looked up by the theme they belong to.
 */
public class ThemeEntryTable extends Table<ThemeEntry> {
    public final FieldKey theme = ThemeEntry.KEYS.theme;

    public ThemeEntryTable() {
        super("theme_entry", ThemeEntry::new);
    }
}
