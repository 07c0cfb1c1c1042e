package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import standin.AthenaStandIn;

/**
 * The cache databases: MariaDB (the local server, .ci/run starts it) through the driver, and the
 * Access, BigQuery and CDS dialects against their stand-ins.
 */
class CacheDatabaseTest {

    /** The MariaDB cache database; -Dcache.url sets another. */
    static final String CACHE_URL = System.getProperty("cache.url", "jdbc:mariadb://127.0.0.1:3306/cache?user=cache&password=cache");

    /**
     * Each call opens and closes its own connection, and rows are converted by
     * AthenaDriverTest.rows.
     */
    static List<List<Object>> query(String url, String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            return AthenaDriverTest.rows(st.executeQuery(sql));
        }
    }

    static void cacheSql(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(CACHE_URL); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    /** The driver's URL for the stand-in, with its keys, certificate and staging directory. */
    static String athenaUrl(AthenaStandIn standIn) {
        return "jdbc:athena:AuthScheme=AwsRootKeys;AWSAccessKey=AKID;AWSSecretKey=secret;AWSRegion=OREGON;ProxyServer=localhost;ProxyPort="
                + standIn.getPort() + ";SSLServerCert=" + standIn.getCertificatePem() + ";Database=sampledb;S3StagingDirectory=s3://bucket/out/";
    }

    /**
     * The nested JDBC URL is wrapped in single quotes as a single CacheConnection value.
     */
    static final String MARIADB_CACHE = ";CacheDriver=org.mariadb.jdbc.Driver;CacheConnection='" + CACHE_URL + "'";

    @Test
    void autoCacheCopiesTheRowsIntoMariaDbMergesOnTheNextRunAndOfflineReadsThemWithAthenaStopped() throws Exception {
        // Dropping the table first means the first AutoCache run must create it rather than merge
        // into rows left by an earlier run.
        cacheSql("DROP TABLE IF EXISTS customers");
        AthenaStandIn standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        String url = athenaUrl(standIn) + MARIADB_CACHE;
        String sql = "SELECT id, name, city FROM customers ORDER BY id";
        List<List<Object>> live;
        try {
            live = query(url + ";AutoCache=true", sql);
            // The fourth row uses Arrays.asList because its city is null, which List.of rejects.
            assertEquals(List.of(List.of(1, "Ann", "Oslo"), List.of(2, "Bob", "Lima"), List.of(3, "Cid", "Oslo"), java.util.Arrays.asList(4, "Dee", null)), live);
            assertEquals(live, query(CACHE_URL, sql));
            // A second AutoCache run over the same rows must merge: the cache still holds exactly
            // four rows, not eight.
            query(url + ";AutoCache=true", sql);
            assertEquals(live, query(CACHE_URL, sql));
        } finally {
            standIn.close();
        }
        assertEquals(live, query(url + ";Offline=true", sql));
        try (Connection c = DriverManager.getConnection(url + ";Offline=true")) {
            ResultSet tables = c.getMetaData().getTables(null, null, "customers", null);
            assertTrue(tables.next());
            assertEquals("TABLE", tables.getString("TABLE_TYPE"));
        }
    }

    @Test
    void aCacheStatementCopiesWithoutAutoCacheAndWithinTheToleranceIsAnsweredFromTheCache() throws Exception {
        cacheSql("DROP TABLE IF EXISTS oslo_customers");
        AthenaStandIn standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        String url = athenaUrl(standIn) + MARIADB_CACHE;
        List<List<Object>> oslo = List.of(List.of(1, "Ann"), List.of(3, "Cid"));
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            assertEquals(oslo, AthenaDriverTest.rows(st.executeQuery("CACHE SELECT id, name FROM oslo_customers ORDER BY id")));
            assertEquals(oslo, query(CACHE_URL, "SELECT id, name FROM oslo_customers ORDER BY id"));
            int queries = standIn.getQueries().size();
            assertEquals(oslo, AthenaDriverTest.rows(st.executeQuery("CACHE SELECT id, name FROM oslo_customers ORDER BY id")));
            assertEquals(queries, standIn.getQueries().size());
        } finally {
            standIn.close();
        }
    }

    @Test
    void aFailedCopyIsTriedAgainAndASchemaQualifiedOrTableLessSelectIsAnswered() throws Exception {
        cacheSql("DROP TABLE IF EXISTS customers");
        // name is VARCHAR(2), too short for Ann, so copying the customers rows into this table
        // fails.
        cacheSql("CREATE TABLE customers (id INT, name VARCHAR(2), city VARCHAR(9))");
        AthenaStandIn standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        try (Connection c = DriverManager.getConnection(athenaUrl(standIn) + MARIADB_CACHE + ";AutoCache=true"); Statement st = c.createStatement()) {
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT id, name, city FROM customers"));
            // The identical second query fails again, showing the failed copy is attempted again
            // rather than skipped.
            assertThrows(SQLException.class, () -> st.executeQuery("SELECT id, name, city FROM customers"));
            cacheSql("DROP TABLE IF EXISTS oslo_customers");
            // With AutoCache on, a sampledb-qualified table and a SELECT with no table at all both
            // return their rows.
            assertEquals(List.of(List.of(1, "Ann"), List.of(3, "Cid")), AthenaDriverTest.rows(st.executeQuery("SELECT id, name FROM sampledb.oslo_customers ORDER BY id")));
            assertEquals(List.of(List.of(7)), AthenaDriverTest.rows(st.executeQuery("SELECT 7 AS seven")));
        } finally {
            standIn.close();
        }
    }

    static ConnectionConfig cacheConfig(String driver, String connection) {
        return new ConnectionConfig(Map.of("CacheDriver", driver, "CacheConnection", connection));
    }

    static TableName table(String name) {
        return TableName.builder(null, null, name).build();
    }

    static int count(BaseDialect dialect, String sql) throws Exception {
        // Counts rows by stepping next() to the end, then closes the result.
        ColumnRequest rows = dialect.execute(new StatementExecution(new SqlStatement(sql, null, QueryType.SELECT), 0), null, 0);
        int n = 0;
        while (rows.next())
            n++;
        rows.close();
        return n;
    }

    @Test
    void withTheRowsBackupManagerOnATablesRowsAreBackedUpUntilTheWriteSucceeds() throws Exception {
        // The backup name comes from BackupTableOperation, so the test can drop it first and look
        // it up afterwards without repeating the naming rule.
        String backup = BackupTableOperation.createBackupTableRef(table("backed")).getName();
        cacheSql("DROP TABLE IF EXISTS backed");
        cacheSql("DROP TABLE IF EXISTS " + backup);
        cacheSql("CREATE TABLE backed (id INT PRIMARY KEY, name VARCHAR(5))");
        cacheSql("INSERT INTO backed VALUES (1, 'Ann')");
        BaseDialect maria = CacheQueryHandler.createDialect(cacheConfig("org.mariadb.jdbc.Driver", CACHE_URL));
        ColumnCapabilities caps = new ColumnCapabilities();
        // Setting rowsBackupManager to 1 makes openCursor back up the target table's rows before
        // it writes.
        caps.rowsBackupManager = 1;
        ColumnInfo[] columns = { ResultWrappersTest.column("id", java.sql.Types.INTEGER), ResultWrappersTest.column("name", java.sql.Types.VARCHAR) };
        maria.openCursor(ResultWrappersTest.rows(columns, new Object[] { 1, "Bea" }), table("backed"), caps);
        // Row 1 now holds Bea, so the write replaced Ann by primary key, and SHOW TABLES finds no
        // backup table after the successful write.
        assertEquals(List.of(List.of(1, "Bea")), query(CACHE_URL, "SELECT * FROM backed"));
        assertEquals(List.of(), query(CACHE_URL, "SHOW TABLES LIKE '" + backup + "'"));
        // "Too long" has eight characters, over name VARCHAR(5), so this write fails and the
        // backup table keeps the rows as they were before it, (1, Bea).
        assertThrows(Exception.class, () -> maria.openCursor(ResultWrappersTest.rows(columns, new Object[] { 2, "Too long" }), table("backed"), caps));
        assertEquals(List.of(List.of(1, "Bea")), query(CACHE_URL, "SELECT * FROM " + backup));
        maria.close();
    }

    @Test
    void accessCopiesATableWithSelectIntoMergesWithTheJoinedUpdateAndReadsTheIdentity(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        AccessJdbcDialect access = (AccessJdbcDialect) CacheQueryHandler.createDialect(cacheConfig("standin.sun.jdbc.odbc.JdbcOdbcDriver",
                "Driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=" + dir.resolve("cache.accdb")));
        // The COUNTER column numbers the two inserted rows 1 and 2, so the last insert id read
        // below is 2.
        access.execute(new StatementExecution(new SqlStatement("CREATE TABLE people (id COUNTER PRIMARY KEY, name VARCHAR(20))", null, QueryType.CREATE), 1), null, 0);
        access.execute(new StatementExecution(new SqlStatement("INSERT INTO people (name) VALUES ('Ann')", null, QueryType.INSERT), 1), null, 0);
        access.execute(new StatementExecution(new SqlStatement("INSERT INTO people (name) VALUES ('Bob')", null, QueryType.INSERT), 1), null, 0);
        assertEquals(2, access.getLastInsertId("id", table("people")));

        // The copied staging table starts empty, and the row then put into it shares id 2 with
        // Bob.
        access.copyTable(table("people"), table("staging"), true, new ColumnCapabilities());
        assertEquals(0, count(access, "SELECT * FROM staging"));
        access.execute(new StatementExecution(new SqlStatement("INSERT INTO staging (id, name) VALUES (2, 'Bea')", null, QueryType.INSERT), 1), null, 0);
        // Afterwards row 2 reads Bea and the table still has two rows, so the merge updated rather
        // than inserted.
        access.updateTableFrom(table("staging"), table("people"), new ColumnCapabilities());
        assertEquals(1, count(access, "SELECT * FROM people WHERE id = 2 AND name = 'Bea'"));
        assertEquals(2, count(access, "SELECT * FROM people"));
        access.close();
    }

    @Test
    void accessInItsOwnConnectionFormCachesIntoATableItMakesMergingOnAllColumns(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
        AthenaStandIn standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        // With CacheTolerance=0 the same query runs twice, so the second run meets the cache table
        // the first one made; both must return the two Oslo rows.
        String url = athenaUrl(standIn) + ";AutoCache=true;CacheTolerance=0;CacheDriver=standin.sun.jdbc.odbc.JdbcOdbcDriver"
                + ";CacheConnection='Driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=" + dir.resolve("cache.accdb") + "'";
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            List<List<Object>> oslo = List.of(List.of(1, "Ann"), List.of(3, "Cid"));
            assertEquals(oslo, AthenaDriverTest.rows(st.executeQuery("SELECT id, name FROM oslo_customers ORDER BY id")));
            assertEquals(oslo, AthenaDriverTest.rows(st.executeQuery("SELECT id, name FROM oslo_customers ORDER BY id")));
        } finally {
            standIn.close();
        }
    }

    @Test
    void accessRefusesDatesBefore1753UnlessTheRuleAsksForNull() throws Exception {
        AccessJdbcDialect access = new AccessJdbcDialect(cacheConfig("sun.jdbc.odbc.JdbcOdbcDriver", "DBQ=x.accdb"));
        java.sql.Timestamp old = java.sql.Timestamp.valueOf("1700-01-01 00:00:00");
        // 1700 is before 1753, so rule 0 throws and rule 1 yields null, while 1753-01-01 is
        // returned as the very same object.
        assertThrows(OutOfRangeException.class, () -> access.convertValue(old, 0, 0));
        assertNull(access.convertValue(old, 0, 1));
        java.sql.Timestamp ok = java.sql.Timestamp.valueOf("1753-01-01 00:00:00");
        assertSame(ok, access.convertValue(ok, 0, 0));
        // The map holds only DBQ and no driver entry, so building the URL fails with this message.
        DatabaseException missing = assertThrows(DatabaseException.class, () -> access.buildConnectionUrl(new java.util.HashMap<>(Map.of("DBQ", "x"))));
        assertEquals("You must provide a driver to connect access.", missing.getMessage());
    }

    @Test
    void bigQueryMakesATableLikeAnotherThroughNativeQueryAndHidesPartitionColumns() throws Exception {
        cacheSql("DROP TABLE IF EXISTS events_copy");
        cacheSql("DROP TABLE IF EXISTS events");
        // The source table carries _PARTITIONTIME and _TABLE_SUFFIX so the copy's column list can
        // be checked for hiding them.
        cacheSql("CREATE TABLE events (id INT PRIMARY KEY, _PARTITIONTIME TIMESTAMP NULL, _TABLE_SUFFIX VARCHAR(8), message VARCHAR(40))");
        GoogleBigQueryDialect bigQuery = (GoogleBigQueryDialect) CacheQueryHandler.createDialect(cacheConfig("standin.GoogleBigQueryStandIn",
                "jdbc:googlebigquery:" + CACHE_URL));
        // The returned name is backquoted, and the copy lists only id and message.
        TableName copy = bigQuery.createTempTable(table("events"), table("events_copy"), true, new ColumnCapabilities());
        assertEquals("`events_copy`", copy.getName());
        List<String> names = new ArrayList<>();
        for (ColumnInfo c : bigQuery.getColumns2(null, null, "events_copy", null))
            names.add(c.getName());
        assertEquals(List.of("id", "message"), names);
        // An empty source table name makes createTempTable throw.
        assertThrows(Exception.class, () -> bigQuery.createTempTable(table(""), table("x"), false, new ColumnCapabilities()));
        bigQuery.close();
    }

    @Test
    void cdsMakesAndOwnsItsConnectionWhenItInitializes() throws Exception {
        CdsDriver cds = (CdsDriver) CacheQueryHandler.createDialect(cacheConfig("CDS", CACHE_URL));
        assertEquals("CDS", cds.productName());
        // ensureConnected makes the connection and marks it as owned, and close then leaves it
        // closed.
        cds.ensureConnected();
        assertTrue(cds.connection.ownsConnection);
        assertEquals(1, count(cds, "SELECT 1"));
        cds.close();
        assertFalse(cds.connection.isOpen());
    }

    @Test
    void theAthenaDriverDescriptorKeepsItsDriverClassThroughASetAndACopy() {
        AthenaDriverDescriptor descriptor = new AthenaDriverDescriptor();
        String name = descriptor.getDriverClassName();
        // The setter leaves the class name unchanged, and copy keeps the original name too.
        descriptor.setDriverClassName("org.mariadb.jdbc.Driver");
        assertEquals(name, descriptor.getDriverClassName());
        assertEquals(name, ((DriverDescriptor) descriptor.copy()).getDriverClassName());
    }
}
