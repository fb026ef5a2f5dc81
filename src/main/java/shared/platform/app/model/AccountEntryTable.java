/*
 * The table named "account_entry" creates its rows with AccountEntry's constructor.
 */
package shared.platform.app.model;

import shared.platform.data.FieldKey;
import shared.platform.data.Table;

/**
 * The saved credentials, looked up by the app key of their world.
 */
public class AccountEntryTable extends Table<AccountEntry> {
    /**
     * The same key object as AccountEntry.KEYS.appKey.
     */
    public final FieldKey appKey = AccountEntry.KEYS.appKey;

    public AccountEntryTable() {
        super("account_entry", AccountEntry::new);
    }
}
