package DorneRex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

/**
 * A JDBC connection to a database, made from a driver class name and opened on a URL.
 */
public class Connection3
{
    protected String url;
    protected Connection connection;
    /** Whether closing this object closes the JDBC connection. */
    public boolean ownsConnection;

    /**
     * A connection for the driver class. A name that cannot be loaded is looked up among the
     * dialects' driver names (a MariaDB name gives MariaDB Connector/J); otherwise the URL picks
     * the driver when the connection opens.
     */
    public static Connection3 forDriver(String driverClass) throws Exception
    {
        DriverDescriptor descriptor = new DriverDescriptor();
        descriptor.setDriverClassName(driverClass);
        try
        {
            // Loading the driver class registers it with DriverManager, so open can find it by
            // URL.
            Class.forName(driverClass);
        }
        catch (ClassNotFoundException ex)
        {
            // An unknown name that is not a MariaDB one is kept as given, and the URL picks the
            // driver later.
            if (!MariaDBDataAccess.isMariaDbDriver(driverClass))
                return descriptor;
            // A MariaDB name is replaced by the Connector/J class. That class must load, or the
            // call fails.
            descriptor.setDriverClassName("org.mariadb.jdbc.Driver");
            Class.forName(descriptor.getDriverClassName());
        }
        return descriptor;
    }

    /** Opens the connection on its own URL, or on the given one when it has none. */
    public void open(String defaultUrl) throws Exception
    {
        // The object's own URL wins; the default is used only when none was set.
        connection = DriverManager.getConnection(url != null ? url : defaultUrl);
        // Opened here, so close also closes it.
        ownsConnection = true;
    }

    public boolean isOpen() throws Exception
    {
        return connection != null && !connection.isClosed();
    }

    public Connection getConnection()
    {
        return connection;
    }

    public DatabaseMetaData getMetaData() throws Exception
    {
        return connection.getMetaData();
    }

    public void close() throws Exception
    {
        // A connection supplied from outside is left open. The field is cleared either way, so
        // isOpen then reports false.
        if (connection != null && ownsConnection)
            connection.close();
        connection = null;
    }

    public Connection3 copy()
    {
        // Only the URL carries over. The copy starts unopened and owns nothing until open.
        Connection3 c = new Connection3();
        c.url = url;
        return c;
    }
}
