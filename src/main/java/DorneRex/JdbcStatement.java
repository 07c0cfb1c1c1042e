/*
 * Backs both plain and prepared statement proxies of a ProxyConnection. set calls fill the
 * parameter list, and each execute runs SQL through the connection's handler. The run then keeps
 * either a ResultSet or an update count for getResultSet and getUpdateCount.
 */
package DorneRex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC statement: the SQL runs through the handler chain; a result whose only column is
 * @affectedrows gives the update count, any other a ResultSet. A prepared statement runs its own
 * SQL with the values its set* calls bound, in order, to its parameters.
 */
class JdbcStatement extends JdbcProxy
{
    private final ProxyConnection connection;
    private final String sql;
    private final ParameterList parameters = new ParameterList();
    private ResultSet resultSet;
    private int updateCount = -1;

    JdbcStatement(ProxyConnection connection, String sql)
    {
        this.connection = connection;
        this.sql = sql;
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        // Any set* method with at least two arguments and an Integer first argument binds a
        // parameter. Lower indexes are padded with null, so parameter 3 can be set before
        // parameter 1. setNull binds null whatever its type argument.
        if (name.startsWith("set") && args.length > 1 && args[0] instanceof Integer)
        {
            while (parameters.size() < (Integer) args[0])
                parameters.add(null);
            parameters.set((Integer) args[0] - 1, new Parameter(name.equals("setNull") ? null : args[1]));
            return null;
        }
        // A call with an SQL argument runs that text, and a call with no arguments runs the
        // statement's own SQL. The bound parameters go with either one.
        String text = args.length == 0 ? sql : String.valueOf(args[0]);
        switch (name)
        {
            case "execute": return run(text);
            case "executeQuery":
                if (!run(text))
                    throw new SQLException("The statement gives no rows.");
                return resultSet;
            // A run that gives rows reports 0 rows updated, and an unknown count of -1 is also
            // reported as 0.
            case "executeUpdate": return run(text) ? 0 : Math.max(updateCount, 0);
            case "clearParameters":
                parameters.clear();
                return null;
            case "getResultSet": return resultSet;
            case "getUpdateCount": return updateCount;
            default: throw unsupported(name);
        }
    }

    private boolean run(String sql) throws Exception
    {
        // Both results are cleared first, so a failed or row-less run does not leave the previous
        // result readable.
        resultSet = null;
        updateCount = -1;
        ColumnRequest result = connection.handler.execute(new AthenaRequestState(connection.config,
                new StatementExecution(SqlStatement.prepare(connection.config, sql))), parameters, -1);
        if (result == null)
            return false;
        ColumnInfo[] columns = result.getColumns();
        if (columns != null && columns.length == 1 && "@affectedrows".equals(columns[0].getColumnName()))
        {
            // The single value is read as text and parsed, and a missing or unparsable value gives
            // 0. The request is closed here because no ResultSet will own it.
            updateCount = result.next() ? StringUtil.toInt(StringUtil.asString(result.getObject(0)), 0) : 0;
            result.close();
            return false;
        }
        resultSet = new JdbcResultSet(result).as(ResultSet.class);
        return true;
    }
}
