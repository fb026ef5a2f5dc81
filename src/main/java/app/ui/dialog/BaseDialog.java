/*
 * Base for dialogs whose content view is inflated from a layout id that a subclass supplies. The
 * constructor builds the AlertDialog around that view and routes key-down presses to onKeyDown.
 * show and dismiss are passed straight to the dialog. ResponseTask applies the server flags that
 * every screen reacts to, and executeRequest sends a request through the given parser and
 * listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.util.AppUtils;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.Request;
import shared.platform.app.network.core.ResponseListener;
import shared.platform.app.network.core.ResponseParser;

/**
 * A dialog built from the layout of getLayoutId() that can send requests of its own. Key presses
 * reach onKeyDown.
 */
public abstract class BaseDialog {
    public final Context hostContext;
    /**
     * Bound to the main looper, so anything posted here, such as a ResponseTask, runs on the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final View rootView;
    public final AlertDialog dialog;

    /**
     * Handles the reply flags every screen handles: maintenance and an outdated app version.
     */
    public static class ResponseTask implements Runnable {
        public final BaseDialog owner;
        public final ProfileRequest response;

        public ResponseTask(BaseDialog owner, ProfileRequest response) {
            this.owner = owner;
            this.response = response;
        }

        @Override
        public void run() {
            // Maintenance is checked first, so a reply with both flags shows only the maintenance
            // screen; a null reply or one with neither flag does nothing.
            if (response != null && response.maintenance) {
                // The cast requires the dialog to have been built with an Activity context; any
                // other Context throws ClassCastException here.
                AppUtils.showMaintenance((Activity) owner.hostContext);
            } else if (response != null && response.versionError) {
                AppUtils.showVersionError((Activity) owner.hostContext);
            }
        }
    }

    public BaseDialog(Context context, DialogInterface.OnDismissListener onDismiss) {
        hostContext = context;
        // getLayoutId is called from the constructor, before a subclass's own fields are
        // initialised, so it must return a constant and not read subclass state.
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        dialog = new AlertDialog.Builder(context).setView(rootView).setOnDismissListener(onDismiss).create();
        // Only ACTION_DOWN events reach onKeyDown; up events return false and fall through to the
        // dialog's default handling, for example back closing it.
        dialog.setOnKeyListener((d, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event));
    }

    public abstract int getLayoutId();

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * The default consumes no key, leaving every key to the dialog; subclasses return true for the
     * keys they handle.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void executeRequest(Request request, ResponseParser parser, ResponseListener listener) {
        request.send(parser, listener);
    }
}
