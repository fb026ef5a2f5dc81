/*
 * Shared single instance that one screen fills with a profile before opening the next, which then
 * reads it.
 */
package app.selection;

import app.model.ProfileInfo;

/**
 * Hands the profile picked on one screen to the screen it opens.
 */
public class SelectionHolder {
    public static final SelectionHolder instance = new SelectionHolder();

    public ProfileInfo profile;
}
