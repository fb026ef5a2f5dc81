/*
 * Models a user profile whose fields are declared in Keys and stored by the base Model in the
 * profile table. The nested level and details records are built as ProfileLevel and
 * ProfileDetails. Setters write straight into the values map and do nothing else. Parcelling goes
 * through JSON: writeToParcel writes toJson() as one string and CREATOR reads it back with
 * fromJson, so anything toJson leaves out is lost across a Parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.AppUtils;
import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * A user's profile: identity, contact data, play statistics, level and challenges. The logged user's
 * profile is the current one of its table.
 */
public class ProfileInfo extends Model implements Parcelable {

    public static class Keys extends Model.Keys {
        public final FieldKey username = key("username", String.class);
        public final FieldKey name = key("name", String.class);
        public final FieldKey lastName = key("lastName", String.class);
        public final FieldKey email = key("email", String.class);
        public final FieldKey phone = key("phone", String.class);
        public final FieldKey login = key("login", String.class);
        public final FieldKey password = key("password", String.class);
        public final FieldKey token = key("token", String.class);
        public final FieldKey avatarUrl = key("avatarUrl", String.class);
        public final FieldKey followersCount = key("followersCount", Integer.class);
        public final FieldKey following = key("following", Boolean.class);
        public final FieldKey score = key("score", Double.class);
        public final FieldKey games = key("games", Integer.class);
        public final FieldKey totalTime = key("totalTime", Long.class);
        public final FieldKey reviewLqi = key("reviewLqi", Boolean.class);
        public final FieldKey emailNotifications = key("emailNotifications", Boolean.class);
        public final FieldKey emailMandatory = key("emailMandatory", Boolean.class);
        public final FieldKey language = key("language", String.class);
        public final FieldKey birthday = key("birthday", Long.class);
        public final FieldKey challengesWon = key("challengesWon", Integer.class);
        public final FieldKey challengesTied = key("challengesTied", Integer.class);
        public final FieldKey challengesLost = key("challengesLost", Integer.class);
        /**
         * Record keys: getLevel and getDetails return these nested objects by cast, and give null
         * when the record is absent.
         */
        public final FieldKey level = record("level", ProfileLevel::new);
        public final FieldKey details = record("details", ProfileDetails::new);
    }

    public static final Keys KEYS = new Keys();
    public static final Table<ProfileInfo> TABLE = new Table<>("profile", ProfileInfo::new);

    /**
     * Reverses writeToParcel by reading the single JSON string into a fresh ProfileInfo. A
     * JSONException is wrapped in IllegalStateException because createFromParcel cannot throw
     * checked exceptions.
     */
    public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>() {
        @Override
        public ProfileInfo createFromParcel(Parcel source) {
            try {
                return (ProfileInfo) new ProfileInfo().fromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ProfileInfo[] newArray(int size) {
            return new ProfileInfo[size];
        }
    };

    public final Keys keys = KEYS;

    public ProfileInfo() {
        super(KEYS, TABLE);
    }

    public String getUsername() {
        return getString(keys.username);
    }

    public void setUsername(String username) {
        values.put(keys.username, username);
    }

    public String getName() {
        return getString(keys.name);
    }

    public void setName(String name) {
        values.put(keys.name, name);
    }

    public String getLastName() {
        return getString(keys.lastName);
    }

    public void setLastName(String lastName) {
        values.put(keys.lastName, lastName);
    }

    public String getFullName() {
        // Joins name and last name with a space and trims the result, so the stray space goes when
        // one part is empty: "Ana" and "" give "Ana".
        return (AppUtils.nonNull(getName()) + " " + AppUtils.nonNull(getLastName())).trim();
    }

    public String getEmail() {
        return getString(keys.email);
    }

    public void setEmail(String email) {
        values.put(keys.email, email);
    }

    public String getPhone() {
        return getString(keys.phone);
    }

    public void setPhone(String phone) {
        values.put(keys.phone, phone);
    }

    public String getLogin() {
        return getString(keys.login);
    }

    public void setLogin(String login) {
        values.put(keys.login, login);
    }

    public void setPassword(String password) {
        values.put(keys.password, password);
    }

    public String getToken() {
        return getString(keys.token);
    }

    public String getAvatarUrl() {
        return getString(keys.avatarUrl);
    }

    public int getFollowersCount() {
        return getInt(keys.followersCount);
    }

    public void setFollowersCount(int followersCount) {
        values.put(keys.followersCount, followersCount);
    }

    public boolean getFollowing() {
        return isSet(keys.following);
    }

    public void setFollowing(boolean following) {
        values.put(keys.following, following);
    }

    public double getScore() {
        // Read by a raw cast instead of a helper, so an absent score reads as 0.0 rather than
        // null.
        Double score = (Double) values.get(keys.score);
        return score == null ? 0 : score;
    }

    public ProfileLevel getLevel() {
        return (ProfileLevel) values.get(keys.level);
    }

    public int getChallengesWon() {
        return getInt(keys.challengesWon);
    }

    public int getChallengesTied() {
        return getInt(keys.challengesTied);
    }

    public int getChallengesLost() {
        return getInt(keys.challengesLost);
    }

    public boolean isEmailNotificationsEnabled() {
        return isSet(keys.emailNotifications);
    }

    public boolean isEmailMandatory() {
        return isSet(keys.emailMandatory);
    }

    public ProfileDetails getDetails() {
        return (ProfileDetails) values.get(keys.details);
    }

    /**
     * What sharing a profile hands on: its email address.
     */
    public String getShareContent() {
        return getEmail();
    }

    @Override
    public int describeContents() {
        // The parcel holds only a string and no file descriptors, so there are no special contents
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole profile travels as one string, and CREATOR reads back exactly that one string,
        // so the two must stay in step.
        dest.writeString(toJson().toString());
    }
}
