/*
 * Answers ResultSetMetaData calls from the column array that JdbcResultSet hands it, with column
 * numbers counted from 1.
 */
package DorneRex;

/**
 * The JDBC description of a result's columns.
 */
class JdbcResultSetMetaData extends JdbcProxy
{
    private final ColumnInfo[] columns;

    JdbcResultSetMetaData(ColumnInfo[] columns)
    {
        this.columns = columns;
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        if (name.equals("getColumnCount"))
            return columns.length;
        // Every other call takes a 1-based column number. A number out of range throws
        // ArrayIndexOutOfBoundsException, which JdbcProxy reports as an SQLException.
        ColumnInfo column = columns[(Integer) args[0] - 1];
        switch (name)
        {
            case "getColumnName": case "getColumnLabel": return column.getColumnName();
            case "getColumnType": return column.getSqlType();
            case "getColumnTypeName": return column.getTypeName();
            default: throw unsupported(name);
        }
    }
}
