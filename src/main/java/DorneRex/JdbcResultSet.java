/*
 * Serves a ResultSet proxy over a ColumnRequest. next moves the request's cursor, and each get
 * call reads the current row by a 1-based column number or a case-insensitive label, turned into a
 * 0-based index for the request. Each read records whether the value was null, so wasNull answers
 * for the latest get. Closing the result set closes the request.
 */
package DorneRex;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * A JDBC result set over a ColumnRequest; getObject gives each value as the Java type of its
 * column's java.sql.Types code, getString the text the result holds.
 */
class JdbcResultSet extends JdbcProxy
{
    private final ColumnRequest rows;
    private final ColumnInfo[] columns;
    private boolean wasNull;

    JdbcResultSet(ColumnRequest rows) throws Exception
    {
        this.rows = rows;
        // A request with no column list gives an empty array, so every column index is out of
        // range.
        this.columns = rows.getColumns() == null ? new ColumnInfo[0] : rows.getColumns();
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        switch (name)
        {
            case "next": return rows.next();
            case "getMetaData": return new JdbcResultSetMetaData(columns).as(ResultSetMetaData.class);
            case "findColumn": return findColumn((String) args[0]);
            case "wasNull": return wasNull;
            case "getObject":
                // The getObject(column, Class) form is not taken.
                if (args.length > 1)
                    throw unsupported(name);
                int column = index(args[0]);
                // Conversion follows the column's declared Types code; for example, the text "42"
                // in an INTEGER column comes back as Integer 42.
                return typed(value(column), columns[column].getSqlType());
            case "getString": return StringUtil.asString(value(index(args[0])));
            case "getInt":
                Object v = value(index(args[0]));
                // A null value reads as 0. Text that is not an integer throws
                // NumberFormatException, which JdbcProxy reports as an SQLException.
                return v == null ? 0 : Integer.parseInt(v.toString());
            default: throw unsupported(name);
        }
    }

    @Override
    void close() throws Exception
    {
        rows.close();
    }

    private Object value(int column) throws Exception
    {
        // wasNull is set on every read, including reads made by getString and getInt.
        Object value = rows.getObject(column);
        wasNull = value == null;
        return value;
    }

    private int index(Object column) throws SQLException
    {
        int index = column instanceof String ? findColumn((String) column) : (Integer) column;
        // Indexes are 1-based as JDBC requires: with 3 columns, 1 to 3 are valid and map to 0 to
        // 2.
        if (index < 1 || index > columns.length)
            throw new SQLException("The column index " + index + " is out of range.");
        return index - 1;
    }

    private int findColumn(String label) throws SQLException
    {
        // When names repeat, the first column whose name equals the label, ignoring case, wins.
        for (int i = 0; i < columns.length; i++)
            if (label.equalsIgnoreCase(columns[i].getColumnName()))
                return i + 1;
        throw new SQLException("The result has no column " + label + ".");
    }

    /** The text as the Java type of the java.sql.Types code; other values as they are. */
    static Object typed(Object value, int sqlType)
    {
        // Only text is converted; values that are already typed pass through. Text that does not
        // parse for its type throws, such as "abc" in a BIGINT column. TIME and other codes stay
        // strings.
        if (!(value instanceof String))
            return value;
        String s = (String) value;
        switch (sqlType)
        {
            case Types.BIT: case Types.BOOLEAN: return Boolean.valueOf(s);
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return Integer.valueOf(s);
            case Types.BIGINT: return Long.valueOf(s);
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return Double.valueOf(s);
            case Types.DECIMAL: case Types.NUMERIC: return new BigDecimal(s);
            case Types.DATE: return Date.valueOf(s);
            case Types.TIMESTAMP: return Timestamp.valueOf(s);
            default: return s;
        }
    }
}
