/*
 * Exposes the generated maximum-categories integer resource id as one constant.
 */
package app;

import com.zenmeren.wikiquiz.R;

/** Integer resources the code uses, named after the generated R.integer entries. */
public final class IntegerIds {
    public static final int num_max_categories = R.integer.num_max_categories;
}
