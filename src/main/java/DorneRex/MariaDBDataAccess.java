/*
 * MariaDB dialect that hands data access to a CDataDataAccess. The constructor builds the delegate
 * on a connection obtained from the "cdata.jdbc.mariadb.MariaDBDriver" class and registers it with
 * setDataAccess. Metadata also comes from the delegate, and createConnection ignores its arguments
 * and returns a new connection for the same driver. buildConnectionString always throws.
 * getReservedWords turns on identifier quoting and LIMIT support.
 */
package DorneRex;

import java.util.HashMap;

public class MariaDBDataAccess extends JdbcDialectBase {

    private CDataDataAccess cdataAccess;

    public MariaDBDataAccess(final ConnectionConfig conn) {
        super(conn);
        if (this.cdataAccess == null) {
            Connection3 cdConnection;
            try {
                cdConnection = Connection3.forDriver("cdata.jdbc.mariadb.MariaDBDriver");
            }
            catch (Exception e) {
                // A driver lookup failure aborts construction with an unchecked exception.
                throw new RuntimeException("[MariaDB] Creating CDATAMariaDBDataAccess is failed.", e);
            }
            this.cdataAccess = new CDataDataAccess(conn, "MariaDB", cdConnection);
            setDataAccess(this.cdataAccess);
        }
    }

    @Override
    public ReservedWords getReservedWords() {
        // The superclass words are stored in the inherited field before the two flags are switched
        // on.
        this.reservedWords = super.getReservedWords();
        this.reservedWords.quoteIdentifiers = true;
        this.reservedWords.supportsLimit = true;
        return this.reservedWords;
    }

    @Override
    public String getDatabaseName() {
        return "MariaDB";
    }

    @Override
    protected Connection3 createConnection(final String connectionString, final String sessionId, final HashMap<String, String> props) throws Exception {
        return Connection3.forDriver("cdata.jdbc.mariadb.MariaDBDriver");
    }

    @Override
    protected MetaDataFactory getMetaDataFactory() {
        return this.cdataAccess.getMetaDataFactory();
    }

    @Override
    protected String buildConnectionString(final HashMap<String, String> props) throws Exception {
        throw new DatabaseException("MariaDB", "The CDatMariaDB could not invoked this method.");
    }

    /**
     * True for any non-empty class name containing "mariadb" in any case; for example
     * "org.mariadb.jdbc.Driver" matches.
     */
    public static boolean isMariaDbDriver(final String driverClass) {
        return !StringUtil.isEmpty(driverClass) && (StringUtil.containsIgnoreCase(driverClass, "mariadb") || StringUtil.containsIgnoreCase(driverClass, "cdata.jdbc.mariadb.MariaDBDriver"));
    }

}
