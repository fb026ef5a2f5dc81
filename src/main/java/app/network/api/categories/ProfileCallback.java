/*
 * Reads the reply's items array into KnowledgeCategory objects and adds them to a new
 * CategoryItemsResponse in the order they arrive.
 */
package app.network.api.categories;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import quiz.core.app.model.KnowledgeCategory;
import quiz.core.app.net.request.category.CategoryItemsResponse;
import shared.platform.app.network.core.ProfileRequest;
import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to ProfileTask.
 */
public class ProfileCallback extends ResponseParser {

    @Override
    protected ProfileRequest read(JSONObject json) throws JSONException {
        CategoryItemsResponse response = new CategoryItemsResponse();
        // getJSONArray throws JSONException when items is missing, and getJSONObject throws when
        // an entry is not an object; an empty array adds nothing.
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            response.items.add(new KnowledgeCategory(items.getJSONObject(i)));
        }
        return response;
    }
}
