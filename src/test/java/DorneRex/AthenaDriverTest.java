/*
 * Runs the JDBC driver end to end through DriverManager against one shared AthenaStandIn service.
 * It covers connecting, reading typed CSV results and paged results, passthrough, inserts,
 * prepared statements, NativeQuery and NativeExecute, the catalog calls, query caching and
 * credentials files. connect(more) appends the staging directory and any extra settings to the
 * base URL, and rows() reads a whole result set into lists through getObject. The service keeps
 * its query log and inserted rows across tests, so assertions search the log or compare its size
 * before and after.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.AthenaStandIn;

/**
 * The driver's jobs through DriverManager against the stand-in: connect, SELECT in both fetch
 * modes, passthrough, INSERT, NativeQuery, the catalog calls and a failing query.
 */
class AthenaDriverTest {

    static AthenaStandIn standIn;
    static String url;

    @BeforeAll
    static void start() throws Exception {
        standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        // The URL is "jdbc:athena:" followed by semicolon settings; S3StagingDirectory is left out
        // so that connect adds it and one test can connect without it, and Database=sampledb makes
        // unqualified table names resolve there.
        url = "jdbc:athena:AuthScheme=AwsRootKeys;AWSAccessKey=AKID;AWSSecretKey=secret;AWSRegion=OREGON;ProxyServer=localhost;ProxyPort="
                + standIn.getPort() + ";SSLServerCert=" + standIn.getCertificatePem() + ";Database=sampledb";
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.close();
    }

    static Connection connect(String more) throws SQLException {
        // more must begin with ';' or be empty; otherwise it would run into the staging
        // directory's value.
        return DriverManager.getConnection(url + ";S3StagingDirectory=s3://bucket/out/" + more);
    }

    static List<List<Object>> rows(ResultSet rs) throws SQLException {
        List<List<Object>> rows = new ArrayList<>();
        while (rs.next()) {
            List<Object> row = new ArrayList<>();
            // JDBC columns are numbered from 1, and getObject returns the driver's Java types,
            // such as Integer, BigDecimal, Date and Boolean.
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                row.add(rs.getObject(i));
            rows.add(row);
        }
        return rows;
    }

    private static List<List<Object>> query(String more, String sql) throws SQLException {
        // All rows are read into lists before the statement and connection are closed.
        try (Connection c = connect(more); Statement st = c.createStatement()) {
            return rows(st.executeQuery(sql));
        }
    }

    /**
     * Customer 1 has orders 10 and 11, and DESC returns 11 first.
     */
    static final String ORDERS = "SELECT id, amount, ordered, shipped FROM orders WHERE customer_id = 1 ORDER BY id DESC";

    @Test
    void connectsAndAConnectionWithoutStagingDirectoryFails() throws Exception {
        try (Connection c = connect("")) {
            assertFalse(c.isClosed());
        }
        // The factory's missing-property message reaches the caller unchanged as an SQLException.
        SQLException ex = assertThrows(SQLException.class, () -> DriverManager.getConnection(url));
        assertEquals("The connection property 'S3StagingDirectory' must be specified.", ex.getMessage());
    }

    @Test
    void theDriverTakesOnlyItsUrlsListsItsPublicPropertiesAndRefusesWhatItLacks() throws Exception {
        // No registered driver accepts a jdbc:other URL, so DriverManager throws.
        assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:other:Database=x"));
        List<DriverPropertyInfo> info = Arrays.asList(DriverManager.getDriver(url).getPropertyInfo(url, null));
        DriverPropertyInfo auth = info.stream().filter(p -> p.name.equals("AuthScheme")).findFirst().orElseThrow();
        assertEquals("AwsRootKeys", auth.value);
        assertTrue(auth.required && Arrays.asList(auth.choices).contains("AwsIAMRoles"));
        // AccessKey is a derived property name from the factory, not one the user sets, so the
        // driver does not list it.
        assertTrue(info.stream().noneMatch(p -> p.name.equals("AccessKey")));
        try (Connection c = connect("")) {
            assertThrows(SQLFeatureNotSupportedException.class, () -> c.prepareCall("SELECT 1"));
        }
    }

