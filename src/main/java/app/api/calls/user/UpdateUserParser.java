/*
 * Turns the reply to an update_user call into an UpdateUserResponse whose user field is a
 * ProfileInfo built from the reply's user object.
 */
package app.api.calls.user;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ProfileInfo;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to UpdateUserRequest.
 */
public class UpdateUserParser extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        UpdateUserResponse response = new UpdateUserResponse();
        // getJSONObject throws JSONException when user is missing or is not an object, and read
        // passes that on to its caller.
        response.user = (ProfileInfo) new ProfileInfo().fromJson(json.getJSONObject("user"));
        return response;
    }
}
