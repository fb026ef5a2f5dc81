/*
 * Runs only for a successful reply and returns a filled ThemeResponse.
 */
package shared.platform.app.network.service.theme;

import org.json.JSONException;
import org.json.JSONObject;

import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to UserInfoRequest.
 */
public class UserInfoResponseParser extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        // Any JSONException from read propagates out of parse to Request, which reports it through
        // onError.
        return new ThemeResponse().read(json);
    }
}
