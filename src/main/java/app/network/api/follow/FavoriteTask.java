/*
 * Builds the request that follows a user when follow is true and unfollows when it is false,
 * carrying that flag and the user's id.
 */
package app.network.api.follow;

import shared.platform.app.network.core.Request;

/**
 * Follows or stops following a user.
 */
public class FavoriteTask extends Request {

    public FavoriteTask(boolean follow, long userId) {
        super("FOLLOW", "follow");
        addParam("follow", follow);
        addParam("userId", userId);
    }
}
