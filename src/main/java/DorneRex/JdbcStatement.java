package DorneRex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC statement: the SQL runs through the handler chain; a result whose only column is
 * @affectedrows gives the update count, any other a ResultSet.
 */
class JdbcStatement extends JdbcProxy
{
    private final ProxyConnection connection;
    private ResultSet resultSet;
    private int updateCount = -1;

    JdbcStatement(ProxyConnection connection)
    {
        this.connection = connection;
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        switch (name)
        {
            case "execute": return run((String) args[0]);
            case "executeQuery":
                if (!run((String) args[0]))
                    throw new SQLException("The statement gives no rows.");
                return resultSet;
            case "executeUpdate": return run((String) args[0]) ? 0 : Math.max(updateCount, 0);
            case "getResultSet": return resultSet;
            case "getUpdateCount": return updateCount;
            default: throw unsupported(name);
        }
    }

    private boolean run(String sql) throws Exception
    {
        resultSet = null;
        updateCount = -1;
        ColumnRequest result = connection.handler.execute(new AthenaRequestState(connection.config,
                new StatementExecution(SqlStatement.prepare(connection.config, sql))), new ParameterList(), -1);
        if (result == null)
            return false;
        ColumnInfo[] columns = result.getColumns();
        if (columns != null && columns.length == 1 && "@affectedrows".equals(columns[0].getColumnName()))
        {
            updateCount = result.next() ? StringUtil.toInt(StringUtil.asString(result.getObject(0)), 0) : 0;
            result.close();
            return false;
        }
        resultSet = new JdbcResultSet(result).as(ResultSet.class);
        return true;
    }
}
