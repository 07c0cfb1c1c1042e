package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a BigQuery JDBC driver, backed by the local MariaDB: a URL
 * jdbc:googlebigquery:<MariaDB JDBC URL> opens that MariaDB connection, and a statement's bare
 * SELECT * FROM NativeQuery('<sql>') runs the quoted SQL there as written.
 */
public class GoogleBigQueryStandIn implements Driver {

    static {
        try {
            DriverManager.registerDriver(new GoogleBigQueryStandIn());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    static final String PREFIX = "jdbc:googlebigquery:";
    private static final Pattern NATIVE = Pattern.compile("^\\s*SELECT\\s+\\*\\s+FROM\\s+NativeQuery\\s*\\(\\s*'((?:[^']|'')*)'\\s*\\)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        return RewritingConnection.wrap(DriverManager.getConnection(url.substring(PREFIX.length()), info), GoogleBigQueryStandIn::unwrap);
    }

    /** The SQL inside a bare NativeQuery('...'), its doubled quotes made single; other SQL as it is. */
    static String unwrap(String sql) {
        Matcher m = NATIVE.matcher(sql);
        return m.matches() ? m.group(1).replace("''", "'") : sql;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
