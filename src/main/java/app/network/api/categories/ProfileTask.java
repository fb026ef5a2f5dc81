/*
 * Builds the category_items call tagged CATEGORY_ITEM, with the account id as its only parameter
 * of its own.
 */
package app.network.api.categories;

import shared.platform.app.network.core.Request;

/**
 * Asks for the session user's knowledge categories in an account.
 */
public class ProfileTask extends Request {

    public ProfileTask(Long accountId) {
        super("CATEGORY_ITEM", "category_items");
        addParam("accountId", accountId);
    }
}
