package quiz.core.app.model;

import org.json.JSONObject;

/**
 * A knowledge category of a user with the percentage of it the user masters.
 */
public class KnowledgeCategory {
    public final String name;
    public final int value;
    public final String color;

    public KnowledgeCategory(JSONObject json) {
        name = json.optString("name");
        value = json.optInt("value");
        color = json.isNull("color") ? null : json.optString("color");
    }
}
