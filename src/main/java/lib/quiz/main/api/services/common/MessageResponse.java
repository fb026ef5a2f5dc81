package lib.quiz.main.api.services.common;

import shared.platform.app.network.core.ProfileRequest;

/**
 * A reply that only carries a message.
 */
public class MessageResponse extends ProfileRequest {
}
