/*
 * Fills ProfileActivity's views from a ProfileResponse and decides which sections show. When the
 * response profile id matches the activity's userId, it stores the profile and updatingFlag, then
 * fills the header, contact rows, stats, level, challenges, rankings, groups and edit panel in
 * that order. Visibility mostly depends on whether the viewer owns the profile, meaning
 * AppContext's user id equals userId, and on the first entry of the session's features and
 * settings lists. It may send a ProfileTask for categories and ends by hiding the loading
 * indicator.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.profile.ProfileActivity;

import app.ColorIds;
import app.DrawableIds;
import app.Ids;
import app.IntegerIds;
import app.LayoutIds;
import app.StringIds;
import app.data.groups.ProfileGroup;
import app.model.AccountManager;
import app.model.AppSettings;
import app.model.ProfileAttribute;
import app.model.SessionFeatures;
import app.model.SessionSettings;
import app.network.api.categories.ProfileCallback;
import app.network.api.categories.ProfileTask;
import app.network.api.profile.ProfileResponse;
import app.util.AppContext;
import app.util.FontProvider;
import quiz.core.app.util.ImageLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ProfileUpdater implements Runnable {

    private final ProfileActivity activity;
    private final ProfileResponse response;

    public ProfileUpdater (final ProfileActivity activity, final ProfileResponse response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run () {
        // A profile id that differs from the requested userId is treated as a removed user, so
        // only a message is shown and neither the views nor the loading indicator change.
        if (activity.userId == response.profile.getId()) {
            // The reviewLqi value is unboxed as a Boolean, and further down a true value keeps the
            // verify-email button hidden.
            activity.updatingFlag = (Boolean) response.profile.values.get(response.profile.keys.reviewLqi);
            // profileUser is the object FollowClickListener reads to decide whether a click
            // follows or unfollows.
            activity.profileUser = response.profile;
            SessionFeatures features;
            SessionSettings settings;
            /*****   HEADER PERFIL *****/

            // foto perfil
            if (!activity.isFinishing()) {
                // The isFinishing checks skip image loads once the activity is closing, and
                // DrawableIds.ic_placeholder is passed as the placeholder.
                ImageLoader.getInstance().loadImage(AppUtils.nonNull(response.profile.getAvatarUrl()), activity.avatar, DrawableIds.ic_placeholder, null);
            }

            // botón seguir
            activity.updateFollowButton();

            // nombre
            if ((AppUtils.isEmpty(response.profile.getName()) && AppUtils.isEmpty(response.profile.getLastName())) || (AppContext.getInstance().getUserId() != activity.userId && (AccountManager.getSession() == null || !AccountManager.getSession().isNameVisible() && !AccountManager.getSession().isLastNameVisible()))) {
                // The name rows are hidden when both name parts are empty. They are also hidden
                // when another user's profile is shown and there is no session or the session
                // hides both first and last name.
                activity.fullName.setVisibility(View.GONE);
                activity.fullNameLabel.setVisibility(View.GONE);
            } else {
                // For another user's profile this branch can only be reached with a non-null
                // session, because a null session takes the hiding branch above. A hidden first
                // name shows the last name, a hidden last name shows the first name, and otherwise
                // the full name shows.
                if (AppContext.getInstance().getUserId() != activity.userId && !AccountManager.getSession().isNameVisible()) {
                    activity.fullName.setText(response.profile.getLastName());
                } else if (AppContext.getInstance().getUserId() != activity.userId && !AccountManager.getSession().isLastNameVisible()) {
                    activity.fullName.setText(response.profile.getName());
                } else {
                    activity.fullName.setText(response.profile.getFullName());
                }
                activity.fullNameLabel.setText(AppUtils.translate(StringIds.TR_NOMBRE));
                activity.fullNameLabel.setVisibility(View.VISIBLE);
                activity.fullName.setVisibility(View.VISIBLE);
                // The title mirrors whatever name is displayed.
                activity.title.setText(activity.fullName.getText().toString());
            }

            // When the title text is still empty, for example because the name rows are hidden,
            // the username is used instead.
            if (activity.title.getText().toString().length() == 0) {
                activity.title.setText(response.profile.getUsername());
            }

            // res-seguidores
            activity.followers.setText(String.format(AppUtils.translate(StringIds.TR_X_LE_SIGUEN), Integer.toString(response.profile.getFollowersCount())));
            // Follower text is set from the TR_X_LE_SIGUEN format with the count as its argument,
            // then styled black on a bordered white background.
            activity.followers.setTextColor(Color.BLACK);
            activity.followers.setBackground(AppUtils.borderedBackground(Color.WHITE, Color.BLACK, 3, 5));

            // nombre de usuario
            if (!AppUtils.isEmpty(response.profile.getUsername())) {
                activity.username.setText(response.profile.getUsername());
                activity.usernameLabel.setText(AppUtils.translate(StringIds.TR_ALIAS));
            } else {
                // An empty username hides both rows, and this method never sets them visible
                // again.
                activity.username.setVisibility(View.GONE);
                activity.usernameLabel.setVisibility(View.GONE);
            }

            // email
            if (AppContext.getInstance().getUserId() != activity.userId && (AccountManager.getSession() == null || !((Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.visibleEmail) && (Boolean) (settings = AccountManager.getSession().getSettings().get(0)).values.get(settings.keys.email)))) {
                // This is reached for another user's profile unless a session exists whose first
                // features entry has visibleEmail true and whose first settings entry has email
                // true. The own profile always goes to the else branch.
                activity.email.setVisibility(View.GONE);
                activity.emailLabel.setVisibility(View.GONE);
                activity.mailIcon.setVisibility(View.GONE);
            } else {
                // An email that is empty still hides the rows. For another user, both the email
                // text and the mail icon get a ShareListener for this profile.
                if (!AppUtils.isEmpty(response.profile.getEmail())) {
                    activity.email.setText(response.profile.getEmail());
                    activity.emailLabel.setText(AppUtils.translate(StringIds.TR_EMAIL));
                    activity.email.setVisibility(View.VISIBLE);
                    activity.emailLabel.setVisibility(View.VISIBLE);
                    if (AppContext.getInstance().getUserId() != activity.userId) {
                        activity.email.setTextColor(Color.BLACK);
                        activity.mailIcon.setVisibility(View.VISIBLE);
                        ShareListener listener = new ShareListener(activity, response.profile);
                        activity.mailIcon.setOnClickListener(listener);
                        activity.email.setOnClickListener(listener);
                    }
                } else {
                    activity.email.setVisibility(View.GONE);
                    activity.emailLabel.setVisibility(View.GONE);
                    activity.mailIcon.setVisibility(View.GONE);
                }
            }

            // chat y reto
            if (AppContext.getInstance().getUserId() != activity.userId) {
                // Chat needs hasPermission(19) and challenge needs canChallenge. When a check
                // fails, that icon's visibility is not touched here, so it keeps its layout or
                // earlier state.
                if (AccountManager.getSession() != null && AccountManager.getSession().hasPermission(19)) {
                    activity.chatIcon.setVisibility(View.VISIBLE);
                    activity.chatIcon.setOnClickListener(new ShareListListener(activity, response.profile));
                }

                if (AccountManager.getSession() != null && AccountManager.getSession().canChallenge()) {
                    activity.challengeIcon.setVisibility(View.VISIBLE);
                    activity.challengeIcon.setOnClickListener(new OpenDetailListener(activity, response.profile));
                }
            } else {
                activity.chatIcon.setVisibility(View.GONE);
                activity.challengeIcon.setVisibility(View.GONE);
            }

            // telefono
            if (!AppUtils.isEmpty(response.profile.getPhone()) && (AppContext.getInstance().getUserId() == activity.userId || (AccountManager.getSession() != null && ((Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.visiblePhone) && (Boolean) (settings = AccountManager.getSession().getSettings().get(0)).values.get(settings.keys.phone))))) {
                // Reached with a non-empty phone and either the own profile or a session with
                // visiblePhone in its first features entry and phone in its first settings entry.
                // The phone icon and ContactSendListener are wired only for another user.
                activity.phone.setText(response.profile.getPhone());
                activity.phone.setVisibility(View.VISIBLE);
                activity.phoneLabel.setText(AppUtils.translate(StringIds.TR_TELEFONO));
                activity.phoneLabel.setVisibility(View.VISIBLE);
                if (AppContext.getInstance().getUserId() != activity.userId) {
                    activity.phoneIcon.setVisibility(View.VISIBLE);
                    activity.phone.setTextColor(Color.BLACK);
                    ContactSendListener listener = new ContactSendListener(activity);
                    activity.phoneIcon.setOnClickListener(listener);
                    activity.phone.setOnClickListener(listener);
                }
            } else {
                activity.phone.setVisibility(View.GONE);
                activity.phoneLabel.setVisibility(View.GONE);
                activity.phoneIcon.setVisibility(View.GONE);
            }

            /*****   CONTENIDO PERFIL *****/
            /** cabecera resumen **/
            if (AccountManager.getSession() != null && (Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.stats)) {
                // The summary needs only the stats feature, with no settings check.
                activity.summaryContainer.setVisibility(View.VISIBLE);
                activity.separatorView.setVisibility(View.VISIBLE);
                // The UTC zone keeps the minutes and seconds of the duration from being shifted by
                // the device's time zone.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("mm:ss", activity.getResources().getConfiguration().locale);
                dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

                // totalTime is read as milliseconds and turned into a Date from the epoch, so the
                // calendar fields below act as a duration.
                Date playDate = new Date((Long) response.profile.values.get(response.profile.keys.totalTime));
                Calendar completeCal = Calendar.getInstance();
                completeCal.setTime(playDate);
                completeCal.setTimeZone(TimeZone.getTimeZone("UTC"));

                StringBuilder playTimeStr = new StringBuilder();

                // Hours are the UTC hour of day plus 24 for each day past the first of the year.
                // For example, 90061000 ms falls on day 2 at hour 1, giving 25 hours and the text
                // 25:01:01.
                int numPlayHours = completeCal.get(Calendar.HOUR_OF_DAY) + (completeCal.get(Calendar.DAY_OF_YEAR) - 1) * 24;
                // A single-digit hour count is padded, so 5 hours shows as 05.
                if (numPlayHours < 10) {
                    playTimeStr.append("0");
                }
                playTimeStr.append(numPlayHours).append(":").append(dateFormatter.format(playDate));

                activity.playTime.setText(playTimeStr.toString());
                activity.games.setText(String.format("%s", (Integer) response.profile.values.get(response.profile.keys.games)));

                double score = response.profile.getScore();

                NumberFormat formatterS = DecimalFormat.getInstance();
                // FLOOR with no fraction digits drops the fraction, so 1234.9 shows as 1234, using
                // the default locale's grouping.
                formatterS.setRoundingMode(RoundingMode.FLOOR);
                formatterS.setMinimumFractionDigits(0);
                formatterS.setMaximumFractionDigits(0);
                String s = formatterS.format(score);
                activity.points.setText(s);
            } else {
                activity.summaryContainer.setVisibility(View.GONE);
                activity.separatorView.setVisibility(View.GONE);
            }

            /** nivel y progreso del nivel **/
            if (AccountManager.getSession() != null && (Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.levels) && (Boolean) (settings = AccountManager.getSession().getSettings().get(0)).values.get(settings.keys.stats)) {
                // Reached only when the session's first features entry has levels true and its
                // first settings entry has stats true.
                activity.levelContainer.setVisibility(View.VISIBLE);
                // The level score is multiplied by 100 and truncated by the int cast, so 0.456
                // gives progress 45.
                activity.levelProgress.setProgress((int) (100 * (Float) response.profile.getLevel().values.get(response.profile.getLevel().keys.score)));
                if (!activity.isFinishing()) {
                    ImageLoader.getInstance().loadImage(response.profile.getLevel().getImageUrl(), activity.levelAvatar, null, null);
                }
                activity.levelAvatar.setBackgroundColor(response.profile.getLevel().getColor());
                activity.levelAvatar.setBorderWidth(0.0F);
                activity.levelName.setText(response.profile.getLevel().getName());
                activity.currentLevel.setText(String.format(AppUtils.translate(StringIds.TR_NIVEL_X), response.profile.getLevel().getNumber()));
            } else {
                activity.levelContainer.setVisibility(View.GONE);
            }

            /** retos **/
            if (AccountManager.getSession() != null && (Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.challenges)) {
                activity.challengesContainer.setVisibility(View.VISIBLE);
                // The bar stacks results out of the total: primary progress is wins and secondary
                // is wins plus ties. For example, 3 won, 1 tied and 2 lost give max 6, progress 3
                // and secondary 4, leaving the remainder for losses.
                int total = response.profile.getChallengesTied() + response.profile.getChallengesWon() + response.profile.getChallengesLost();
                activity.challengesProgress.setText(String.valueOf(total));
                activity.challengesProgress.setMax(total);
                activity.challengesProgress.setProgress(response.profile.getChallengesWon());
                activity.challengesProgress.setSecondaryProgress(response.profile.getChallengesWon() + response.profile.getChallengesTied());
                // With no challenges, max and both progress values are 0, and the background
                // changes to the translucent white color instead.
                if (total == 0) {

                    activity.challengesProgress.setBackgroundProgressColor(activity.getResources().getColor(ColorIds.colorBackgroundTranslucentWhite));
                }
                activity.challengesLose.setText(String.valueOf(response.profile.getChallengesLost()));
                activity.challengesTie.setText(String.valueOf(response.profile.getChallengesTied()));
                activity.challengesWin.setText(String.valueOf(response.profile.getChallengesWon()));

            } else {
                activity.challengesContainer.setVisibility(View.GONE);
            }

            /** Rankings **/
            if (AccountManager.getSession() != null && (Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.lists) && (Boolean) (settings = AccountManager.getSession().getSettings().get(0)).values.get(settings.keys.rankings)) {
                // Needs the lists feature and rankings setting. Only as many items as both lists
                // share are bound, so 5 rankings and 3 items bind 3, and surplus items keep
                // earlier content.
                for (int i = 0; i < response.rankings.size() && i < activity.rankingItems.size(); i++) {
                    ProfileAttribute attribute = response.rankings.get(i);
                    activity.rankingItems.get(i).bind(activity, attribute, activity.userId);
                }
            } else {
                // Only this branch changes the rankings container's visibility, since the branch
                // above never sets it visible.
                activity.rankingsContainer.setVisibility(View.GONE);
            }

            /** Grupos **/
            if (AccountManager.getSession() != null && (Boolean) (features = AccountManager.getSession().getFeatures().get(0)).values.get(features.keys.showGroups)) {
                // There is no else branch, so when showGroups is off groupsContainer keeps its
                // prior visibility.
                activity.groupsContainer.setVisibility(View.VISIBLE);
                // Existing rows are cleared first so they do not double when this runs again.
                activity.groupsContainer.removeAllViews();

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int index = 0; index < response.groups.size(); index++) {
                    ProfileGroup group = response.groups.get(index);
                    View groupRow = inflater.inflate(LayoutIds.item_group_profile, null);

                    AppSettings.isGroupLayoutEnabled();
                    TextView tv_group = (TextView) groupRow.findViewById(Ids.tv_group_profile_key);
                    tv_group.setTypeface(FontProvider.getInstance().titleFont);
                    TextView tv_enterprise = (TextView) groupRow.findViewById(Ids.tv_group_profile_value);
                    tv_enterprise.setTypeface(FontProvider.getInstance().textFont);

                    tv_group.setText(group.name);
                    tv_enterprise.setText(group.value);

                    activity.groupsContainer.addView(groupRow);
                    // When several groups are marked main, the last one's value remains in
                    // mainGroup.
                    if (group.main) {
                        activity.mainGroup.setText(group.value);
                    }
                }
                // mainGroup is hidden whenever its text is empty, which includes having no main
                // group and no earlier text.
                activity.mainGroup.setVisibility(AppUtils.isEmpty(activity.mainGroup.getText().toString()) ? View.GONE : View.VISIBLE);
            }

            /*****   CONTENIDO PANEL *****/
            /** head **/
            if (!activity.isFinishing()) {
                // The edit panel avatar uses the same image and guard as the header, and tapping
                // it opens AvatarClickListener.
                ImageLoader.getInstance().loadImage(AppUtils.nonNull(response.profile.getAvatarUrl()), activity.editAvatar, DrawableIds.ic_placeholder, null);
            }
            activity.editAvatar.setOnClickListener(new AvatarClickListener(activity));

            /** editar **/
            activity.editUsername.setText(AppUtils.nonNull(response.profile.getUsername()));
            // The edit fields are prefilled with the current profile values, and the checkbox
            // follows the email notification setting.
            activity.editName.setText(AppUtils.nonNull(response.profile.getName()));
            activity.editLastname.setText(AppUtils.nonNull(response.profile.getLastName()));
            activity.editEmail.setText(AppUtils.nonNull(response.profile.getEmail()));
            activity.editPhone.setText(AppUtils.nonNull(response.profile.getPhone()));
            activity.emailNotificationsCheck.setChecked(response.profile.isEmailNotificationsEnabled());
            // A save click passes the clicked view to saveProfile on the activity.
            activity.saveButton.setOnClickListener(view -> activity.saveProfile(view));

            /** categorías **/
            if (AccountManager.getSession() != null && AccountManager.getSession().getCategoryCount().intValue() > activity.getResources().getInteger(IntegerIds.num_max_categories) && AccountManager.getSession().isCategoriesEnabled()) {
                // When the session's category count exceeds the num_max_categories resource and
                // categories are enabled, this shows loading and sends a ProfileTask for the
                // account. An enabled count at or under the limit leaves the container as is,
                // while no session or disabled categories hide it.
                activity.showLoading();
                activity.sendRequest(new ProfileTask(AppContext.getInstance().getAccountId()), new ProfileCallback(), activity);
            } else if (AccountManager.getSession() == null || !AccountManager.getSession().isCategoriesEnabled()) {
                activity.knowledgeElementsContainer.setVisibility(View.GONE);
            }

            // Verify email is hidden for another user, while updatingFlag is true, or when the
            // shown email text is empty. Otherwise its visibility is left unchanged.
            if (AppContext.getInstance().getUserId() != activity.userId || activity.updatingFlag || activity.email.getText().length() <= 0) {
                activity.verifyEmailButton.setVisibility(View.GONE);
            }

            // The loading indicator is hidden after every section above has been filled.
            ProfileActivity.callHideLoading(activity);

        } else {
            // The deleted-user message is shown through the translation of TR_USUARIO_ELIMINADO.
            AppUtils.showMessage(activity, AppUtils.translate(StringIds.TR_USUARIO_ELIMINADO));
        }
    }
}
