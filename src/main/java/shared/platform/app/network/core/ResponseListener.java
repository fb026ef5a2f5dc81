/*
 * Request.send calls exactly one of these for each request.
 */
package shared.platform.app.network.core;

import shared.platform.commons.error.ErrorInfo;

/**
 * Receives, on the main thread, the reply to a request (by the request's tag) or why there is none.
 */
public interface ResponseListener {
    void onResponse(String tag, ProfileRequest response);

    void onError(ErrorInfo error);
}
