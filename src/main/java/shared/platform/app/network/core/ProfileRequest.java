/*
 * ResponseParser.parse fills these fields, and they default to false or null when absent.
 */
package shared.platform.app.network.core;

/**
 * A server reply: the fields every reply carries. Replies with data extend it.
 */
public class ProfileRequest {
    public boolean success;
    public boolean maintenance;
    public boolean versionError;
    public String errorMessage;
}
