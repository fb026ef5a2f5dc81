/*
 * Stores a world's theme in the theme table. Colours are kept as strings and turned into colour
 * ints on demand by color(), which uses a fixed per-colour default when the string is blank. Each
 * colour therefore has a raw hex getter and a parsed int getter. The static helpers read the
 * table's current row, so they give null or false until a theme is stored.
 */
package app.model;

import android.graphics.Color;

import common.util.AppUtils;

import shared.platform.app.model.ThemeData;
import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * The theme of a world: its colours, as "#RRGGBB" text and as colour ints, its icon and its video
 * background.
 */
public class AppSettings extends Model {

    public static class Keys extends Model.Keys {
        public final FieldKey backgroundColor = key("backgroundColor", String.class);
        public final FieldKey buttonColor = key("buttonColor", String.class);
        public final FieldKey buttonTextColor = key("buttonTextColor", String.class);
        public final FieldKey linkColor = key("linkColor", String.class);
        public final FieldKey tintColor = key("tintColor", String.class);
        /**
         * The only non-colour number of the theme; it is returned boxed by getTintAlpha with no
         * default applied.
         */
        public final FieldKey tintAlpha = key("tintAlpha", Float.class);
        public final FieldKey mainColor = key("mainColor", String.class);
        public final FieldKey mainTextColor = key("mainTextColor", String.class);
        public final FieldKey secondaryColor = key("secondaryColor", String.class);
        public final FieldKey iconColor = key("iconColor", String.class);
        public final FieldKey headerColor = key("headerColor", String.class);
        public final FieldKey worldIconUrl = key("worldIconUrl", String.class);
        public final FieldKey groupLayout = key("groupLayout", Boolean.class);
        /**
         * A nested record built with ThemeData::new; getVideoTheme returns it by cast, or null
         * when absent.
         */
        public final FieldKey videoTheme = record("videoTheme", ThemeData::new);
    }

    public static final Keys KEYS = new Keys();
    public static final Table<AppSettings> TABLE = new Table<>("theme", AppSettings::new);

    public final Keys keys = KEYS;

    public AppSettings() {
        super(KEYS, TABLE);
    }

    /**
     * The theme of the world the app is bound to, or null before one is stored.
     */
    public static AppSettings getInstance() {
        return TABLE.current();
    }

    /**
     * Null-checks the current theme, so this gives false before any theme is stored instead of
     * throwing.
     */
    public static boolean isGroupLayoutEnabled() {
        AppSettings settings = getInstance();
        return settings != null && settings.isSet(settings.keys.groupLayout);
    }

    /**
     * Blank text as judged by AppUtils.isBlank gives the fallback; anything else goes to
     * Color.parseColor, which throws IllegalArgumentException for text it cannot read. Example:
     * "#FF0000" gives 0xFFFF0000, and an empty string gives the fallback.
     */
    private int color(FieldKey key, int fallback) {
        String hex = getString(key);
        return AppUtils.isBlank(hex) ? fallback : Color.parseColor(hex);
    }

    public String getWorldIconUrl() {
        return getString(keys.worldIconUrl);
    }

    public String getBackgroundColorHex() {
        return getString(keys.backgroundColor);
    }

    public int getBackgroundColor() {
        return color(keys.backgroundColor, Color.GRAY);
    }

    public String getButtonColorHex() {
        return getString(keys.buttonColor);
    }

    public int getButtonColor() {
        return color(keys.buttonColor, Color.DKGRAY);
    }

    public String getButtonTextColorHex() {
        return getString(keys.buttonTextColor);
    }

    public int getButtonTextColor() {
        // The fallback comes from getDefaultButtonTextColor rather than a literal, so a subclass
        // that overrides that method changes this default too.
        return color(keys.buttonTextColor, getDefaultButtonTextColor());
    }

    public int getDefaultButtonTextColor() {
        return Color.WHITE;
    }

    public String getLinkColorHex() {
        return getString(keys.linkColor);
    }

    public int getLinkColor() {
        return color(keys.linkColor, Color.WHITE);
    }

    public String getTintColorHex() {
        return getString(keys.tintColor);
    }

    public int getTintColor() {
        return color(keys.tintColor, Color.TRANSPARENT);
    }

    public Float getTintAlpha() {
        return (Float) values.get(keys.tintAlpha);
    }

    public int getMainColor() {
        return color(keys.mainColor, Color.DKGRAY);
    }

    public int getMainTextColor() {
        return color(keys.mainTextColor, Color.WHITE);
    }

    public int getSecondaryColor() {
        return color(keys.secondaryColor, Color.GRAY);
    }

    public int getIconColor() {
        return color(keys.iconColor, Color.BLACK);
    }

    public int getHeaderColor() {
        return color(keys.headerColor, Color.WHITE);
    }

    public ThemeData getVideoTheme() {
        return (ThemeData) values.get(keys.videoTheme);
    }
}
