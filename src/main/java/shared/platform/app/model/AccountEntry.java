/*
 * Declares the typed fields of a saved credential and binds each new entry to the shared table in
 * AccountDefinitions.
 */
package shared.platform.app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Model;

/**
 * The saved credentials of a user in one world: its login and the secret it logs in with.
 */
public class AccountEntry extends Model {

    /**
     * Each key pairs a stored field name with its value type.
     */
    public static class Keys extends Model.Keys {
        public final FieldKey appKey = key("appKey", String.class);
        public final FieldKey userId = key("userId", Long.class);
        public final FieldKey login = key("login", String.class);
        public final FieldKey token = key("token", String.class);
    }

    public static final Keys KEYS = new Keys();

    /**
     * Every instance points at the same static KEYS.
     */
    public final Keys keys = KEYS;

    public AccountEntry() {
        super(KEYS, AccountDefinitions.TABLE);
    }
}
