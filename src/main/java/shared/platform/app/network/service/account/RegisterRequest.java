/*
 * Builds a "register" POST tagged REGISTRY; send converts each value to JSON.
 */
package shared.platform.app.network.service.account;

import java.util.ArrayList;

import app.model.ProfileInfo;
import shared.platform.app.network.core.Request;

/**
 * Registers a new user with the data of the registration form and the consents given.
 */
public class RegisterRequest extends Request {

    public RegisterRequest(String language, ProfileInfo user, boolean acceptTerms, boolean adBonus, ArrayList<String> consents, ArrayList<String> interests) {
        super("REGISTRY", "register");
        addParam("language", language);
        // The profile is sent as the value of its own toJson call.
        addParam("user", user.toJson());
        addParam("acceptTerms", acceptTerms);
        addParam("adBonus", adBonus);
        // The lists become JSON arrays through JSONObject.wrap in send; a null list becomes JSON
        // null.
        addParam("consents", consents);
        addParam("interests", interests);
    }
}
