/*
 * Loads a user profile from the server for the id passed in the intent and, when the signed-in
 * user may edit, offers an inline edit panel that sends changes back. onCreate binds and styles
 * every view, picks which buttons and which knowledge view to show, may swap in a chat header with
 * a message receiver, and ends by calling loadProfile. Every request goes out through sendRequest
 * with this activity as listener, and onResponse or onError posts the UI work to the handler.
 * Helper objects such as ProfileUpdater, ChartLoader and the click listeners are handed this
 * activity. An avatar picked through onActivityResult waits in avatarPath or avatarUrl until the
 * next save or language change sends it.
 */
package com.zenmeren.wikiquiz.profile;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import common.util.AppUtils;

import com.zenmeren.wikiquiz.WikiQuizApplication;
import com.zenmeren.wikiquiz.custom.CircularProgressBar;
import com.zenmeren.wikiquiz.photoeditor.PhotoEditorActivity;
import com.mikhaellopez.circularimageview.CircularImageView;

import app.LanguageCache;
import quiz.core.app.R;
import shared.platform.app.activity.ActivityResultHandler;
import app.util.AppContext;
import quiz.core.app.knowledge.binder.KnowledgeItemBinder;
import app.model.AccountManager;
import app.model.AppSettings;
import quiz.core.app.model.ChatMessage;
import quiz.core.app.model.KnowledgeCategory;
import app.model.ProfileInfo;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseListener;
import quiz.core.app.net.request.category.CategoryItemsResponse;
import quiz.core.app.net.request.profile.ProfileFetchParser;
import quiz.core.app.net.request.profile.ProfileFetchRequest;
import app.network.api.profile.ProfileResponse;
import app.api.calls.user.UpdateUserParser;
import app.api.calls.user.UpdateUserRequest;
import app.api.calls.user.UpdateUserResponse;
import app.profile.CancelClickListener;
import app.profile.ScrollToTopListener;
import app.profile.ChangePasswordDialog;
import app.profile.WebViewSizer;
import app.profile.ChartLoader;
import app.profile.ButtonEnableWatcher;
import app.profile.ShowPanelClickListener;
import app.profile.FollowClickListener;
import app.profile.ProfileWebViewClient;
import app.profile.ProfileClickListener;
import app.profile.CacheResetTask;
import app.profile.ProfileUpdater;
import quiz.core.app.profile.holder.RankItemHolder;
import app.util.FontProvider;
import quiz.core.app.util.ImageLoader;
import quiz.core.app.util.PhoneUtils;
import quiz.core.app.util.PhotoPicker;
import quiz.core.app.util.PhotoPickerHelper;
import shared.platform.app.network.core.Request;
import shared.platform.app.network.core.ResponseParser;
import quiz.core.app.util.language.LanguageOptions;
import shared.platform.commons.analytics.Analytics;
import shared.platform.commons.error.ErrorInfo;
import shared.log.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows a user's profile and, for your own profile, an edit panel. All server responses come back
 * to onResponse, which routes them by request id.
 */
public class ProfileActivity extends ActivityResultHandler implements ResponseListener {

    // Properties
    public Handler handler;
    /**
     * The user on display. The FOLLOW branch of onResponse and updateFollowButton dereference it,
     * so it must be set before either runs; sendFriendRefresh puts it in its broadcast.
     */
    public ProfileInfo profileUser;
    /**
     * From the CHANGE_HEADER extra, default false. When it is true and the session has permission
     * 19, the chat header replaces the profile info bar and messageReceiver is registered;
     * onDestroy unregisters only when it is true.
     */
    public boolean changeHeader;
    /**
     * Long.MIN_VALUE means the intent carried no USER_ID_PROFILE extra; onCreate then shows an
     * error instead of building the screen.
     */
    public long userId;
    /**
     * From the CHAT_ROOM_ID extra; -1 means no room, and messageReceiver then ignores every
     * message.
     */
    public long chatRoomId;
    public Integer chatIdCache;

    /**
     * Found only in the chat-header branch of onCreate; messageReceiver, registered only in that
     * branch, makes it visible.
     */
    public View notificationIcon;

    /**
     * AppSettings singleton, read for the icon and header colours of the chat header.
     */
    public AppSettings userSession;

    public boolean updatingFlag;

    // Header
    public ScrollView scrollView;
    public com.zenmeren.commons.widget.CircularImageView avatar;
    public ImageView mailIcon;
    public ImageView phoneIcon;
    public ImageView challengeIcon;
    public ImageView chatIcon;
    public View separatorView;

    public Button editProfileButton;
    public Button verifyEmailButton;
    public Button followButton;

    public TextView title;
    public TextView mainGroup;
    public TextView username;
    public TextView followers;
    public TextView usernameLabel;
    public TextView fullName;

    public TextView email;
    public TextView emailLabel;

    public TextView phone;

    public TextView fullNameLabel;


    public TextView phoneLabel;

    // Summary
    public View summaryContainer;
    public TextView playTime;
    public TextView games;

    public TextView points;

    // Level
    public ViewGroup levelContainer;
    public CircularProgressBar levelProgress;
    public TextView levelName;
    public TextView currentLevel;

    public CircularImageView levelAvatar;

    // Challenges
    public ViewGroup challengesContainer;
    public CircularProgressBar challengesProgress;
    public TextView challengesWin;
    public TextView challengesTie;
    public TextView challengesLose;

    // Knowledge
    public ViewGroup knowledgeContainer;

    // Rankings
    public View rankingsContainer;
    /**
     * Five holders, in layout order from item_profile_rank_1 to item_profile_rank_5.
     */
    public List<RankItemHolder> rankingItems;

    // Groups
    public ViewGroup groupsContainer;

    // Edit Profile
    public ViewGroup editContainer;

    /**
     * Holds one inflated row per knowledge category. It is used instead of knowledgeWebView when
     * the category count is above the num_max_categories limit.
     */
    public ViewGroup knowledgeElementsContainer;
    /**
     * Used when the category count is within the limit. It clears its cache, uses no cache and has
     * JavaScript on.
     */
    public WebView knowledgeWebView;
    public com.zenmeren.commons.widget.CircularImageView editAvatar;
    public EditText editUsername;
    public EditText editName;
    public EditText editLastname;
    public EditText editPhone;
    public EditText editEmail;
    public Button saveButton;
    public ViewGroup languageContainer;
    public TextView languageText;
    public AppCompatCheckBox emailNotificationsCheck;

    public TextView passwordSuccessText;
    public ImageView editCancelIcon;
    public Button changePasswordButton;

