package standin.sun.jdbc.odbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.RewritingDriver;

/**
 * Stand-in for the JDBC-ODBC bridge to an Access database: takes the Access dialect's
 * jdbc:odbc:Driver=...;DBQ=<file>; URLs and opens the DBQ file with UCanAccess (a new Access
 * 2010 file when it does not exist).
 */
public class JdbcOdbcDriver extends RewritingDriver {

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public JdbcOdbcDriver() {
        super("jdbc:odbc:");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String dbq = null;
        for (String part : url.substring("jdbc:odbc:".length()).split(";"))
            if (part.regionMatches(true, 0, "DBQ=", 0, 4))
                dbq = part.substring(4);
        // A URL naming only a DSN throws here, though the real bridge would look that DSN up
        // through ODBC.
        if (dbq == null)
            throw new SQLException("The URL names no DBQ file.");
        return wrap(DriverManager.getConnection("jdbc:ucanaccess://" + dbq + ";newDatabaseVersion=V2010", info), JdbcOdbcDriver::rewrite);
    }

    private static final Pattern SELECT_INTO = Pattern.compile("^\\s*SELECT (.+?) INTO (\\S+) FROM (.+?);?\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern JOINED_UPDATE = Pattern.compile("^\\s*UPDATE (\\S+) AS A RIGHT JOIN (\\S+) AS B ON \\((.*)\\) SET (.+)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Access SQL that UCanAccess lacks, in the form it takes: SELECT ... INTO becomes CREATE TABLE
     * ... AS (SELECT ...) WITH DATA, and the joined UPDATE (update or insert through RIGHT JOIN)
     * a MERGE.
     */
    static String rewrite(String sql) {
        Matcher m = SELECT_INTO.matcher(sql);
        if (m.matches())
            return "CREATE TABLE " + m.group(2) + " AS (SELECT " + m.group(1) + " FROM " + m.group(3) + ") WITH DATA";
        m = JOINED_UPDATE.matcher(sql);
        if (!m.matches())
            return sql;
        List<String> targets = new ArrayList<>(), sources = new ArrayList<>();
        for (String assignment : m.group(4).split(",")) {
            String[] sides = assignment.split("=");
            targets.add(sides[0].trim().substring(2));
            sources.add(sides[1].trim());
        }
        List<String> updates = new ArrayList<>();
        for (int i = 0; i < targets.size(); i++)
            if (!m.group(3).contains("A." + targets.get(i) + "="))
                updates.add("A." + targets.get(i) + "=" + sources.get(i));
        return "MERGE INTO " + m.group(1) + " AS A USING " + m.group(2) + " AS B ON (" + m.group(3) + ")"
                + (updates.isEmpty() ? "" : " WHEN MATCHED THEN UPDATE SET " + String.join(",", updates))
                + " WHEN NOT MATCHED THEN INSERT (" + String.join(",", targets) + ") VALUES (" + String.join(",", sources) + ")";
    }
}
