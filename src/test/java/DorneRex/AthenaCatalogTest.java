/*
 * Exercises the driver's metadata and catalog behavior end to end through JDBC connections from
 * AthenaDriverTest.connect, with extra connection-string properties appended. All tests share the
 * server that AthenaDriverTest.start brings up. Several tests check which service actions standIn
 * recorded: they note the length of its action list before working and inspect only the later
 * entries, so calls made by other tests don't count. Tests that create tables or views drop them
 * in finally blocks, so the shared sampledb database looks the same to the tests that follow.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The catalog jobs through DriverManager against the stand-in: Glue discovery, the schema cache,
 * getSchemas/getCatalogs/getProcedures and the CreateSchema procedure.
 */
class AthenaCatalogTest {

    /**
     * Starts the shared server once for the class; connect, rows and standIn all depend on it.
     */
    @BeforeAll
    static void start() throws Exception {
        AthenaDriverTest.start();
    }

    /**
     * Stops the shared server after the last test of this class.
     */
    @AfterAll
    static void stop() throws Exception {
        AthenaDriverTest.stop();
    }

    /**
     * Keeps only the listed 0-based positions of each getColumns row for a table pattern in
     * sampledb; the assertions show 2 is the table name, 3 the column name and 5 the type name.
     */
    private static List<List<Object>> columns(DatabaseMetaData md, String table, int... fields) throws SQLException {
        return AthenaDriverTest.rows(md.getColumns(null, "sampledb", table, "%")).stream()
                .map(r -> java.util.Arrays.stream(fields).mapToObj(r::get).toList()).toList();
    }

    /**
     * Entries before start belong to earlier work and are excluded; read this after the connection
     * closes so every call made is already logged.
     */
    private static List<String> actionsSince(int start) {
        List<String> all = AthenaDriverTest.standIn.getActions();
        return all.subList(start, all.size());
    }

    @Test
    void glueListsTheTablesTypedAndOnlyTheColumnsOfTheTableAskedForWithTheS3PathOfTables() throws Exception {
        // Records the log length before connecting, so the checks at the end see only this test's
        // calls.
        int start = AthenaDriverTest.standIn.getActions().size();
        // Discovers metadata through Glue, adds the _S3Path column and reports each table's type.
        try (Connection c = AthenaDriverTest.connect(";MetadataDiscoveryMethod=Glue;ShowS3FilePath=true;IncludeTableTypes=true")) {
            DatabaseMetaData md = c.getMetaData();
            // With pattern % and null types, all three objects are listed with their Glue types,
            // the view as VIRTUAL_VIEW.
            assertEquals(List.of(List.of("customers", "EXTERNAL_TABLE"), List.of("orders", "EXTERNAL_TABLE"), List.of("oslo_customers", "VIRTUAL_VIEW")),
                    AthenaDriverTest.rows(md.getTables(null, "sampledb", "%", null)).stream().map(r -> List.of(r.get(2), r.get(3))).toList());
            // The pattern oslo% matches only the view, so no columns of customers or orders leak
            // into the result.
            assertEquals(List.of(List.of("oslo_customers", "id", "int"), List.of("oslo_customers", "name", "string")), columns(md, "oslo%", 2, 3, 5));
            // Because ShowS3FilePath is on, _S3Path is appended after the table's own columns.
            assertEquals(List.of("id", "name", "city", "_S3Path"), columns(md, "customers", 3).stream().map(r -> r.get(0)).toList());
            try (Statement st = c.createStatement()) {
                // Creates a table after the listing above, to show that it also gets _S3Path.
                st.execute("NativeExecute CREATE TABLE sampledb.visits (a INTEGER)");
                try {
                    assertEquals(List.of("a", "_S3Path"), columns(md, "visits", 3).stream().map(r -> r.get(0)).toList());
                } finally {
                    // Runs even if the assertion fails, keeping the shared database unchanged.
                    st.execute("NativeExecute DROP TABLE sampledb.visits");
                }
            }
        }
        // Together with the next check, this proves the listing went through Glue's GetTables and
        // not Athena's ListTableMetadata.
        assertTrue(actionsSince(start).contains("AWSGlue.GetTables"));
        assertFalse(actionsSince(start).contains("AmazonAthena.ListTableMetadata"));
    }

    @Test
    void getColumnsTakesTheColumnCommentsFromTheSchemaCacheTheTableListingFilled() throws Exception {
        int start = AthenaDriverTest.standIn.getActions().size();
        try (Connection c = AthenaDriverTest.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            // Uses default discovery; positions 3 and 7 give each column's name and its comment,
            // and amount is the third column of orders.
            List<List<Object>> first = columns(md, "orders", 3, 7);
            assertEquals(List.of("amount", "Total in EUR"), first.get(2));
            // A second call gives identical rows; the action checks below show that comments come
            // from the cache filled by the listing, not from a per-table GetTableMetadata call.
            assertEquals(first, columns(md, "orders", 3, 7));
        }
        assertTrue(actionsSince(start).contains("AmazonAthena.ListTableMetadata"));
        assertFalse(actionsSince(start).contains("AmazonAthena.GetTableMetadata"));
    }

