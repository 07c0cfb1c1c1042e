/*
 * Backs the JDBC Connection proxy by dispatching each call on its method name; statements and
 * metadata share this connection's config and handler chain, and closing the connection closes the
 * chain.
 */
package DorneRex;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.Statement;

/**
 * The JDBC connection: the connection object and its handler chain.
 */
class ProxyConnection extends JdbcProxy
{
    final ConnectionConfig config;
    final QueryHandler handler;

    ProxyConnection(ConnectionConfig config, QueryHandler handler)
    {
        this.config = config;
        this.handler = handler;
    }

    @Override
    Object call(String name, Object[] args) throws Exception
    {
        switch (name)
        {
            case "createStatement": return new JdbcStatement(this, null).as(Statement.class);
            // The SQL text is kept for the prepared statement; createStatement passes null
            // instead.
            case "prepareStatement": return new JdbcStatement(this, (String) args[0]).as(PreparedStatement.class);
            case "getMetaData": return new JdbcDatabaseMetaData(config, handler).as(DatabaseMetaData.class);
            case "getAutoCommit": return true;
            default: throw unsupported(name);
        }
    }

    @Override
    void close() throws Exception
    {
        handler.close();
    }
}
