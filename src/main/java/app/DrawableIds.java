/*
 * Gathers six generated drawable ids as constants, so code outside the generated package can reach
 * the eye toggle, account, logo, password and placeholder images through one class.
 */
package app;

import com.zenmeren.wikiquiz.R;

/** Drawables the code uses, named after the generated R.drawable entries. */
public final class DrawableIds {
    public static final int eye_off = R.drawable.eye_off;
    public static final int eye_on = R.drawable.eye_on;
    public static final int ic_account = R.drawable.ic_account;
    public static final int ic_logo = R.drawable.ic_logo;
    public static final int ic_password = R.drawable.ic_password;
    public static final int ic_placeholder = R.drawable.ic_placeholder;
}
