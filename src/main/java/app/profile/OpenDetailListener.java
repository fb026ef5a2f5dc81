/*
 * Opens the detail view for one profile item. On tap it stores the bound item in the shared
 * SelectionHolder, then calls PermissionHelper.openDetail, which is given only the activity.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.model.ProfileInfo;
import app.selection.SelectionHolder;
import app.util.PermissionHelper;

public class OpenDetailListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final ProfileInfo item;

    public OpenDetailListener(ProfileActivity activity, ProfileInfo item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        SelectionHolder.instance.profile = item;
        PermissionHelper.openDetail(activity);
    }
}
