package lib.quiz.main.api.services.world;

import java.util.HashMap;

import shared.platform.app.network.service.theme.ThemeResponse;

/**
 * A world: its theme and account, the user the app logs in with automatically (when it has one)
 * and the countries offered at registration.
 */
public class WorldTokenResponse extends ThemeResponse {
    public String userName;
    public String defaultUserName;
    public String password;
    public HashMap<String, String> countries;
}