    /**
     * Local file of a newly picked avatar. Request code 1111 clears avatarUrl when it sets this,
     * so only one of the two is sent with the next update.
     */
    public String avatarPath = null;
    /**
     * Remote avatar chosen from a list. Request code 1111 clears avatarPath when it sets this;
     * sendUserUpdate writes it into the user's values when it is not empty.
     */
    public String avatarUrl = null;

    /**
     * Created in onCreate only when the profile can be built. onActivityResult and
     * onRequestPermissionsResult pass results to it.
     */
    public PhotoPickerHelper photoHelper;
    /**
     * Registered only in the chat-header branch of onCreate. It listens for
     * chat_message_receive_intent_action and shows the notification badge for messages in this
     * activity's room.
     */
    public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Expects the intent to carry extras with a ChatMessage under MESSAGE.
            ChatMessage chatMessage = intent.getExtras().getParcelable("MESSAGE");
            // Example: chatRoomId 42 and a message for room 42 shows the badge; a message for room
            // 7, or any message while chatRoomId is -1, does nothing.
            if(chatRoomId!=-1&& chatRoomId == chatMessage.getChatRoomId()) {
                notificationIcon.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Static so helper listeners that hold only the activity can close the edit panel: the profile
     * scroll view comes back and the edit container is hidden.
     */
    public static void closeEditProfile(ProfileActivity activity) {
        activity.scrollView.setVisibility(View.VISIBLE);
        activity.editContainer.setVisibility(View.GONE);
    }

    /**
     * Sends REFRESH_FRIEND_DATA with profileUser under USER. LocalBroadcastManager delivers it
     * only to receivers in this process. Called from the chat-header back button and from
     * onDestroy.
     */
    public final void sendFriendRefresh(){

        Intent intent = new Intent("REFRESH_FRIEND_DATA");
        Bundle vBundle = new Bundle();
        vBundle.putParcelable("USER",profileUser);
        intent.putExtras(vBundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Lists every language from LanguageOptions in a single-choice dialog. Picking a new language
     * stores it, updates the current user, shows the loading indicator and sends a language update
     * request.
     */
    public final void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppUtils.translate(R.string.TR_SELECCIONA_IDIOMA));

        LanguageOptions options = LanguageOptions.instance;
        // The array is sized to the language list, so index `which` in the click handler maps
        // straight to languages.get(which).
        CharSequence[] elements = new CharSequence[options.languages.size()];
        for (int i = 0; i < options.languages.size(); i++){

            elements[i] = options.languages.get(i).getDisplayName();
        }

        // Checked item -1 means no entry is preselected.
        builder.setSingleChoiceItems(elements, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Acts only when a cached language exists and differs from the chosen key.
                // Example: cached "es", user picks the entry whose key is "es", and the dialog
                // just closes with no request.
                if (LanguageCache.getInstance().getLanguage() !=null && !LanguageCache.getInstance().getLanguage().equals(LanguageOptions.instance.languages.get(which).languageKey)) {
                    languageText.setText(LanguageOptions.instance.languages.get(which).getDisplayName());
                    ((WikiQuizApplication)AppContext.application).setLanguage(LanguageOptions.instance.languages.get(which).languageKey);

                    LanguageCache prefs = LanguageCache.getInstance();
                    String languageKey = LanguageOptions.instance.languages.get(which).languageKey;
                    // commit writes synchronously, so the new LANGUAGE value is stored before the
                    // request goes out and before any restart the response may trigger.
                    SharedPreferences.Editor editor = prefs.preferences.edit();
                    editor.putString("LANGUAGE", languageKey);
                    editor.commit();

                    ProfileInfo user = AppContext.getInstance().getCurrentUser();
                    String language = ((WikiQuizApplication) AppContext.application).getLanguageCode();

                    // The language code stored on the user comes from the application, not from
                    // languageKey directly.
                    user.values.put(user.keys.language, language);
                    LanguageCache.getInstance().putLong("KEY_TRANSLATIONS_VERSION", (long)0);
                    LanguageCache.getInstance().putLong("KEY_ICONS_VERSION", (Long) null);

                    // The loading indicator stays up until onResponse or onError calls
                    // hideLoading.
                    showLoading();
                    dialog.dismiss();

                    // A pending avatar path or URL is sent along with the language change. The
                    // true flag goes to UpdateUserRequest as onlyLanguageChange.
                    sendUserUpdate(user, AppUtils.encodeImage(avatarPath), avatarUrl, true);
                } else {
                    dialog.dismiss();
                }
            }
        });

