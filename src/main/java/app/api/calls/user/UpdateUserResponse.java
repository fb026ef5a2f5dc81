/*
 * Result type that UpdateUserParser fills with the ProfileInfo read from the reply's user object.
 */
package app.api.calls.user;

import app.model.ProfileInfo;
import shared.platform.app.network.core.ProfileRequest;

/**
 * The user's profile as the server saved it.
 */
public class UpdateUserResponse extends ProfileRequest {
    public ProfileInfo user;
}
