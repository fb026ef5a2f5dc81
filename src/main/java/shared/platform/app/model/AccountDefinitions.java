/*
 * Holds the one shared AccountEntryTable that every AccountEntry is bound to.
 */
package shared.platform.app.model;

/**
 * The table of saved credentials.
 */
public class AccountDefinitions {
    public static final AccountEntryTable TABLE = new AccountEntryTable();
}