    @Test
    void aTableMadeAfterTheListingFilledTheSchemaCacheIsLookedUpByItself(@TempDir Path dir) throws Exception {
        // Location makes CreateSchema write its file into the temporary directory.
        try (Connection c = AthenaDriverTest.connect(";Location=" + dir); Statement st = c.createStatement()) {
            // Fills the schema cache from the listing before visits exists.
            columns(c.getMetaData(), "orders", 3);
            st.execute("NativeExecute CREATE TABLE sampledb.visits (a INTEGER)");
            try {
                // visits is missing from the cache, so CreateSchema must look it up on its own;
                // the file lists its single column.
                st.executeQuery("EXEC CreateSchema TableName = 'visits'");
                assertEquals(List.of("<rsb:info title=\"visits\">", "  <attr name=\"a\" type=\"integer\"/>", "</rsb:info>"),
                        Files.readAllLines(dir.resolve("visits.rsd")));
            } finally {
                st.execute("NativeExecute DROP TABLE sampledb.visits");
            }
            // A view whose column query fails reports the failure instead of no columns.
            st.execute("NativeExecute CREATE FORCE VIEW sampledb.broken AS SELECT a FROM sampledb.nothere");
            try {
                assertThrows(SQLException.class, () -> columns(c.getMetaData(), "broken", 3));
            } finally {
                st.execute("NativeExecute DROP VIEW sampledb.broken");
            }
        }
    }

    @Test
    void flatteningSplitsTheStructWithItsDecimalAndTheArrayInGetColumnsAndTheSelectAndKeepsTheMap() throws Exception {
        // FlattenObjects splits struct fields into dotted columns; with FlattenArrays=-1 the array
        // pages becomes one column per element, three here.
        try (Connection c = AthenaDriverTest.connect(";FlattenObjects=true;FlattenArrays=-1"); Statement st = c.createStatement()) {
            // The struct client becomes client.ip and client.cost, which keeps decimal(10,2); the
            // map hits stays one varchar column.
            assertEquals(List.of(List.of("id", "integer"), List.of("client.ip", "string"), List.of("client.cost", "decimal(10,2)"), List.of("pages[0]", "string"),
                    List.of("pages[1]", "string"), List.of("pages[2]", "string"), List.of("hits", "varchar")),
                    AthenaDriverTest.rows(c.getMetaData().getColumns(null, "logs", "sessions", "%")).stream().map(r -> List.of(r.get(3), r.get(5))).toList());
            // Row 2's array has one element, so pages[1] and pages[2] are null; each map is
            // returned as text.
            assertEquals(List.of(Arrays.asList(1, "10.0.0.1", new BigDecimal("2.50"), "home", "cart", "pay", "{home=3, cart=1}"),
                    Arrays.asList(2, "10.0.0.2", new BigDecimal("0.75"), "home", null, null, "{home=1}")),
                    AthenaDriverTest.rows(st.executeQuery("SELECT * FROM logs.sessions ORDER BY id")));
            // A flattened column can be selected and filtered by its quoted dotted name.
            assertEquals(List.of(List.of(2, "10.0.0.2")),
                    AthenaDriverTest.rows(st.executeQuery("SELECT id, \"client.ip\" FROM logs.sessions WHERE \"client.ip\" = '10.0.0.2'")));
        }
    }

    @Test
    void flatteningReadsQualifiedColumnsUnderTheTablesAliasAndUnderAJoinedTablesName() throws Exception {
        try (Connection c = AthenaDriverTest.connect(";FlattenObjects=true;FlattenArrays=-1"); Statement st = c.createStatement()) {
            // A column qualified by the table alias resolves under flattening.
            assertEquals(List.of(List.of(2)), AthenaDriverTest.rows(st.executeQuery("SELECT s.id FROM logs.sessions s WHERE s.id = 2")));
            // A star under an alias still expands into all the flattened columns.
            assertEquals(List.of(Arrays.asList(2, "10.0.0.2", new BigDecimal("0.75"), "home", null, null, "{home=1}")),
                    AthenaDriverTest.rows(st.executeQuery("SELECT * FROM logs.sessions s WHERE s.id = 2")));
            // A dotted flattened column can also be qualified by the alias.
            assertEquals(List.of(List.of(2, "10.0.0.2")), AthenaDriverTest.rows(st.executeQuery("SELECT s.id, s.\"client.ip\" FROM logs.sessions s WHERE s.id = 2")));
            // Columns qualified by table names across a join resolve; session 1 matches the event
            // whose bytes equal 1 * 120.
            assertEquals(List.of(List.of(1, "INFO")),
                    AthenaDriverTest.rows(st.executeQuery("SELECT sessions.id, events.level FROM logs.sessions JOIN logs.events ON sessions.id * 120 = events.bytes")));
            // The alias of a subquery also qualifies its columns.
            assertEquals(List.of(List.of(2)), AthenaDriverTest.rows(st.executeQuery("SELECT q.id FROM (SELECT id FROM logs.sessions) q WHERE q.id = 2")));
        }
    }

