/*
 * Stores one set of profile-section flags in the features table. AccountManager attaches these
 * rows through its features key, naming this class's account field as the link. No getters are
 * declared here, so the flags are reached through keys.
 */
package app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * Which profile sections a world offers.
 */
public class SessionFeatures extends Model {

    public static class Keys extends Model.Keys {
        /**
         * The Long field that the AccountManager rows declaration names as the link back to its
         * account.
         */
        public final FieldKey account = key("account", Long.class);
        public final FieldKey visibleEmail = key("visibleEmail", Boolean.class);
        public final FieldKey visiblePhone = key("visiblePhone", Boolean.class);
        public final FieldKey stats = key("stats", Boolean.class);
        public final FieldKey levels = key("levels", Boolean.class);
        public final FieldKey challenges = key("challenges", Boolean.class);
        public final FieldKey lists = key("lists", Boolean.class);
        public final FieldKey showGroups = key("showGroups", Boolean.class);
    }

    public static final Keys KEYS = new Keys();
    public static final Table<SessionFeatures> TABLE = new Table<>("features", SessionFeatures::new);

    public final Keys keys = KEYS;

    public SessionFeatures() {
        super(KEYS, TABLE);
    }
}
