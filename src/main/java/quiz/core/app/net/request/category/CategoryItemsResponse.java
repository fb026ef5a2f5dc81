package quiz.core.app.net.request.category;

import java.util.ArrayList;
import java.util.List;

import quiz.core.app.model.KnowledgeCategory;
import shared.platform.app.network.core.ProfileRequest;

/**
 * The user's knowledge categories.
 */
public class CategoryItemsResponse extends ProfileRequest {
    public List<KnowledgeCategory> items = new ArrayList<>();
}
