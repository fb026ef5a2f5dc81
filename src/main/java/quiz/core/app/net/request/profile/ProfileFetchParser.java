package quiz.core.app.net.request.profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.data.groups.ProfileGroup;
import app.model.ProfileAttribute;
import app.model.ProfileInfo;
import app.network.api.profile.ProfileResponse;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to ProfileFetchRequest.
 */
public class ProfileFetchParser extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        ProfileResponse response = new ProfileResponse();
        response.profile = (ProfileInfo) new ProfileInfo().fromJson(json.getJSONObject("profile"));
        JSONArray rankings = json.optJSONArray("rankings");
        for (int i = 0; rankings != null && i < rankings.length(); i++) {
            response.rankings.add((ProfileAttribute) new ProfileAttribute().fromJson(rankings.getJSONObject(i)));
        }
        JSONArray groups = json.optJSONArray("groups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            response.groups.add(new ProfileGroup(groups.getJSONObject(i)));
        }
        return response;
    }
}
