package lib.quiz.main.api.services.world;

import shared.platform.app.network.core.Request;

/**
 * Asks for the world of a token: its theme, account configuration and how to log in to it.
 */
public class WorldTokenRequest extends Request {

    public WorldTokenRequest(String worldToken) {
        super("GET_THEME", "world");
        addParam("worldToken", worldToken);
    }
}
