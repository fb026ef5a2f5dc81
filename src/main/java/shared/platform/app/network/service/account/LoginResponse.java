/*
 * Adds the profile to ThemeResponse's fields; LoginResponseParser fills both from the same JSON.
 */
package shared.platform.app.network.service.account;

import app.model.ProfileInfo;
import shared.platform.app.network.service.theme.ThemeResponse;

/**
 * The reply to a login or a registration: the logged user's profile with the world's theme and
 * account configuration.
 */
public class LoginResponse extends ThemeResponse {
    public ProfileInfo profile;
}
