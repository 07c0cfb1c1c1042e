/*
 * Brackets table work in a JDBC transaction on the dialect's connection. beginTransaction turns
 * auto-commit off, and then commitTransaction or rollbackTransaction ends the transaction. Each
 * acts on the connection only when transactional is set, and logs at level 5 only when log is set
 * and a logger is given. dropTable runs a DROP TABLE statement through the dialect.
 */
package DorneRex;

/**
 * Transaction and table helpers on a dialect's cache connection.
 */
public class ColumnUtils
{
    /** Turns auto-commit off when the work is to run in a transaction. */
    public static void beginTransaction(JdbcDialectBase dialect, boolean log, boolean transactional, DriverLogger logger) throws Exception
    {
        // With auto-commit off, the later commit or rollback covers every statement run in
        // between.
        if (transactional)
            setAutoCommit(dialect, false);
        if (log && logger != null)
            logger.log(5, LogCategory.TABLE, "Begin the transaction.");
    }

    public static void commitTransaction(JdbcDialectBase dialect, boolean log, boolean transactional, DriverLogger logger) throws Exception
    {
        if (transactional)
            dialect.connection.getConnection().commit();
        if (log && logger != null)
            logger.log(5, LogCategory.TABLE, "Commit the transaction.");
    }

    /**
     * Never throws, so it can be called from a catch block while the caller handles the original
     * error.
     */
    public static void rollbackTransaction(JdbcDialectBase dialect, boolean log, boolean transactional, DriverLogger logger, Exception error)
    {
        try
        {
            if (transactional)
                dialect.connection.getConnection().rollback();
        }
        catch (Exception ex)
        {
            // the error that caused the rollback is the one reported
        }
        if (log && logger != null)
            logger.log(5, LogCategory.TABLE, "Roll back the transaction: " + StringUtil.errorMessage(error));
    }

    public static void dropTable(JdbcDialectBase dialect, TableName table) throws Exception
    {
        dialect.execute(new StatementExecution(new SqlStatement("DROP TABLE " + dialect.getTablePath(table), null, QueryType.DROP), 1), null, 0);
    }

    public static void setAutoCommit(JdbcDialectBase dialect, boolean autoCommit) throws Exception
    {
        // Connects first so that the JDBC connection exists before auto-commit is set on it.
        dialect.ensureConnected();
        dialect.connection.getConnection().setAutoCommit(autoCommit);
    }
}