        builder.show();
    }

    /**
     * Saves the edit panel. A blank username stops it with no message. Otherwise the form is
     * copied into the current user, the email is checked and an update is sent.
     */
    public void saveProfile(View v) {

        // The trim check also covers the isEmpty check. Example: "   " trims to length 0, so the
        // method returns silently and nothing is sent.
        if (editUsername.getText().toString().isEmpty() || editUsername.getText().toString().trim().length()==0) {
            return;
        }
        // Hides the keyboard and brings the scroll view to the top before any toast or loading
        // indicator appears.
        AppUtils.hideKeyboard(this);
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.smoothScrollBy(0,0);
        scrollView.scrollTo(0,0);

        // The edited values are written into the object AppContext returns before validation. A
        // failed check only shows a toast and sends nothing.
        ProfileInfo user = AppContext.getInstance().getCurrentUser();

        user.setUsername(editUsername.getText().toString());
        user.setName(editName.getText().toString());
        user.setLastName(editLastname.getText().toString());
        Boolean emailAllowed = emailNotificationsCheck.isChecked();
        // Stored as a Boolean in the user's values map under the emailNotifications key.
        user.values.put(user.keys.emailNotifications, emailAllowed);
        user.setEmail(editEmail.getText().toString());
        user.setPhone(editPhone.getText().toString());

        // Checks run in order. A non-empty malformed email ("abc") gets the invalid-email toast.
        // An empty email gets the missing-email toast only when the user's email is mandatory. An
        // empty optional email passes.
        if (!AppUtils.isEmpty(user.getEmail()) && !AppUtils.isValidEmail(user.getEmail())) {
            Toast.makeText(this, AppUtils.translate(R.string.TR_DEBE_INTRODUCIR_UN_EMAIL_CORRECTO), Toast.LENGTH_LONG).show();
        } else if (user.isEmailMandatory() && AppUtils.isEmpty(user.getEmail())) {
            Toast.makeText(this, AppUtils.translate(R.string.TR_DEBE_INTRODUCIR_SU_EMAIL), Toast.LENGTH_LONG).show();
        } else {
            showLoading();
            // False asks for a full update, so success is routed under UPDATE_USER and reloads the
            // profile.
            sendUserUpdate(user, AppUtils.encodeImage(avatarPath), avatarUrl, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        Intent intent = getIntent();
        // Long.MIN_VALUE is the sentinel for a missing extra, checked a few lines below.
        userId = intent.getLongExtra("USER_ID_PROFILE", Long.MIN_VALUE);
        changeHeader = intent.getBooleanExtra("CHANGE_HEADER", false);
        chatRoomId = intent.getLongExtra("CHAT_ROOM_ID",-1);
        AppLog.log("ProfileActivity USER_ID_PROFILE: " + userId);
        // Without a signed-in user the activity closes before any view is bound.
        if (AppContext.getInstance().getCurrentUser() == null) {
            finish();
            return;
        }
        // Own profile and other users' profiles get different title strings. The same
        // own-versus-other test picks the section titles below.
        setHeaderTitle((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? AppUtils.translate(R.string.TR_PERFIL) :
            AppUtils.translate(R.string.TR_FICHA_DE_USUARIO)));
        userSession = AppSettings.getInstance();
        // Both an AppSettings instance and a real user id are needed. Otherwise only the error
        // dialog in the else branch is shown, and the handler, photoHelper and all view fields
        // stay null.
        if(userSession != null && userId != Long.MIN_VALUE) {

            // Created on the thread running onCreate, the main thread. onResponse and onError post
            // their UI work here.
            handler = new Handler();
            // A picked image goes straight to PhotoEditorActivity. A pick failure shows a short
            // toast. savedInstanceState is passed so the helper can restore its state.
            photoHelper = new PhotoPickerHelper(this, new PhotoPicker.Callback() {
                @Override
                public void onError() {
                    Toast.makeText(ProfileActivity.this, AppUtils.translate(R.string.TR_ERROR_NO_HA_PODIDO_TOMARSE_LA_IMAGEN), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onImagePicked(String path) {
                    PhotoEditorActivity.start(ProfileActivity.this, path);
                }
            }, savedInstanceState);

            // Header
            findViewById(R.id.separator1).setBackgroundColor(Color.BLACK);
            separatorView = findViewById(R.id.separator2);
            separatorView.setBackgroundColor(Color.BLACK);
            findViewById(R.id.separator3).setBackgroundColor(Color.BLACK);
            findViewById(R.id.separator4).setBackgroundColor(Color.BLACK);


            // Profile container
            scrollView = (ScrollView) findViewById(R.id.sv_profile_activity);

            // Header avatar, shown without a border.
            avatar = (com.zenmeren.commons.widget.CircularImageView) findViewById(R.id.cimg_profile_user_avatar);
            avatar.setBorder(false);

            mainGroup = (TextView) findViewById(R.id.tv_main_group);
            mainGroup.setTypeface(FontProvider.getInstance().headerFont);
            followers = (TextView) findViewById(R.id.tv_followers);
            followers.setTypeface(FontProvider.getInstance().smallFont);
            username = (TextView) findViewById(R.id.tv_profile_username);
            username.setTypeface(FontProvider.getInstance().valueFont);
            usernameLabel = (TextView) findViewById(R.id.tv_profile_username_label);
            usernameLabel.setTypeface(FontProvider.getInstance().labelFont);
            title = (TextView) findViewById(R.id.tv_title);
            title.setTypeface(FontProvider.getInstance().titleFont);

            fullName = (TextView) findViewById(R.id.tv_profile_user_name_lastname);
            fullName.setTypeface(FontProvider.getInstance().valueFont);
            fullNameLabel = (TextView) findViewById(R.id.tv_profile_user_name_lastname_label);
            fullNameLabel.setTypeface(FontProvider.getInstance().labelFont);

            email = (TextView) findViewById(R.id.tv_profile_user_email);
            email.setTypeface(FontProvider.getInstance().valueFont);

            emailLabel = (TextView) findViewById(R.id.tv_profile_user_email_label);
            emailLabel.setTypeface(FontProvider.getInstance().labelFont);

            phone = (TextView) findViewById(R.id.tv_profile_user_phone_number);
            phone.setTypeface(FontProvider.getInstance().valueFont);
            phoneLabel = (TextView) findViewById(R.id.tv_profile_user_phone_number_label);
            phoneLabel.setTypeface(FontProvider.getInstance().labelFont);


            phoneIcon = (ImageView) findViewById(R.id.iv_phone);
             mailIcon = (ImageView) findViewById(R.id.iv_mail);
            challengeIcon = (ImageView) findViewById(R.id.iv_challenge);
            chatIcon = (ImageView) findViewById(R.id.iv_chat);

            ImageView backView = (ImageView) findViewById(R.id.iv_back);
            // The back arrow is handled by CancelClickListener, which is given this activity.
            backView.setOnClickListener(new CancelClickListener(this));
            // Edit/Follow profile buttons
            editProfileButton = (Button) findViewById(R.id.btn_profile_edit_profile);

            // Button edit profile
            editProfileButton.setText(AppUtils.translate(R.string.TR_EDITAR));
            editProfileButton.setTypeface(FontProvider.getInstance().labelFont);
            editProfileButton.setTextColor(Color.WHITE);
            editProfileButton.setBackground(AppUtils.roundedBackground(Color.BLACK, 0, 300));
            editProfileButton.setClickable(true);
            // Button follow profile
            followButton = (Button) findViewById(R.id.btn_follow);
            followButton.setTypeface(FontProvider.getInstance().labelFont);
            followButton.setClickable(true);
            // The edit button appears only when the signed-in user's id equals userId and the
            // account's editProfileEnabled value is true. Otherwise it is gone and has no
            // listener.
            if(AppContext.getInstance().getUserId() == userId && (Boolean) currentAccount.values.get(currentAccount.keys.editProfileEnabled)) {
                editProfileButton.setOnClickListener(new ShowPanelClickListener(this));

                editProfileButton.setVisibility(View.VISIBLE);
            } else {
                editProfileButton.setVisibility(View.GONE);
            }
            // The follow button is shown only on other users' profiles. Its label and colours are
            // set later by updateFollowButton.
            if (AppContext.getInstance().getUserId() != userId) {
                followButton.setOnClickListener(new FollowClickListener(this));
                followButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.GONE);
            }

            // Button verify email
            verifyEmailButton = (Button) findViewById(R.id.btn_profile_verify_email);
            verifyEmailButton.setText(AppUtils.translate(R.string.TR_VERIFICAR_EMAIL));
            verifyEmailButton.setTypeface(FontProvider.getInstance().smallFont);
            verifyEmailButton.setTextColor(Color.WHITE);
            verifyEmailButton.setBackground(AppUtils.roundedBackground(getResources().getColor(R.color.colorSEM), 5, 300));
            verifyEmailButton.setClickable(true);
            // Sends a request with id EMAIL_VALIDATION. Success relabels this button with the
            // resend text; failure shows the server message or the email-validation error.
            verifyEmailButton.setOnClickListener(v -> sendRequest(new Request("EMAIL_VALIDATION", "email_validation"), new ResponseParser(), this));

            // Summary container
            summaryContainer = findViewById(R.id.container_profile_summary);

            ViewGroup playTimeContainer = (ViewGroup) findViewById(R.id.container_profile_play_time);
            TextView timeTitleTV = (TextView) findViewById(R.id.tv_profile_play_time_title);
            timeTitleTV.setTypeface(FontProvider.getInstance().labelFont);
            // Each summary title uses the "my" string on your own profile and the plain string on
            // others.
            timeTitleTV.setText(AppUtils.translate((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? R.string.TR_MI_TIEMPO :
                R.string.TR_TIEMPO)));
            playTime = (TextView) findViewById(R.id.tv_profile_play_time);
            playTime.setTypeface(FontProvider.getInstance().valueFont);

            ViewGroup gamesContainer = (ViewGroup) findViewById(R.id.container_profile_games);
            TextView gamesTitleTV = (TextView) findViewById(R.id.tv_profile_games_title);
            gamesTitleTV.setTypeface(FontProvider.getInstance().labelFont);
            gamesTitleTV.setText(AppUtils.translate((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? R.string.TR_MIS_PARTIDAS :
                R.string.TR_PARTIDAS)));
            games = (TextView) findViewById(R.id.tv_profile_games);
            games.setTypeface(FontProvider.getInstance().valueFont);

            ViewGroup pointsContainer = (ViewGroup) findViewById(R.id.container_profile_points);
            TextView pointsTitleTV = (TextView) findViewById(R.id.tv_profile_points_title);
            pointsTitleTV.setTypeface(FontProvider.getInstance().labelFont);
            pointsTitleTV.setText(AppUtils.translate((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? R.string.TR_MIS_PUNTOS :
                R.string.TR_PUNTOS)));
            points = (TextView) findViewById(R.id.tv_profile_points);
            points.setTypeface(FontProvider.getInstance().valueFont);

            // Level container
            levelContainer = (ViewGroup) findViewById(R.id.container_profile_level);
            TextView levelTitle = (TextView) findViewById(R.id.tv_profile_level_title);
            levelTitle.setTypeface(FontProvider.getInstance().labelFont);
            levelTitle.setText(AppUtils.translate((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? R.string.TR_MI_NIVEL :
                R.string.TR_NIVEL)));
            // Circular progress for the level; ProfileUpdater, posted on a PROFILE response, is
            // given this activity.
            levelProgress = (CircularProgressBar) findViewById(R.id.cpimg_profile_level);

            levelAvatar = (CircularImageView) findViewById(R.id.iv_profile_level);

            levelName = (TextView) findViewById(R.id.tv_profile_level_name);
            levelName.setTypeface(FontProvider.getInstance().valueFont);
            currentLevel = (TextView) findViewById(R.id.tv_profile_current_level);
            currentLevel.setTypeface(FontProvider.getInstance().smallFont);
            currentLevel.setTextColor(Color.BLACK);

            challengesContainer = (ViewGroup) findViewById(R.id.container_profile_challenges);
            TextView challengesTitle = (TextView) findViewById(R.id.tv_profile_challenges_title);
            challengesTitle.setTypeface(FontProvider.getInstance().labelFont);
            challengesTitle.setText(AppUtils.translate((AppContext.getInstance().getCurrentUser().getId().equals(userId) ? R.string.TR_MIS_RETOS :
                R.string.TR_RETOS)));
            // Win, tie and loss counts each sit on a rounded background of the ok, tie and error
            // colours.
            challengesProgress = (CircularProgressBar) findViewById(R.id.circular_progress_profile_challenges);
            challengesLose = (TextView) findViewById(R.id.tv_profile_challenges_lose);
            challengesLose.setTypeface(FontProvider.getInstance().smallFont);
            challengesLose.setTextColor(Color.WHITE);
            challengesLose.setBackground(AppUtils.roundedBackground(getResources().getColor(R.color.colorError), 0, 300));
            TextView challengesLoseTitle = (TextView) findViewById(R.id.tv_profile_challenges_lose_title);
            challengesLoseTitle.setTypeface(FontProvider.getInstance().smallFont);
            challengesLoseTitle.setText(AppUtils.translate(R.string.TR_DERROTA));
            challengesTie = (TextView) findViewById(R.id.tv_profile_challenges_tie);
            challengesTie.setTypeface(FontProvider.getInstance().smallFont);
            challengesTie.setTextColor(Color.WHITE);
            challengesTie.setBackground(AppUtils.roundedBackground(getResources().getColor(R.color.colorTie), 0, 300));
            TextView challengesTieTitle = (TextView) findViewById(R.id.tv_profile_challenges_tie_title);
            challengesTieTitle.setTypeface(FontProvider.getInstance().smallFont);
            challengesTieTitle.setText(AppUtils.translate(R.string.TR_EMPATE_CLEAR));
            challengesWin = (TextView) findViewById(R.id.tv_profile_challenges_win);
            challengesWin.setTypeface(FontProvider.getInstance().smallFont);
            challengesWin.setTextColor(Color.WHITE);
            challengesWin.setBackground(AppUtils.roundedBackground(getResources().getColor(R.color.colorOk), 0, 300));
            TextView challengesWinTitle = (TextView) findViewById(R.id.tv_profile_challenges_win_title);
            challengesWinTitle.setTypeface(FontProvider.getInstance().smallFont);
            challengesWinTitle.setText(AppUtils.translate(R.string.TR_VICTORIA));

            // Knowledge
            knowledgeContainer = (ViewGroup) findViewById(R.id.container_profile_knowledge);
            knowledgeElementsContainer = (ViewGroup) findViewById(R.id.container_profile_knowledge_elements);

            knowledgeWebView = (WebView) findViewById(R.id.webview_profile_knowledge);
            // ProfileWebViewClient gets this activity and handles the knowledge page's navigation
            // events.
            knowledgeWebView.setWebViewClient(new ProfileWebViewClient(this));

                // Three outcomes. If the category count is at most num_max_categories and
                // knowledge is enabled, the web view is used. If it is above the limit and
                // knowledge is enabled, the native list is used. If knowledge is disabled, the
                // whole section is hidden. Example: a limit of 10 with 12 categories gives the
                // native list.
                if(AccountManager.getSession().getCategoryCount() <= getResources().getInteger(R.integer.num_max_categories)&& AccountManager.getSession()!=null && AccountManager.getSession().isKnowledgeEnabled()) {
                    knowledgeElementsContainer.setVisibility(View.GONE);
                    knowledgeWebView.setVisibility(View.VISIBLE);

                    // Clearing cache and history together with LOAD_NO_CACHE makes each page load
                    // come from the network. Overview mode with a wide viewport scales the page to
                    // the view width.
                    knowledgeWebView.clearCache(true);
                    knowledgeWebView.clearHistory();
                    knowledgeWebView.getSettings().setJavaScriptEnabled(true);
                    knowledgeWebView.getSettings().setLoadWithOverviewMode(true);
                    knowledgeWebView.getSettings().setUseWideViewPort(true);
                    knowledgeWebView.setScrollbarFadingEnabled(true);
                    knowledgeWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // post runs WebViewSizer later on the UI thread, after onCreate has returned
                    // and the layout has been set up.
                    knowledgeWebView.post(new WebViewSizer(this));

                } else if(AccountManager.getSession()!=null &&AccountManager.getSession().isKnowledgeEnabled()){
                    knowledgeElementsContainer.setVisibility(View.VISIBLE);
                    knowledgeWebView.setVisibility(View.GONE);

                } else {
                    knowledgeWebView.setVisibility(View.GONE);
                    knowledgeContainer.setVisibility(View.GONE);
                }

            // Rankings
            rankingsContainer = findViewById(R.id.container_profile_rankings);
            // The list order matches the five rank rows, so index 0 is item_profile_rank_1.
            rankingItems = new ArrayList<>();
            rankingItems.add(new RankItemHolder(findViewById(R.id.item_profile_rank_1)));
            rankingItems.add(new RankItemHolder(findViewById(R.id.item_profile_rank_2)));
            rankingItems.add(new RankItemHolder(findViewById(R.id.item_profile_rank_3)));
            rankingItems.add(new RankItemHolder(findViewById(R.id.item_profile_rank_4)));
            rankingItems.add(new RankItemHolder(findViewById(R.id.item_profile_rank_5)));

            // Groups
            groupsContainer = (ViewGroup) findViewById(R.id.container_profile_groups);

            // Edit profile
            editContainer = (ViewGroup) findViewById(R.id.container_profile_edit);
            // The edit panel starts hidden; closeEditProfile and the UPDATE_USER success path hide
            // it again.
            editContainer.setVisibility(View.GONE);

            editAvatar = (com.zenmeren.commons.widget.CircularImageView) findViewById(R.id.cimg_edit_profile_user_avatar);
            editAvatar.setBorder(false);

            // Fill edit profile
            int pipesColor = getResources().getColor(R.color.bgGrayEditText);

            editUsername = (EditText) findViewById(R.id.edittext_edit_profile_username);
            editUsername.setTypeface(FontProvider.getInstance().inputFont);
            AppUtils.tintEditText(editUsername, Color.BLACK, pipesColor);
            editUsername.setHint(AppUtils.translate(R.string.TR_ALIAS));
            editName = (EditText) findViewById(R.id.edittext_edit_profile_name);
            editName.setTypeface(FontProvider.getInstance().inputFont);
            AppUtils.tintEditText(editName, Color.BLACK, pipesColor);
            editName.setHint(AppUtils.translate(R.string.TR_NOMBRE));
            editLastname = (EditText) findViewById(R.id.edittext_edit_profile_lastname);
            editLastname.setTypeface(FontProvider.getInstance().inputFont);
            AppUtils.tintEditText(editLastname, Color.BLACK, pipesColor);
            editLastname.setHint(AppUtils.translate(R.string.TR_APELLIDOS));
            editEmail = (EditText) findViewById(R.id.edittext_edit_profile_email);
            editEmail.setTypeface(FontProvider.getInstance().inputFont);
            AppUtils.tintEditText(editEmail, Color.BLACK, pipesColor);
            editEmail.setHint(AppUtils.translate(R.string.TR_EMAIL));
            editPhone = (EditText) findViewById(R.id.edittext_edit_profile_phone);
            editPhone.setTypeface(FontProvider.getInstance().inputFont);
            AppUtils.tintEditText(editPhone, Color.BLACK, pipesColor);
            editPhone.setHint(AppUtils.translate(R.string.TR_TELEFONO));

            languageContainer = (ViewGroup) findViewById(R.id.container_edit_profile_select_language);
            AppUtils.tint(languageContainer.getBackground(), pipesColor);
            // Tapping the language row goes to ProfileClickListener; callShowLanguageDialog is the
            // static entry to the dialog.
            languageContainer.setOnClickListener(new ProfileClickListener(this));

            languageText = (TextView) findViewById(R.id.tv_edit_profile_select_language);
            languageText.setTypeface(FontProvider.getInstance().inputFont);
            // Starts with the language LanguageOptions currently marks as selected.
            languageText.setText(LanguageOptions.instance.getSelected().getDisplayName());

            ImageView languageIcon = (ImageView) findViewById(R.id.img_edit_profile_select_language);
            languageIcon.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));

            emailNotificationsCheck  = (AppCompatCheckBox) findViewById(R.id.check_edit_profile_email_notifications);
            emailNotificationsCheck.setTypeface(FontProvider.getInstance().inputFont);
            emailNotificationsCheck.setText(AppUtils.translate(R.string.TR_NOTIFICATION_SEND_EMAIL));

            // ColorStateList uses the first matching state set. The negative attribute matches
            // unchecked boxes, so they are gray and checked boxes are black.
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked}, // unchecked
                    new int[] { android.R.attr.state_checked},  // checked
            };

            int[] colors = new int[] {
                    getResources().getColor(R.color.colorGray),
                    Color.BLACK
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);
            emailNotificationsCheck.setSupportButtonTintList(myColorStateList);

            editCancelIcon = (ImageView) findViewById(R.id.btn_profile_edit_cancel);
            // The cancel icon goes to ScrollToTopListener, which is given this activity.
            editCancelIcon.setOnClickListener(new ScrollToTopListener(this));

            saveButton = (Button) findViewById(R.id.btn_profile_edit_save);
            saveButton.setBackground(AppUtils.roundedBackground(Color.BLACK, 0, 300));
            saveButton.setText(AppUtils.translate(R.string.TR_GUARDAR));
            saveButton.setTextColor(Color.WHITE);

            changePasswordButton = (Button) findViewById(R.id.tv_edit_profile_change_password_title);
            changePasswordButton.setTypeface(FontProvider.getInstance().labelFont);
            changePasswordButton.setText(AppUtils.translate(R.string.TR_CAMBIAR_CONTRASENYA));
            changePasswordButton.setTextColor(Color.WHITE);
            changePasswordButton.setBackground(AppUtils.roundedBackground(Color.BLACK, 0, 300));


            // The change-password button is hidden when the session says so; the button is still
            // wired by enableEditFields.
            if(AccountManager.getSession().isPasswordChangeHidden() == true) {
                changePasswordButton.setVisibility(View.GONE);
            }

            passwordSuccessText = (TextView) findViewById(R.id.tv_edit_profile_change_password_new_password_success);
            passwordSuccessText.setTypeface(FontProvider.getInstance().infoFont);
            passwordSuccessText.setText(AppUtils.translate(R.string.TR_CONTRASENA_CAMBIADA));
            // Stays hidden until a CHANGE_PASSWORD response succeeds.
            passwordSuccessText.setVisibility(View.GONE);

            // One ButtonEnableWatcher instance watches name, phone, username and last name. The
            // email field is not watched.
            TextWatcher enableSaveButtonListener = new ButtonEnableWatcher(this);
            editName.addTextChangedListener(enableSaveButtonListener);
            editPhone.addTextChangedListener(enableSaveButtonListener);
            editUsername.addTextChangedListener(enableSaveButtonListener);
            editLastname.addTextChangedListener(enableSaveButtonListener);

            // Enable edit text fields
            enableEditFields();

            ImageView vChatImage = (ImageView)findViewById(R.id.img_header_chat_ico_comment);
            ImageView profileImage = (ImageView)findViewById(R.id.img_header_chat_ico_profile);

            // The chat header is used only when the intent asked for it and the session has
            // permission 19. Otherwise the two chat icons are hidden and no receiver is
            // registered.
            if(changeHeader && AccountManager.getSession().hasPermission(19)) {

                vChatImage.setColorFilter(new PorterDuffColorFilter(userSession.getIconColor(), PorterDuff.Mode.SRC_IN));
                profileImage.setColorFilter(new PorterDuffColorFilter(userSession.getIconColor(), PorterDuff.Mode.SRC_IN));
                profileImage.setImageDrawable(getResources().getDrawable(R.drawable.ico_chat_profile_on));

                // The chat icon closes this screen with result code 4752 and a fade transition.
                vChatImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(4752);
                        ProfileActivity.this.finish();
                        ProfileActivity.this.overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    }
                });

                // The chat header gets the session header colour and replaces the profile info
                // bar; the action bar, if present, is hidden too.
                View vChatHeader = (View) findViewById(R.id.header_activity_chat);
                View userProfileInfo = (View) findViewById(R.id.container_profile_info_bar);
                vChatHeader.setBackgroundColor(userSession.getHeaderColor());
                vChatHeader.setVisibility(View.VISIBLE);
                userProfileInfo.setVisibility(View.GONE);

                if(getActionBarView()!=null)
                    getActionBarView().setVisibility(View.GONE);


                ImageView vBackImage = (ImageView)findViewById(R.id.iv_header_chat_arrow_back);
                vBackImage.setColorFilter(new PorterDuffColorFilter(userSession.getIconColor(), PorterDuff.Mode.SRC_IN));
                // The badge starts hidden; messageReceiver shows it when a message arrives for
                // this room.
                notificationIcon = findViewById(R.id.img_header_chat_ico_comment_notification);
                notificationIcon.setVisibility(View.GONE);

                // The back arrow broadcasts the friend refresh before finishing.
                vBackImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFriendRefresh();
                        ProfileActivity.this.finish();

                    }
                });

                IntentFilter filter = new IntentFilter();
                filter.addAction("chat_message_receive_intent_action");
                // Registered with LocalBroadcastManager, so only in-process broadcasts arrive.
                // onDestroy unregisters it when changeHeader is true.
                LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,filter);
            } else {
                vChatImage.setVisibility(View.GONE);
                profileImage.setVisibility(View.GONE);
            }

            // Runs last, so every view the PROFILE response touches already exists.
            loadProfile(userId);

        }else {
            // Reached when there is no AppSettings instance or no user id in the intent.
            showErrorDialog(ProfileActivity.this, AppUtils.translate(R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_INESPERADO_DISCULPE_LAS_MOLESTIAS));
        }
    }

    /**
     * Builds an UpdateUserRequest, attaches the user and an optional image, and sends it with this
     * activity as listener. Callers pass AppUtils.encodeImage(avatarPath) as the second argument,
     * so the image param carries that encoded value, not a file path.
     */
    public final void sendUserUpdate(ProfileInfo user, String avatarPath, String avatarUrl, boolean onlyLanguageChange) {
        UpdateUserRequest updateRequest = new UpdateUserRequest(onlyLanguageChange);

        // An empty URL leaves the user's stored avatarUrl value as it was.
        if (!AppUtils.isEmpty(avatarUrl)) {
            user.values.put(user.keys.avatarUrl, avatarUrl);
        }

        // Set user account parameters
        updateRequest.setUser(user);
        if (!AppUtils.isEmpty(avatarPath) && !AppUtils.isEmpty(avatarPath)) {
            // With no new image the request carries no image param.
            updateRequest.addParam("image", avatarPath);
        }
        // The reply is handled in onResponse under UPDATE_USER or UPDATE_USER_LANGUAGE.
        sendRequest(updateRequest, new UpdateUserParser(), ProfileActivity.this);
    }

    @Override
    public void onResponse(final String id, final ProfileRequest profileRequest) {
        try {
            super.onResponse(id, profileRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In the maintenance and version-error branches the loading indicator is not hidden here;
        // the screens from AppUtils take over.
        if(profileRequest != null && profileRequest.maintenance){


            handler.post(new Runnable() {
                @Override
                public void run() {

                    AppLog.log("[ProfileActivity] appInMaintenance");
                    AppUtils.showMaintenance(ProfileActivity.this);
                }
            });
        }else if(profileRequest != null && profileRequest.versionError) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLog.log("[ProfileActivity] received version_error: ", Boolean.toString(profileRequest.versionError));
                    AppUtils.showVersionError(ProfileActivity.this);
                }
            });
        } else {
            // All normal outcomes run inside one posted Runnable, so view changes happen on the
            // handler's thread whatever thread delivered the response.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    hideLoading();

                    // A null response, or a success value that is false or null, counts as
                    // failure; Boolean.TRUE.equals(null) is false.
                    if (profileRequest == null || !Boolean.TRUE.equals(profileRequest.success)) {
                        int msgKey = R.string.TR_ERROR_INESPERADO_RECUPERANDO_INFORMACION_DE_USUARIO;
                        // Example for UPDATE_USER: errorMessage EMAIL_ALREADY_ON_USE shows the
                        // translated email-in-use alert; an unknown message such as "BAD" is shown
                        // raw; no message shows the generic update error. Ids with no case here,
                        // such as PROFILE, FOLLOW and UPDATE_USER_LANGUAGE, fall through to the
                        // dialog below with the default key.
                        switch (id) {
                            case "UPDATE_USER":
                                msgKey = R.string.TR_ERROR_ACTUALIZANDO_DATOS_DE_USUARIO;
                                if (profileRequest != null && !AppUtils.isEmpty(profileRequest.errorMessage)) {
                                    // The analytics event is logged only when the server sent an
                                    // error message.
                                    Analytics.getInstance().logEvent("PROFILE", "UPDATE_PROFILE", profileRequest.errorMessage);
                                    switch(profileRequest.errorMessage) {
                                        case "EMAIL_ALREADY_ON_USE":
                                            msgKey = R.string.TR_EMAIL_ALREADY_ON_USE;
                                            break;
                                        case "USERNAME_ALREADY_ON_USE":
                                            msgKey = R.string.TR_USERNAME_ALREADY_ON_USE;
                                            break;
                                        default:
                                            showAlert(ProfileActivity.this, profileRequest.errorMessage);
                                            return;
                                    }
                                }
                                showAlert(ProfileActivity.this, AppUtils.translate(msgKey));
                                return;

                            case "CHANGE_PASSWORD":
                                msgKey = R.string.TR_SE_HA_PRODUCIDO_UN_ERROR_INESPERADO_DISCULPE_LAS_MOLESTIAS;
                                showAlert(ProfileActivity.this, AppUtils.translate(msgKey));
                                return;

                            // A failed chart token is dropped silently; the chart area is left as
                            // it is.
                            case "CHART_TOKEN":
                                return;
                            // This case breaks instead of returning, so it reaches the shared
                            // dialog code below, where a server message takes priority over this
                            // key.
                            case "EMAIL_VALIDATION":
                                msgKey = R.string.TR_ERROR_ENVIANDO_EMAIL_DE_VALIDACION;
                                break;
                            // A failed category load hides the whole knowledge section.
                            case "CATEGORY_ITEM":
                                knowledgeContainer.setVisibility(View.GONE);
                                return;
                        }
                        // A server message, when present, is shown in place of the translated
                        // fallback.
                        if(profileRequest != null && !AppUtils.isEmpty(profileRequest.errorMessage)) {
                            showErrorDialog(ProfileActivity.this, profileRequest.errorMessage);
                        } else {
                            showErrorDialog(ProfileActivity.this, AppUtils.translate(msgKey));
                        }

                        return;
                    }

                    // On success, ids with no case here are ignored.
                    switch (id) {
                        case "CHART_TOKEN":

                            // Posting again runs ChartLoader after the current Runnable has
                            // finished.
                            handler.post(new ChartLoader(ProfileActivity.this, profileRequest));
                            break;
                        case "PROFILE":
                            // The PROFILE response must be a ProfileResponse; any other type would
                            // throw ClassCastException here.
                            final ProfileResponse response = (ProfileResponse) profileRequest;
                            handler.post(new ProfileUpdater(ProfileActivity.this, response));
                            break;

                        case "UPDATE_USER":
                        case "UPDATE_USER_LANGUAGE":
                            // The indicator goes back up. For UPDATE_USER, loadProfile below calls
                            // showLoading too, and the PROFILE reply hides it.
                            showLoading();
                            // The user returned by the server is saved and applied, not the
                            // locally edited object, and the same is done for its details.
                            ProfileInfo modifiedUser = ((UpdateUserResponse) profileRequest).user;
                            modifiedUser.save();
                            modifiedUser.apply();
                            modifiedUser.getDetails().save();
                            modifiedUser.getDetails().apply();

                            Analytics.getInstance().logEvent("PROFILE", "UPDATE_PROFILE", "SUCCESS");

                            LanguageCache prefs = LanguageCache.getInstance();
                            // Removes the PROFILE_BASE entry and stores the map back. If
                            // getEncryptedValues returned null, null is stored back.
                            HashMap<String, String> encryptedValues = prefs.getEncryptedValues();
                            if (encryptedValues != null) {
                                encryptedValues.remove(
                                        "PROFILE_BASE");
                            }
                            prefs.setEncryptedValues(encryptedValues);
                            // Closes the edit panel the same way closeEditProfile does.
                            scrollView.setVisibility(View.VISIBLE);
                            editContainer.setVisibility(View.GONE);
                            // Only a full update reloads the profile. A language-only update hands
                            // off to CacheResetTask instead.
                            if (id.equals("UPDATE_USER")) {
                                loadProfile(userId);
                            } else {
                                handler.post(new CacheResetTask(ProfileActivity.this));
                            }

                            break;

                        // On success the confirmation text is shown and the edit fields and
                        // password button are set up again.
                        case "CHANGE_PASSWORD":
                            modifiedUser = ((UpdateUserResponse) profileRequest).user;
                            passwordSuccessText.setVisibility(View.VISIBLE);
                            enableEditFields();
                            break;

                        case "EMAIL_VALIDATION":
                            verifyEmailButton.setText(AppUtils.translate(R.string.TR_REENVIAR));
                            break;

                        case "FOLLOW":
                            // The follow state is toggled locally, not read from the reply.
                            // Example: not following with 10 followers becomes following with 11;
                            // a second FOLLOW goes back to 10.
                            profileUser.setFollowing(!profileUser.getFollowing());
                            profileUser.setFollowersCount(profileUser.getFollowersCount() + (profileUser.getFollowing() ? 1 : -1));
                            // The translated pattern gets the new follower count as its format
                            // argument.
                            followers.setText(String.format(AppUtils.translate(R.string.TR_X_LE_SIGUEN), profileUser.getFollowersCount()));
                            updateFollowButton();
                            break;

                        case "CATEGORY_ITEM":
                            CategoryItemsResponse categoriesResponse = (CategoryItemsResponse) profileRequest;
                            // An empty list hides the section. Otherwise the old rows are removed
                            // first, so a repeated response does not duplicate them.
                            if (categoriesResponse.items.size() > 0) {
                                List<KnowledgeCategory> items = categoriesResponse.items;
                                KnowledgeItemBinder.KnowledgeItemView categoryView;
                                knowledgeElementsContainer.removeAllViews();
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < items.size(); i++) {
                                    KnowledgeCategory item = items.get(i);
                                    // Inflating with a null parent drops the root layout params
                                    // from the XML, so addView gives each row the container's
                                    // default params.
                                    View categoryLayout = inflater.inflate(R.layout.item_knowledge_category, null);
                                    categoryView = new KnowledgeItemBinder.KnowledgeItemView(categoryLayout);
                                    categoryView.bind(item);
                                    knowledgeElementsContainer.addView(categoryLayout);
                                }
                            } else {
                                knowledgeContainer.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * These static wrappers let other classes that hold the activity call hideLoading,
     * sendFriendRefresh and showLanguageDialog.
     */
    public static void callHideLoading(ProfileActivity activity) {
        activity.hideLoading();
    }

    public static void callSendFriendRefresh(ProfileActivity activity) {
        activity.sendFriendRefresh();
    }

    public static void callShowLanguageDialog(ProfileActivity activity) {
        activity.showLanguageDialog();
    }

    /**
     * Sets each edit control enabled and fully opaque, and wires the change-password button to
     * open a new ChangePasswordDialog. Runs from onCreate and after a successful CHANGE_PASSWORD.
     * The email field is not touched here.
     */
    public final void enableEditFields() {
        // Each call replaces the listener, so repeated calls do not stack handlers.
        changePasswordButton.setOnClickListener((view) -> {
            ChangePasswordDialog changePasswordDialog = new ChangePasswordDialog(ProfileActivity.this);
            changePasswordDialog.show();
        });
        editAvatar.setEnabled(true);
        editAvatar.setAlpha(1.f);
        editUsername.setEnabled(true);
        editUsername.setAlpha(1.f);
        editName.setEnabled(true);
        editName.setAlpha(1.f);
        editPhone.setEnabled(true);
        editPhone.setAlpha(1.f);
        editLastname.setEnabled(true);
        editLastname.setAlpha(1.f);
        emailNotificationsCheck.setEnabled(true);
        emailNotificationsCheck.setAlpha(1.f);
        editCancelIcon.setClickable(true);
        editCancelIcon.setAlpha(1.f);
        saveButton.setClickable(true);
        saveButton.setAlpha(1.f);
        languageContainer.setClickable(true);
        languageContainer.setAlpha(1.f);
    }

    /**
     * Following shows the "following" label in white on a filled black pill. Not following shows
     * the "follow" label in black on a white pill with a black border. profileUser must be set.
     */
    public final void updateFollowButton() {

        followButton.setText(AppUtils.translate(profileUser.getFollowing() ? R.string.TR_SIGUIENDO : R.string.TR_SEGUIR));
        followButton.setTextColor(profileUser.getFollowing() ? Color.WHITE : Color.BLACK);
        followButton.setBackground(profileUser.getFollowing() ? AppUtils.roundedBackground(Color.BLACK, 0, 300) : AppUtils.borderedBackground(Color.WHITE, Color.BLACK, 3, 300));
    }

    /**
     * Network or parse errors land here. Like onResponse, it hides the loading indicator on the
     * handler thread. A null or empty message falls back to the generic user-info error.
     */
    @Override
    public void onError(final ErrorInfo message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                if (message == null || AppUtils.isEmpty(message.message)) {
                    showErrorDialog(ProfileActivity.this, AppUtils.translate(R.string.TR_ERROR_INESPERADO_RECUPERANDO_INFORMACION_DE_USUARIO));
                } else {
                    showErrorDialog(ProfileActivity.this, message.message);
                }
            }
        });
    }

    /**
     * Shows the loading indicator and asks for the profile of the given id with the current
     * session token; the reply is routed under PROFILE, which posts ProfileUpdater.
     */
    public final void loadProfile(long userId) {
        showLoading();
        sendRequest(new ProfileFetchRequest(AppContext.getInstance().getToken(), userId), new ProfileFetchParser(), this);
    }

    /**
     * Supplies the layout resource for this activity's base class.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    /**
     * photoHelper sees every result first. Then request code 1111 handles an avatar from the
     * editor or a chooser, and request code 7 handles an edited image path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        photoHelper.handleActivityResult(requestCode, resultCode, data);


        switch (requestCode) {
            case 1111:
                // A cancelled 1111 result changes nothing.
                if (resultCode != RESULT_OK) {
                    return;
                }
                // When both extras exist the file path wins. If the file is missing, the method
                // returns before the preview is changed, but avatarPath keeps the new value.
                if (data != null && data.hasExtra("RESULT_AVATAR_PATH_FILE")) {
                    avatarPath = data.getStringExtra("RESULT_AVATAR_PATH_FILE");
                    avatarUrl = null;
                    System.out.println("PHOTO_TAKEN: " + avatarPath);
                    File photoFile = new File(avatarPath);
                    if (!photoFile.exists()) {
                        return;
                    }
                    Bitmap tmpImage = AppUtils.decodeBitmap(avatarPath);

                    editAvatar.setImageBitmap(tmpImage);
                } else if (data != null && data.hasExtra("RESULT_AVATAR_URL")) {
                    // A chosen URL clears avatarPath, so the next update sends the URL and no
                    // image.
                    avatarUrl = data.getStringExtra("RESULT_AVATAR_URL");
                    avatarPath = null;
                    System.out.println("AVATAR_SELECTED: " + avatarUrl);

                    ImageLoader.getInstance().loadImage(avatarUrl, editAvatar, null, null);
                }
                break;
            case 7:
                // Code 7 reads the path extra whatever the resultCode is, and it leaves avatarUrl
                // as it was.
                if (data != null && data.hasExtra("path")) {
                    avatarPath = data.getStringExtra("path");
                    editAvatar.setImageBitmap(BitmapFactory.decodeFile(avatarPath));

                }
                break;

        }

    }

    /**
     * Runs on every destroy, including recreation, so the friend refresh broadcast goes out each
     * time. The receiver is unregistered only when changeHeader is true.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        sendFriendRefresh();
        if(changeHeader) {

            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For request code 601, a grant dials the number shown in the phone field. An empty
        // grantResults, as when the prompt is dismissed, does nothing. Every other code goes to
        // photoHelper.
        if(requestCode==601) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PhoneUtils.call(this, phone.getText().toString());
            }
        } else
            photoHelper.handlePermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        // scrollView is null when onCreate exited early, hence the check.
        super.onResume();

        if(scrollView!=null) {
            scrollView.setFocusableInTouchMode(true);
            // FOCUS_BEFORE_DESCENDANTS offers focus to the scroll view itself before any EditText
            // inside it.
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        }
    }

}
