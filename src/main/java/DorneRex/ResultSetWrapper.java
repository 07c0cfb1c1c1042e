/*
 * Column metadata is read from the result set on first need and then cached. Values are fetched
 * with JDBC's 1-based indexes from the driver's 0-based ones. close closes the result set and the
 * statement that produced it.
 */
package DorneRex;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * A JDBC result set as a result of the driver: its columns from the result set's metadata, its
 * values read as the dialect that ran it reads them.
 */
public class ResultSetWrapper implements ColumnRequest
{
    private final ResultSet resultSet;
    private final BaseDialect dialect;
    private ColumnInfo[] columns;

    public ResultSetWrapper(ResultSet resultSet)
    {
        // Without a dialect, getValue falls back to ResultSet.getObject.
        this(resultSet, null);
    }

    public ResultSetWrapper(ResultSet resultSet, BaseDialect dialect)
    {
        this.resultSet = resultSet;
        this.dialect = dialect;
    }

    @Override
    public boolean next() throws Exception
    {
        return resultSet.next();
    }

    @Override
    public Object getValue(int column, int sqlType) throws Exception
    {
        // The SQL type comes from the cached metadata rather than the sqlType argument, and the
        // column index is shifted by one. For example, column 0 is read as JDBC column 1.
        int type = getColumns()[column].getSqlType();
        return dialect != null ? dialect.getResultValue(resultSet, column + 1, type) : resultSet.getObject(column + 1);
    }

    public String getString(String column) throws Exception
    {
        return resultSet.getString(column);
    }

    public int getInt(String column) throws Exception
    {
        return resultSet.getInt(column);
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception
    {
        // Built once, on first call; later calls return the same array.
        if (columns == null)
        {
            ResultSetMetaData md = resultSet.getMetaData();
            columns = new ColumnInfo[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++)
            {
                Map<String, String> attributes = new HashMap<>();
                // The label is used, so a column selected with an alias is named by that alias.
                attributes.put("ColumnName", md.getColumnLabel(i + 1));
                attributes.put("DataTypeName", md.getColumnTypeName(i + 1));
                attributes.put("TableName", md.getTableName(i + 1));
                // The precision is stored as the column size, and the scale as the numeric scale.
                attributes.put("ColumnSize", String.valueOf(md.getPrecision(i + 1)));
                attributes.put("NumericScale", String.valueOf(md.getScale(i + 1)));
                columns[i] = new ColumnInfo(attributes, md.getColumnType(i + 1));
            }
        }
        return columns;
    }

    @Override
    public void close() throws Exception
    {
        // The statement is taken before closing, since a closed ResultSet cannot be asked for it.
        java.sql.Statement statement = resultSet.getStatement();
        resultSet.close();
        // getStatement returns null for result sets that no statement produced, such as those from
        // DatabaseMetaData.
        if (statement != null)
            statement.close();
    }
}
