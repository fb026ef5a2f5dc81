/*
 * Carries the exception message of a failed request; ActivityResultHandler.onError shows a generic
 * text when it is null or empty.
 */
package shared.platform.commons.error;

/**
 * Why a request could not be answered (the server could not be reached or its reply not read).
 */
public class ErrorInfo {
    public final String message;

    public ErrorInfo(String message) {
        this.message = message;
    }
}