    @Test
    void selectReadsTheResultCsvTyped() throws Exception {
        try (Connection c = connect(""); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(ORDERS)) {
            assertEquals(Types.INTEGER, rs.getMetaData().getColumnType(1));
            // BigDecimal keeps the scale of the data, so 7.25 and 25.50 compare equal only with
            // those exact strings.
            assertEquals(List.of(List.of(11, new BigDecimal("7.25"), java.sql.Date.valueOf("2024-02-10"), false),
                    List.of(10, new BigDecimal("25.50"), java.sql.Date.valueOf("2024-01-05"), true)), rows(rs));
            ResultSet dee = st.executeQuery("SELECT id, city FROM customers WHERE id = 4");
            assertTrue(dee.next());
            // Column lookup by name ignores case, so "ID" finds the id column.
            assertEquals(4, dee.getInt("ID"));
            assertNull(dee.getString(2));
            // Customer 4 has no city, so getString returns null and wasNull reports it.
            assertTrue(dee.wasNull());
            assertThrows(SQLException.class, () -> dee.getString("nosuch"));
        }
    }

    @Test
    void getQueryResultsPagesAndPassthroughGiveTheSameRows() throws Exception {
        List<List<Object>> all = query("", "SELECT id, name FROM customers ORDER BY id");
        assertEquals(4, all.size());
        // PageSize 2 splits the four customers into two pages, yet the rows equal the default CSV
        // read.
        assertEquals(all, query(";ResultFetcher=GetQueryResults;PageSize=2", "SELECT id, name FROM customers ORDER BY id"));
        String text = "SELECT id, name FROM \"sampledb\".\"customers\"   ORDER BY id";
        assertEquals(all, query(";QueryPassthrough=true", text));
        // With passthrough the text reaches the service unchanged, quoted names and extra spaces
        // included.
        assertTrue(standIn.getQueries().contains(text));
    }

    @Test
    void insertCountsItsRowsAndALaterSelectSeesThem() throws Exception {
        try (Connection c = connect(""); Statement st = c.createStatement()) {
            assertEquals(1, st.executeUpdate("INSERT INTO logs.events (level, message) VALUES ('DEBUG', 'inserted')"));
            assertEquals(List.of(List.of("inserted")), rows(st.executeQuery("SELECT message FROM logs.events WHERE level = 'DEBUG'")));
        }
    }