    @Test
    void getSchemasAndGetCatalogsListTheDatabasesAndTheCatalog() throws Exception {
        try (Connection c = AthenaDriverTest.connect("")) {
            DatabaseMetaData md = c.getMetaData();
            // The order of getSchemas isn't relied on, so rows are sorted by schema name before
            // comparing; each row reports the catalog AwsDataCatalog.
            assertEquals(List.of(List.of("logs", "AwsDataCatalog"), List.of("sampledb", "AwsDataCatalog")),
                    AthenaDriverTest.rows(md.getSchemas()).stream().sorted((a, b) -> a.get(0).toString().compareTo(b.get(0).toString())).toList());
            // The pattern samp% leaves only sampledb.
            assertEquals(List.of(List.of("sampledb", "AwsDataCatalog")), AthenaDriverTest.rows(md.getSchemas(null, "samp%")));
            assertEquals(List.of(List.of("AwsDataCatalog")), AthenaDriverTest.rows(md.getCatalogs()));
        }
    }

    @Test
    void getProceduresListsCreateSchemaWhoseExecWritesTheTablesSchema(@TempDir Path dir) throws Exception {
        try (Connection c = AthenaDriverTest.connect(";Location=" + dir); Statement st = c.createStatement()) {
            // subList(1, 4) keeps the schema, the procedure name and its remarks.
            assertEquals(List.of(List.of("sampledb", "CreateSchema", "Writes the schema of a table to a file.")),
                    AthenaDriverTest.rows(c.getMetaData().getProcedures(null, "sampledb", "%")).stream().map(r -> r.subList(1, 4)).toList());
            // EXEC returns a status and the path of the file it wrote, named after the table with
            // .rsd.
            assertEquals(List.of(List.of("Success", dir.resolve("orders.rsd").toString())),
                    AthenaDriverTest.rows(st.executeQuery("EXEC CreateSchema TableName = 'orders'")));
            // The file has one attr per column, in table order, each with its type name.
            assertEquals(List.of("<rsb:info title=\"orders\">", "  <attr name=\"id\" type=\"integer\"/>", "  <attr name=\"customer_id\" type=\"integer\"/>",
                    "  <attr name=\"amount\" type=\"decimal\"/>", "  <attr name=\"ordered\" type=\"date\"/>", "  <attr name=\"shipped\" type=\"boolean\"/>",
                    "</rsb:info>"), Files.readAllLines(dir.resolve("orders.rsd")));
            // Without TableName, the procedure fails with a message naming the missing input.
            SQLException ex = assertThrows(SQLException.class, () -> st.executeQuery("EXEC CreateSchema FileName = 'x.rsd'"));
            assertTrue(ex.getMessage().contains("The input TableName is required."), ex.getMessage());
        }
    }

    /** Nothing in the program configures a TableTransform, so it is called directly. */
    @Test
    void tableTransformRenamesARecordsColumnsToTheirInternalNames() throws Exception {
        try (Connection c = AthenaDriverTest.connect("")) {
            Hashtable<String, Object> attributes = new Hashtable<>();
            // The connection handed out is a proxy; the config of its handler is what
            // TableTransform reads under the connection attribute.
            attributes.put("connection", ((ProxyConnection) Proxy.getInvocationHandler(c)).config);
            ConnectionProperties inputs = PropertiesFactory.create();
            // transform:tableName picks the table whose columns configure loads into m_table.
            inputs.setProperty("transform:tableName", "orders");
            TableTransform transform = new TableTransform();
            transform.configure(new ScriptConnection(inputs, attributes));
            // Gives amount an internal name so process has a rename to do; id keeps its own name.
            transform.m_table.getColumn("amount").setAttribute("other:internalname", "total");
            ConnectionProperties record = PropertiesFactory.create();
            record.setProperty("id", "10");
            record.setProperty("amount", "25.50");
            // needsInput is true before any record and false after the first one.
            assertTrue(transform.needsInput());
            transform.process(record);
            // process renames keys in the record it is given: amount's value moves to total.
            assertEquals(List.of("10", "25.50"), List.of(record.getProperty("id"), record.getProperty("total")));
            assertNull(record.getProperty("amount"));
            assertFalse(transform.needsInput());
        }
    }
}
