/*
 * Holds the one shared ThemeEntryTable that every ThemeEntry is bound to.
 */
package shared.platform.app.model;

/**
 * The table of video entries.
 */
public class ThemeEntryDefinitions {
    public static final ThemeEntryTable TABLE = new ThemeEntryTable();
}
