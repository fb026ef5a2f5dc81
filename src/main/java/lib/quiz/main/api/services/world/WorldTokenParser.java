package lib.quiz.main.api.services.world;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to WorldTokenRequest.
 */
public class WorldTokenParser extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        WorldTokenResponse response = new WorldTokenResponse();
        response.read(json);
        response.userName = text(json, "userName");
        response.defaultUserName = text(json, "defaultUserName");
        response.password = text(json, "password");
        JSONObject countries = json.optJSONObject("countries");
        if (countries != null) {
            response.countries = new HashMap<>();
            for (Iterator<String> codes = countries.keys(); codes.hasNext(); ) {
                String code = codes.next();
                response.countries.put(code, countries.getString(code));
            }
        }
        return response;
    }
}
