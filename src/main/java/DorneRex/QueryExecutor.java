package DorneRex;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs SQL through the driver's own handler chain, as a statement of the connection would run.
 */
public class QueryExecutor
{
    /** All rows of the SQL's result, one record a row with its values by column name. */
    public static ConnectionProperties[] executeQuery(String sql, ConnectionWrapper connection) throws DatabaseException
    {
        // The wrapper must be a ConnectionConfig, or the cast fails.
        ConnectionConfig config = (ConnectionConfig) connection;
        try
        {
            // A new handler chain on every call, not the chain of any open statement.
            QueryHandler chain = AthenaConnectorRegistry.createDriver(config, null);
            SqlStatement statement = SqlStatement.prepare(config, sql);
            // No parameters and maxItems -1, for the whole result.
            ColumnRequest result = chain.execute(new AthenaRequestState(config, new StatementExecution(statement)), new ParameterList(), -1);
            List<ConnectionProperties> rows = new ArrayList<>();
            ColumnInfo[] columns = result.getColumns();
            while (result.next())
            {
                ConnectionProperties row = PropertiesFactory.create();
                for (int i = 0; i < columns.length; i++)
                {
                    Object value = result.getObject(i);
                    // Values are kept as text; a SQL NULL stays null rather than becoming the
                    // string "null".
                    row.setProperty(columns[i].getColumnName(), value == null ? null : value.toString());
                }
                rows.add(row);
            }
            result.close();
            return rows.toArray(new ConnectionProperties[0]);
        }
        catch (DatabaseException e)
        {
            // A DatabaseException passes through as is; any other exception is wrapped as a
            // data-source error.
            throw e;
        }
        catch (Exception e)
        {
            throw ErrorFactory.wrap(e, ErrorType.DATA_SOURCE);
        }
    }
}