    @Test
    void aPreparedSelectSendsItsValuesAndEachValueGetsItsOwnRowsFromTheLocalCache() throws Exception {
        // Only the service's query log is checked afterwards, so the values are not part of the
        // text that was sent.
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("SELECT name FROM customers WHERE city = ? ORDER BY name")) {
            ps.setString(1, "Oslo");
            assertEquals(List.of(List.of("Ann"), List.of("Cid")), rows(ps.executeQuery()));
            ps.setString(1, "Lima");
            // A new value gives its own rows, not the rows cached for Oslo.
            assertEquals(List.of(List.of("Bob")), rows(ps.executeQuery()));
        }
        // The sent text has the quoted column and a placeholder instead of the value.
        assertTrue(standIn.getQueries().stream().anyMatch(q -> q.contains("\"city\" = ?")));
    }

    @Test
    void aPreparedInsertBindsItsValuesInAthenaAndInATempTableAndAnUnsetOneFails() throws Exception {
        try (Connection c = connect(""); PreparedStatement ps = c.prepareStatement("INSERT INTO logs.events (level, message, bytes) VALUES (?, ?, ?)");
                PreparedStatement bins = c.prepareStatement("INSERT INTO #bins (bin, qty) VALUES (?, ?), (?, ?)")) {
            ps.setString(1, "TRACE");
            ps.setString(2, "two '' quotes");
            ps.setLong(3, 7);
            assertEquals(1, ps.executeUpdate());
            // The value comes back with both quotes, and the BIGINT column reads as Long 7.
            assertEquals(List.of(List.of("two '' quotes", 7L)), rows(c.createStatement().executeQuery("SELECT message, bytes FROM logs.events WHERE level = 'TRACE'")));
            ps.setString(1, "UNSET");
            ps.setNull(2, Types.VARCHAR);
            ps.setNull(3, Types.BIGINT);
            assertEquals(1, ps.executeUpdate());
            // setNull stores real nulls in both columns.
            assertEquals(List.of(Arrays.asList(null, null)), rows(c.createStatement().executeQuery("SELECT message, bytes FROM logs.events WHERE level = 'UNSET'")));
            bins.setString(1, "A1");
            bins.setInt(2, 5);
            bins.setString(3, "B2");
            bins.setInt(4, 9);
            // One statement with two VALUES tuples counts 2 rows.
            assertEquals(2, bins.executeUpdate());
            // The values were set with setInt but are read back from #bins as strings.
            assertEquals(List.of(List.of("A1", "5"), List.of("B2", "9")), rows(c.createStatement().executeQuery("SELECT * FROM #bins")));
            bins.clearParameters();
            bins.setString(1, "C3");
            // After clearParameters only the first of four parameters is set, so binding fails
            // with this message prefix.
            SQLException unset = assertThrows(SQLException.class, bins::executeUpdate);
            assertTrue(unset.getMessage().startsWith("Unable to bind the parameter: "), unset.getMessage());
        }
    }

    @Test
    void nativeQueryRunsItsTextAndRejectsAnOuterOrderBy() throws Exception {
        // The quoted text inside NativeQuery is run, and SELECT * returns its single column.
        assertEquals(List.of(List.of("Lima")), query("", "SELECT * FROM NativeQuery('SELECT city FROM sampledb.customers WHERE id = 2')"));
        SQLException ex = assertThrows(SQLException.class,
                () -> query("", "SELECT * FROM NativeQuery('SELECT city FROM sampledb.customers') ORDER BY city"));
        assertEquals("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.", ex.getMessage());
    }

    @Test
    void getTablesAndGetColumnsListTheSeed() throws Exception {
        try (Connection c = connect("")) {
            DatabaseMetaData md = c.getMetaData();
            List<List<Object>> tables = rows(md.getTables(null, "sampledb", "%", null));
            // Column index 2 is TABLE_NAME in the JDBC getTables layout.
            assertEquals(List.of("customers", "orders", "oslo_customers"), tables.stream().map(r -> r.get(2)).sorted().toList());
            assertTrue(rows(md.getTables(null, "logs", "%", null)).stream().anyMatch(r -> r.get(2).equals("events")));
            // Indexes 3 and 4 are COLUMN_NAME and DATA_TYPE, and the columns come back in table
            // order.
            assertEquals(List.of(List.of("id", Types.INTEGER), List.of("customer_id", Types.INTEGER), List.of("amount", Types.DECIMAL),
                    List.of("ordered", Types.DATE), List.of("shipped", Types.BOOLEAN)),
                    rows(md.getColumns(null, "sampledb", "orders", "%")).stream().map(r -> List.of(r.get(3), r.get(4))).toList());
            // '_' matches one character, so "ord_rs" finds orders, and "%ed" keeps ordered and
            // shipped.
            assertEquals(List.of("ordered", "shipped"), rows(md.getColumns(null, "sampledb", "ord_rs", "%ed")).stream().map(r -> r.get(3)).toList());
        }
    }

    @Test
    void aQueryTheServiceFailsGivesItsReason() throws Exception {
        SQLException ex = assertThrows(SQLException.class, () -> query("", "SELECT nosuch FROM customers"));
        assertTrue(ex.getMessage().contains("nosuch"), ex.getMessage());
    }

    @Test
    void nativeExecuteSendsTheNativeTextAloneAndPivotIsWrittenOut() throws Exception {
        try (Connection c = connect(""); Statement st = c.createStatement()) {
            st.execute("NativeExecute CREATE TABLE sampledb.native_made (a INTEGER)");
            // The NativeExecute prefix is removed, and only the rest of the text is sent.
            assertTrue(standIn.getQueries().contains("CREATE TABLE sampledb.native_made (a INTEGER)"), standIn.getQueries().toString());
            // The native INSERT still reports its count of two rows.
            assertEquals(2, st.executeUpdate("NativeExecute INSERT INTO sampledb.native_made VALUES (44), (45)"));
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM customers PIVOT (COUNT(id) FOR city IN ('Oslo', 'Lima'))"));
            List<String> sent = standIn.getQueries();
            // The query fails, but the last text the service received has the PIVOT clause written
            // out with quoted identifiers.
            assertTrue(sent.get(sent.size() - 1).endsWith("PIVOT (COUNT(\"id\") FOR \"city\" IN ('Oslo', 'Lima'))"), sent.toString());
        }
    }

    @Test
    void getQueryResultsStreamPagesTheRowsAndALaterFailureCannotBeRetried() throws Exception {
        // The cross join gives many rows, so a page size of 1 forces many pages.
        String sql = "SELECT o.id, c.id FROM orders o CROSS JOIN customers c ORDER BY o.id, c.id";
        String more = ";ResultFetcher=GetQueryResultsStream;PageSize=1;TestingPageSize=1";
        assertEquals(query("", sql), query(more, sql));
        try (Connection c = connect(more); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            for (int i = 0; i < 5; i++)
                assertTrue(rs.next());
            // After five rows the service's results expire, so the next page request fails.
            standIn.expireResults();
            SQLException ex = assertThrows(SQLException.class, rs::next);
            // In stream mode a failed page is not retried, and the error says so.
            assertTrue(ex.getMessage().startsWith("The operation failed and cannot be retried when using GetQueryResultsStream."), ex.getMessage());
        }
    }

    @Test
    void aRepeatedSelectRunsOnceWithLocalOrCloudCachingAndTwiceWithNone() throws Exception {
        for (String level : List.of("Local", "Cloud", "None")) {
            int before = standIn.getQueries().size();
            try (Connection c = connect(";QueryCachingLevel=" + level); Statement st = c.createStatement()) {
                String sql = "SELECT name FROM customers WHERE id = 1";
                assertEquals(List.of(List.of("Ann")), rows(st.executeQuery(sql)));
                assertEquals(List.of(List.of("Ann")), rows(st.executeQuery(sql)));
                // Only Cloud keeps a named query while the connection is open.
                assertEquals(level.equals("Cloud") ? 1 : 0, standIn.getNamedQueries().size(), level);
            }
            // With Local or Cloud the second run is served without sending the query again, so the
            // service sees 1 query; with None it sees 2.
            assertEquals(level.equals("None") ? 2 : 1, standIn.getQueries().size() - before, level);
            // The Cloud named query is gone once the connection is closed.
            assertEquals(List.of(), standIn.getNamedQueries());
        }
    }

    @Test
    void theKeysComeFromTheCredentialsFileProfile() throws Exception {
        java.nio.file.Path file = java.nio.file.Files.createTempFile("credentials", "");
        // The file has spaces around '='; only the standin profile holds the keys the service
        // accepts.
        java.nio.file.Files.writeString(file, "[default]\naws_access_key_id = nobody\naws_secret_access_key = wrong\n\n[standin]\naws_access_key_id = AKID\naws_secret_access_key = secret\n");
        // The URL's keys are blanked, so only the profile can supply working keys; the profile
        // name is appended by each call.
        String more = ";AuthScheme=AwsCredentialsFile;AWSAccessKey=;AWSSecretKey=;AWSCredentialsFile=" + file + ";AWSCredentialsFileProfile=";
        assertEquals(List.of(List.of("Lima")), query(more + "standin", "SELECT city FROM customers WHERE id = 2"));
        SQLException ex = assertThrows(SQLException.class, () -> connect(more + "other"));
        // A missing profile already fails at connect, before any query is sent.
        assertEquals("The profile [other] is not in the AWS credentials file.", ex.getMessage());
    }
}
