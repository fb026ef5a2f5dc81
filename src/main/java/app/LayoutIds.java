/*
 * Gathers the six generated layout ids used for the photo editor, registry, avatar picker, welcome
 * screen, change-password dialog and group profile item, so other code refers to them through one
 * class.
 */
package app;

import com.zenmeren.wikiquiz.R;

/** Layouts the code uses, named after the generated R.layout entries. */
public final class LayoutIds {
    public static final int activity_photo_editor = R.layout.activity_photo_editor;
    public static final int activity_registry = R.layout.activity_registry;
    public static final int activity_select_avatar_image = R.layout.activity_select_avatar_image;
    public static final int activity_welcome = R.layout.activity_welcome;
    public static final int dialog_change_password = R.layout.dialog_change_password;
    public static final int item_group_profile = R.layout.item_group_profile;
}
