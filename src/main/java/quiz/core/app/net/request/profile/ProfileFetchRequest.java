package quiz.core.app.net.request.profile;

import shared.platform.app.network.core.Request;

/**
 * Asks for a user's profile as the session's user sees it.
 */
public class ProfileFetchRequest extends Request {

    public ProfileFetchRequest(String token, long userId) {
        super("PROFILE", "profile");
        addParam("token", token);
        addParam("userId", userId);
    }
}
