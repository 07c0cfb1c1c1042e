package DorneRex;

import static DorneRex.CacheDatabaseTest.CACHE_URL;
import static DorneRex.CacheDatabaseTest.cacheSql;
import static DorneRex.CacheDatabaseTest.query;
import static DorneRex.AthenaDriverTest.rows;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.AthenaStandIn;

/**
 * The engine's execution steps where the engine hands them a query: the #TEMP statements through
 * the driver (binder, LOADMEMORY probe, MEMORYQUERY), the cache merge (UPSERT over merge-delete),
 * and the planner and query step from their entries.
 */
class ExecutionStepsTest {

    /**
     * Shared by every test except the one that has to stop its service.
     */
    static AthenaStandIn standIn;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is passed to start. The credentials map holds one key id and its secret.
        standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.close();
    }

    static String url(AthenaStandIn athena) {
        return CacheDatabaseTest.athenaUrl(athena);
    }

    /**
     * The driver's Connection is a java.lang.reflect.Proxy whose invocation handler is the
     * ProxyConnection. A ServiceContext built from its config and handler lets the steps see the
     * #TEMP tables made through this connection.
     */
    static ServiceContext service(Connection c) {
        ProxyConnection connection = (ProxyConnection) java.lang.reflect.Proxy.getInvocationHandler(c);
        return new ServiceContext(connection.config, connection.handler);
    }

    @Test
    void insertSelectIntoTempTakesTheColumnsOfAOneRowProbeAndLoadsEveryRow() throws Exception {
        try (Connection c = DriverManager.getConnection(url(standIn)); Statement st = c.createStatement()) {
            // In the seed data, customer 1 has two orders. The #firsts table takes its column
            // names and JDBC types (INTEGER, DECIMAL) from the query.
            assertEquals(2, st.executeUpdate("INSERT INTO #firsts SELECT id, amount FROM orders WHERE customer_id = 1"));
            ResultSetMetaData meta = st.executeQuery("SELECT * FROM #firsts").getMetaData();
            assertEquals(List.of("id", "amount"), List.of(meta.getColumnName(1), meta.getColumnName(2)));
            assertEquals(List.of(Types.INTEGER, Types.DECIMAL), List.of(meta.getColumnType(1), meta.getColumnType(2)));
        }
    }

    @Test
    void selectFromTempIsAnsweredFromMemoryWithTheServiceStopped() throws Exception {
        AthenaStandIn athena = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        try (Connection c = DriverManager.getConnection(url(athena)); Statement st = c.createStatement()) {
            assertEquals(2, st.executeUpdate("INSERT INTO #names (id, name) VALUES (1, 'Ann'), (2, 'Bob')"));
            // Once the service is stopped, the SELECT can only succeed if #names is served from
            // driver memory.
            athena.close();
            assertEquals(List.of(List.of("1", "Ann"), List.of("2", "Bob")), rows(st.executeQuery("SELECT * FROM #names")));
        }
    }

    @Test
    void valuesBoundIntoTempAreReadAsTheLocaleWritesTheColumnsType() throws Exception {
        // Locale.setDefault is JVM-wide, so the old locale is restored in finally even if an
        // assertion fails.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try (Connection c = DriverManager.getConnection(url(standIn)); Statement st = c.createStatement()) {
            st.executeUpdate("INSERT INTO #orders SELECT id, amount, ordered FROM orders WHERE id = 10");
            // The first insert fixes the column types. Under the US locale, '1,234.5' reads as
            // 1234.5 and comes back at the column's scale of two as 1234.50, and the date string
            // becomes a java.sql.Date.
            st.executeUpdate("INSERT INTO #orders (id, amount, ordered) VALUES (20, '1,234.5', '2024-04-01')");
            assertEquals(List.of(List.of(10, new BigDecimal("25.50"), java.sql.Date.valueOf("2024-01-05")),
                    List.of(20, new BigDecimal("1234.50"), java.sql.Date.valueOf("2024-04-01"))), rows(st.executeQuery("SELECT * FROM #orders")));
            // The '?' has no bound value, so the insert fails with a bind error.
            SQLException unbound = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO #orders (id) VALUES (?)"));
            assertTrue(unbound.getMessage().startsWith("Unable to bind the parameter"), unbound.getMessage());
            // One query column cannot fill the three-column #orders table.
            SQLException width = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO #orders SELECT id FROM orders"));
            assertEquals("The query column count doesn't match the column count in the #TEMP table", width.getMessage());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    void autoCacheUpsertsByTheKeyDeletingTheMatchingRowsBeforeTheInsert() throws Exception {
        // The cache starts with row 10 holding a stale amount and row 99 holding a row the query
        // does not return.
        cacheSql("DROP TABLE IF EXISTS orders");
        cacheSql("CREATE TABLE orders (id INT PRIMARY KEY, amount DECIMAL(10,2))");
        cacheSql("INSERT INTO orders VALUES (10, 0.00), (99, 1.00)");
        // Expected result: row 10 takes the service value 25.50, rows 11 to 14 are added, and row
        // 99 is left untouched.
        List<List<Object>> merged = List.of(List.of(10, new BigDecimal("25.50")), List.of(11, new BigDecimal("7.25")),
                List.of(12, new BigDecimal("99.00")), List.of(13, new BigDecimal("12.00")), List.of(14, new BigDecimal("3.10")),
                List.of(99, new BigDecimal("1.00")));
        String sql = "SELECT id, amount FROM orders ORDER BY id";
        // The same rows come back through the driver with AutoCache and straight from the cache
        // database, so the merge was written to the cache.
        assertEquals(merged, query(url(standIn) + CacheDatabaseTest.MARIADB_CACHE + ";AutoCache=true", sql));
        assertEquals(merged, query(CACHE_URL, sql));
    }

    @Test
    void itemPlannerRunsItsTextIntoTheResultTarget() throws Exception {
        try (Connection c = DriverManager.getConnection(url(standIn))) {
            // Fields are set directly before build. build runs queryText, stores the rows in
            // resultTarget, and returns a cursor whose getObject index starts at 0.
            ItemPlanner planner = new ItemPlanner();
            planner.connection = service(c);
            planner.queryText = "SELECT name FROM customers WHERE city = 'Oslo' ORDER BY id";
            planner.resultTarget = "#oslo";
            ColumnRequest kept = planner.build();
            assertTrue(kept.next());
            assertEquals("Ann", kept.getObject(0));
            assertTrue(kept.next());
            assertEquals("Cid", kept.getObject(0));
            assertFalse(kept.next());
            // The target table holds the same two rows the cursor returned.
            assertEquals(2, planner.connection.getTable("#oslo").getRows().size());
        }
    }

    @Test
    void queryStepSubmitsAtMostMaxResultsRowsToItsTable() throws Exception {
        try (Connection c = DriverManager.getConnection(url(standIn))) {
            QueryStepOperation step = new QueryStepOperation();
            step.connection = service(c);
            step.statement = SqlStatement.prepare(step.connection.config, "SELECT id FROM orders WHERE shipped = TRUE");
            step.tableName = "#shipped";
            // The table must end up holding exactly maxResults rows.
            step.maxResults = 2;
            step.execute();
            assertEquals(2, step.connection.getTable("#shipped").getRows().size());
        }
    }
}
