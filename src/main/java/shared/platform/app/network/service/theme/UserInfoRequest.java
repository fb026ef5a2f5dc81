/*
 * Builds a "user_info" POST tagged GET_THEME with the language.
 */
package shared.platform.app.network.service.theme;

import shared.platform.app.network.core.Request;

/**
 * Asks for the theme and account configuration of the world the app is bound to.
 */
public class UserInfoRequest extends Request {

    public UserInfoRequest(String language) {
        super("GET_THEME", "user_info");
        addParam("language", language);
    }
}
