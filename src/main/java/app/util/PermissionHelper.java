/*
 * Static helpers for leaving the current screen. startNextScreen resets the task to the logged
 * user's profile, adding the welcome screen while the user has no email. The other helpers hand a
 * call, a mail, a share or a challenge to other activities through intents. openDetail depends on
 * SelectionHolder having been filled beforehand.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.wikiquiz.profile.ProfileActivity;
import com.zenmeren.wikiquiz.profile.WelcomeActivity;

import java.util.List;

import app.model.ProfileInfo;
import app.selection.SelectionHolder;
import common.util.AppUtils;
import quiz.core.app.util.PhoneUtils;

/**
 * Where the app goes next and the actions that leave it: mail, call, share and challenge.
 */
public class PermissionHelper {

    /**
     * Opens the logged user's profile, with the welcome screen above it while the user has no
     * email.
     */
    public static void startNextScreen(Context context) {
        ProfileInfo user = AppContext.getInstance().getCurrentUser();
        // NEW_TASK with CLEAR_TASK discards every activity below, so the profile becomes the root
        // of a fresh task.
        Intent profile = new Intent(context, ProfileActivity.class)
                .putExtra("USER_ID_PROFILE", AppContext.getInstance().getUserId())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A null user skips the welcome screen and opens the profile alone.
        if (user != null && AppUtils.isEmpty(user.getEmail())) {
            // startActivities stacks the welcome screen on top of the profile, so leaving the
            // welcome screen with back lands on the profile.
            context.startActivities(new Intent[]{profile, new Intent(context, WelcomeActivity.class)});
        } else {
            context.startActivity(profile);
        }
    }

    /**
     * Calls the number, asking for the call permission (request 601) when it is missing.
     */
    public static void sendMessage(Activity activity, String phone) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            PhoneUtils.call(activity, phone);
        } else {
            // Without the permission, the number is not dialled; only the request for code 601 is
            // made, and the call has to be made again after it is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 601);
        }
    }

    public static void share(Activity activity, String email, String subject) {
        // ACTION_SENDTO with a mailto address offers only mail apps, and the message is addressed
        // to email.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (subject != null) {
            mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        activity.startActivity(mail);
    }

    /**
     * Shares the profiles' share texts, one a line, through the app the user picks.
     */
    public static void shareAll(Activity activity, List<ProfileInfo> profiles, String title, boolean asHtml) {
        StringBuilder text = new StringBuilder();
        for (ProfileInfo profile : profiles) {
            // The separator goes before every entry except the first: profiles A and B give
            // "A\nB", and an empty list shares an empty text.
            text.append(text.length() > 0 ? "\n" : "").append(profile.getShareContent());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType(asHtml ? "text/html" : "text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, title));
    }

    /**
     * Opens the challenge screen against the profile in SelectionHolder.
     */
    public static void openDetail(Activity activity) {
        // The implicit action is limited to this app's package, so only its own challenge screen
        // can answer. SelectionHolder.instance.profile must be set, or getId() throws
        // NullPointerException.
        activity.startActivity(new Intent("com.zenmeren.wikiquiz.action.CHALLENGE")
                .setPackage(activity.getPackageName())
                .putExtra("USER_ID", SelectionHolder.instance.profile.getId()));
    }
}
