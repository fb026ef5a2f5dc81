/*
 * Single shared set of typefaces, created once when the class loads. Although there are many
 * fields, they resolve to only three faces: the system default, its bold form and an italic
 * derived from the default. Screens choose a field by its use, so changing one field's value
 * restyles only the screens that read that field.
 */
package app.util;

import android.graphics.Typeface;

/**
 * The typefaces of the screens, one per use: bold for titles, labels and buttons, italic for
 * errors and notes, regular for the rest.
 */
public class FontProvider {
    private static final FontProvider instance = new FontProvider();

    public static FontProvider getInstance() {
        return instance;
    }

    public final Typeface regular = Typeface.DEFAULT;
    public final Typeface regularTypeface = Typeface.DEFAULT;
    public final Typeface textTypeface = Typeface.DEFAULT;
    public final Typeface inputTypeface = Typeface.DEFAULT;
    public final Typeface titleTypeface = Typeface.DEFAULT_BOLD;
    public final Typeface labelTypeface = Typeface.DEFAULT_BOLD;
    public final Typeface buttonTypeface = Typeface.DEFAULT_BOLD;
    /**
     * Typeface.create derives the italic face from the default family; infoFont is created the
     * same way but as a separate object.
     */
    public final Typeface errorTypeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
    public final Typeface textFont = Typeface.DEFAULT;
    public final Typeface valueFont = Typeface.DEFAULT;
    public final Typeface inputFont = Typeface.DEFAULT;
    public final Typeface smallFont = Typeface.DEFAULT;
    public final Typeface titleFont = Typeface.DEFAULT_BOLD;
    public final Typeface headerFont = Typeface.DEFAULT_BOLD;
    public final Typeface labelFont = Typeface.DEFAULT_BOLD;
    public final Typeface infoFont = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
}
