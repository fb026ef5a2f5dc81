/*
 * Shares one item's text. On tap it calls getShareContent on the bound food item and passes the
 * result to PermissionHelper.share with a null last argument.
 */
package app.profile;

import android.view.View;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.model.ProfileInfo;
import app.util.PermissionHelper;

public class ShareListener implements View.OnClickListener {
    public final ProfileActivity activity;
    public final ProfileInfo food;

    public ShareListener(ProfileActivity activity, ProfileInfo food) {
        this.activity = activity;
        this.food = food;
    }

    @Override
    public void onClick(View v) {
        PermissionHelper.share(activity, food.getShareContent(), null);
    }
}
