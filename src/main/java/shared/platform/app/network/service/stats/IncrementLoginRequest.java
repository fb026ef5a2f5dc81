/*
 * Builds an "increment_login" POST tagged INCREMENT_LOGIN with the user's id.
 */
package shared.platform.app.network.service.stats;

import shared.platform.app.network.core.Request;

/**
 * Counts a login of the user.
 */
public class IncrementLoginRequest extends Request {

    public IncrementLoginRequest(long userId) {
        super("INCREMENT_LOGIN", "increment_login");
        addParam("userId", userId);
    }
}
