/*
 * Builds the update_user call. The tag tells a language-only save from a full save, and the same
 * flag is also sent as the onlyLanguage parameter.
 */
package app.api.calls.user;

import app.model.ProfileInfo;
import shared.platform.app.network.core.Request;

/**
 * Saves the user's profile on the server, or only its language (tag UPDATE_USER_LANGUAGE).
 */
public class UpdateUserRequest extends Request {

    public UpdateUserRequest(boolean onlyLanguage) {
        super(onlyLanguage ? "UPDATE_USER_LANGUAGE" : "UPDATE_USER", "update_user");
        addParam("onlyLanguage", onlyLanguage);
    }

    public void setUser(ProfileInfo user) {
        // The profile is added in its toJson() form; without this call the request carries no user
        // parameter.
        addParam("user", user.toJson());
    }
}
