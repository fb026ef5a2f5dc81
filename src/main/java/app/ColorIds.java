/*
 * Gathers four generated colour ids as constants, so code outside the generated package can refer
 * to them through one class.
 */
package app;

import com.zenmeren.wikiquiz.R;

/** Colours the code uses, named after the generated R.color entries. */
public final class ColorIds {
    public static final int colorBackgroundTranslucentWhite = R.color.colorBackgroundTranslucentWhite;
    public static final int colorTextBlack = R.color.colorTextBlack;
    public static final int colorTextFormHint = R.color.colorTextFormHint;
    public static final int document_button_gray = R.color.document_button_gray;
}
