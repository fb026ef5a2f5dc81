package app.network.api.follow;

import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to FavoriteTask, which has only the common fields.
 */
public class FavoriteCallback extends ResponseParser {
}
