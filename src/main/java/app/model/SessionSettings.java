/*
 * Stores one set of visibility flags in the settings table. AccountManager attaches these rows
 * through its settings key, linked on the account field. The flags are reached through keys, since
 * no getters are declared.
 */
package app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;
import shared.platform.data.Table;

/**
 * Which profile data a world lets other users see.
 */
public class SessionSettings extends Model {

    public static class Keys extends Model.Keys {
        /**
         * The Long field named as the link in AccountManager's settings rows declaration.
         */
        public final FieldKey account = key("account", Long.class);
        public final FieldKey email = key("email", Boolean.class);
        public final FieldKey phone = key("phone", Boolean.class);
        public final FieldKey stats = key("stats", Boolean.class);
        public final FieldKey rankings = key("rankings", Boolean.class);
    }

    public static final Keys KEYS = new Keys();
    public static final Table<SessionSettings> TABLE = new Table<>("settings", SessionSettings::new);

    public final Keys keys = KEYS;

    public SessionSettings() {
        super(KEYS, TABLE);
    }
}
