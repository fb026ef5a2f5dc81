/*
 * Keeps a login count in its own profile_details table; ProfileInfo builds it through its details
 * record key and returns it by cast from getDetails.
 */
package app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * Account details kept beside a profile, saved with it.
 */
public class ProfileDetails extends Model {

    public static class Keys extends Model.Keys {
        /**
         * Integer-typed, so the count is kept boxed as the base Model reads it.
         */
        public final FieldKey loginCount = key("loginCount", Integer.class);
    }

    public static final Keys KEYS = new Keys();
    public static final Table<ProfileDetails> TABLE = new Table<>("profile_details", ProfileDetails::new);

    public final Keys keys = KEYS;

    public ProfileDetails() {
        super(KEYS, TABLE);
    }
}
