/*
 * Runs only for a successful reply. It reads the theme part first and then the profile.
 */
package shared.platform.app.network.service.account;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ProfileInfo;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to LoginRequest and RegisterRequest.
 */
public class LoginResponseParser extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        LoginResponse response = new LoginResponse();
        // Fills reloadRequired, the theme and the optional account from the top-level JSON.
        response.read(json);
        // getJSONObject throws when "profile" is missing, and Request reports that through
        // onError.
        response.profile = (ProfileInfo) new ProfileInfo().fromJson(json.getJSONObject("profile"));
        return response;
    }
}
