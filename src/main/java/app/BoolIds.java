/*
 * Exposes the generated tablet flag resource id as a constant for code outside the generated
 * package.
 */
package app;

import com.zenmeren.wikiquiz.R;

/** Boolean resources the code uses, named after the generated R.bool entries. */
public final class BoolIds {
    public static final int isTablet = R.bool.isTablet;
}
