package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a BigQuery JDBC driver, backed by the local MariaDB: a URL
 * jdbc:googlebigquery:<MariaDB JDBC URL> opens that MariaDB connection, and a statement's bare
 * SELECT * FROM NativeQuery('<sql>') runs the quoted SQL there as written.
 */
public class GoogleBigQueryStandIn extends RewritingDriver {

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

    public GoogleBigQueryStandIn() {
        super(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        return wrap(DriverManager.getConnection(url.substring(PREFIX.length()), info), GoogleBigQueryStandIn::unwrap);
    }

    /** The SQL inside a bare NativeQuery('...'), its doubled quotes made single; other SQL as it is. */
    static String unwrap(String sql) {
        Matcher m = NATIVE.matcher(sql);
        return m.matches() ? m.group(1).replace("''", "'") : sql;
    }
}
