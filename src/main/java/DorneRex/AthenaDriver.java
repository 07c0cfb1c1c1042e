/*
 * Turns a jdbc:athena: URL and its Properties into one connection string, parses it into a
 * ConnectionConfig, builds the handler chain from the registry and runs init on it, then wraps
 * config and handler in a proxied java.sql.Connection. Any failure on that path comes back as an
 * SQLException carrying the cause's message. getPropertyInfo lists the connection properties from
 * a flat table of strings.
 */
package DorneRex;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The program's start: the JDBC driver for URLs jdbc:athena:<connection string> (Key=Value;...),
 * registered in META-INF/services/java.sql.Driver. A connection is the connection object built
 * from the connection string, with the Properties added and the defaults filled in, and the
 * handler chain over it, initialised.
 */
public class AthenaDriver implements Driver
{
    static final String PREFIX = "jdbc:athena:";

    /**
     * Loading the class registers one instance with DriverManager; a failure there makes the class
     * fail to initialise instead of leaving it silently unregistered.
     */
    static
    {
        try
        {
            DriverManager.registerDriver(new AthenaDriver());
        }
        catch (SQLException ex)
        {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        // Returning null for another URL lets DriverManager try the other drivers.
        if (!acceptsURL(url))
            return null;
        StringBuilder text = new StringBuilder(url.substring(PREFIX.length()));
        // Each property is added after the URL text as ;Name=value, so
        // jdbc:athena:AWSRegion=oregon with User=x gives AWSRegion=oregon;User=x.
        if (info != null)
            for (String name : info.stringPropertyNames())
                text.append(';').append(name).append('=').append(info.getProperty(name));
        try
        {
            ConnectionConfig config = new ConnectionConfig(CatalogUtil.parseConnectionString(ConnectionStringBuilder.buildConnectionString(text.toString())));
            QueryHandler handler = AthenaConnectorRegistry.createDriver(config, null);
            handler.init();
            return new ProxyConnection(config, handler).as(Connection.class);
        }
        catch (Exception ex)
        {
            throw new SQLException(ErrorCodeException.messageOf(ex), ex);
        }
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    /** The public connection properties, with their defaults, choices and descriptions. */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        String[] table = AthenaConnectionProperties.instance.getProperties();
        List<DriverPropertyInfo> result = new ArrayList<>();
        // The table holds 19 strings per property: 0 name, 3 default, 4 comma-separated choices, 5
        // description, 8 listed only when "true", 16 "RequiredBasic" for required. A 40-string
        // table gives rows at 0 and 19, and the last two strings are ignored.
        for (int i = 0; i + 18 < table.length; i += 19)
        {
            if (!"true".equals(table[i + 8]))
                continue;
            // A value in info under the property's name takes the place of the default.
            DriverPropertyInfo p = new DriverPropertyInfo(table[i], info == null ? table[i + 3] : info.getProperty(table[i], table[i + 3]));
            p.choices = table[i + 4].isEmpty() ? null : table[i + 4].split(",");
            p.description = table[i + 5];
            p.required = "RequiredBasic".equals(table[i + 16]);
            result.add(p);
        }
        return result.toArray(new DriverPropertyInfo[0]);
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        throw JdbcProxy.unsupported("getParentLogger");
    }
}
