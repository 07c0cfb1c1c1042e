package DorneRex;

/**
 * Finds the column metadata of a select item.
 */
public abstract class ColumnResolver {
    /** The column the item names, in the statement's table; null when it is not found. */
    public abstract ColumnInfo findTable(TableName tableName, SelectItem column) throws Exception;
}
