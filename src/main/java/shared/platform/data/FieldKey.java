/*
 * Describes one field of a record: its name, the class its value is read as and, for nested
 * records or relation lists, a supplier of empty rows and the column that links those rows back.
 */
package shared.platform.data;

import java.util.function.Supplier;

/**
 * The name of one value of a record: its column in the local store and its name in JSON. The type
 * tells how a JSON value is read back; a key with a row supplier holds a nested record, or, with a
 * foreign column, a list of rows stored in their own table.
 */
public class FieldKey {
    public final String name;
    public final Class<?> type;
    public final Supplier<? extends Model> row;
    public final String foreign;

    public FieldKey(String name, Class<?> type, Supplier<? extends Model> row, String foreign) {
        this.name = name;
        this.type = type;
        this.row = row;
        this.foreign = foreign;
    }

    @Override
    public String toString() {
        // Prints as the bare name, the same text used as the JSON member and the store column.
        return name;
    }
}
