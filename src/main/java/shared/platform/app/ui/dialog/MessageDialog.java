/*
 * Wraps an AlertDialog built once in the constructor; callers show it through the public dialog
 * field.
 */
package shared.platform.app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.StringIds;
import common.util.AppUtils;

/**
 * A message with a title and an accept button.
 */
public class MessageDialog {
    public final AlertDialog dialog;
    /**
     * Identifies the message for whoever shows it; -1 when it needs none.
     */
    public final long id;

    public MessageDialog(Context context, String title, String text, DialogInterface.OnClickListener onAccept, long id, boolean cancelable) {
        this.id = id;
        // A null onAccept still closes the dialog on accept. When cancelable is false, back and
        // outside touches leave it open.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(AppUtils.translate(StringIds.TR_ACEPTAR), onAccept)
                .setCancelable(cancelable)
                .create();
    }
}
