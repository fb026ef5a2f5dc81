package shared.platform.app.network.service.stats;

import shared.platform.app.network.core.ResponseParser;

/**
 * Reads the reply to IncrementLoginRequest, which has only the common fields.
 */
public class IncrementLoginResponseParser extends ResponseParser {
}
