package DorneRex;

/**
 * A cursor over the rows of a result, columns counted from 0.
 */
public interface ColumnRequest {
    boolean next() throws Exception;

    Object getValue(int column, int sqlType) throws Exception;

    /** The result's columns; null when it has no column metadata. */
    default ColumnInfo[] getColumns() throws Exception {
        return null;
    }

    /** The value as the result holds it. */
    default Object getObject(int column) throws Exception {
        return getValue(column, java.sql.Types.OTHER);
    }

    default void close() throws Exception {
    }
}
