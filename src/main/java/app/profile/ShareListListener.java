/*
 * Shares a single profile item through the bulk share path. The item is wrapped in a one-element
 * list and passed to PermissionHelper.shareAll with null and false as the other arguments.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.model.ProfileInfo;
import app.util.PermissionHelper;

import java.util.ArrayList;

public class ShareListListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final ProfileInfo item;

    public ShareListListener(ProfileActivity activity, ProfileInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ArrayList<ProfileInfo> fa = new ArrayList<>();
        fa.add(item);

        PermissionHelper.shareAll(activity, fa, null, false);
    }
}
