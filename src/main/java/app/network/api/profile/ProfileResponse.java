/*
 * Reply model for a profile request: the profile itself plus its ranking rows and groups.
 */
package app.network.api.profile;

import java.util.ArrayList;
import java.util.List;

import app.data.groups.ProfileGroup;
import app.model.ProfileAttribute;
import app.model.ProfileInfo;
import shared.platform.app.network.core.ProfileRequest;

/**
 * A user's profile with its ranking rows and groups.
 */
public class ProfileResponse extends ProfileRequest {
    public ProfileInfo profile;
    /**
     * Both lists start empty rather than null, so a reply without rankings or groups can be
     * iterated without a check.
     */
    public List<ProfileAttribute> rankings = new ArrayList<>();
    public List<ProfileGroup> groups = new ArrayList<>();
}
