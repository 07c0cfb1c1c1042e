/*
 * Calls driver components directly rather than through a statement: the passthrough check, the
 * ASYS_ query rewrite, a renamed function, reading a StartQueryExecution result row, and reuse of
 * a persisted sign-on cookie. Only the cookie test opens a connection, to get its config, but the
 * shared server is still started and stopped around the class.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pieces nothing in the driver reaches, called directly: the passthrough check, the ASYS_
 * metadata-query rewrite, a function mapping, the StartQueryExecution call and the persisted sign-on cookie.
 */
class AthenaUncalledPiecesTest {

    @BeforeAll
    static void start() throws Exception {
        AthenaDriverTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        AthenaDriverTest.stop();
    }

    /**
     * Parses sql without a connection and reports whether the filter, after walking the parsed
     * table item, left the query marked for passthrough.
     */
    private static boolean passesThrough(String sql) throws Exception {
        PassthroughFilter filter = new PassthroughFilter();
        filter.rewrite(SqlStatement.prepare(null, sql).getTableItem());
        return filter.isPassthrough();
    }

    @Test
    void onlyAQueryWithoutSystemTablesOrTheS3PathColumnPassesThrough() throws Exception {
        // Plain tables and joins pass through; a sys_ table, an ASYS_ table inside a subquery or
        // the _S3Path column each prevent it.
        assertTrue(passesThrough("SELECT id FROM orders o JOIN customers c ON o.customer_id = c.id"));
        assertFalse(passesThrough("SELECT TableName FROM sys_tables"));
        assertFalse(passesThrough("SELECT id FROM (SELECT * FROM ASYS_TABLES) t"));
        assertFalse(passesThrough("SELECT id, _S3Path FROM orders"));
    }

    @Test
    void asysQueriesBecomeQueriesOfTheSystemTablesFilteredByTheConfiguredTypes() {
        // The supplier's options allow only the TABLE type, which becomes the IN list of the
        // rewritten query.
        SqlMetadataQueryRewriter rewriter = new SqlMetadataQueryRewriter(() -> new QueryOptions(new String[] {"TABLE"}, null));
        // Matching ignores case, so the lowercase asys_tables is rewritten; Id joins the bracketed
        // catalog, schema and table names, and REPLACE drops any empty brackets.
        assertEquals("SELECT REPLACE(CONCAT('[',CatalogName, '][' ,SchemaName, '][' ,TableName,']'), '[]', '') AS Id, TableName, CatalogName, SchemaName"
                + "  FROM sys_tables WHERE TableType IN ('TABLE')", rewriter.rewriteQuery("select * from asys_tables"));
        // ASYS_VIEWS gets no type filter here.
        assertTrue(rewriter.rewriteQuery("SELECT * FROM ASYS_VIEWS").endsWith("FROM sys_tables"));
        // A query naming no ASYS_ table is returned unchanged.
        assertEquals("SELECT * FROM orders", rewriter.rewriteQuery("SELECT * FROM orders"));
    }

    @Test
    void aMappedFunctionCallKeepsItsAlias() throws Exception {
        // The first selected column parses as a function call carrying the alias n.
        FunctionExpression call = (FunctionExpression) SqlStatement.prepare(null, "SELECT length(name) AS n FROM orders").getTableItem().getColumns().get(0);
        FunctionExpression engine = new RenamedFunction("length", "CHAR_LENGTH").toEngine(call);
        assertEquals("CHAR_LENGTH AS n", engine.getName() + " AS " + engine.getAlias());
    }

    @Test
    void startQueryExecutionCallReadsTheExecutionIdOfItsRow() throws Exception {
        ConnectionProperties row = PropertiesFactory.create();
        // Only QueryExecutionId is set, and the call's value is read from it.
        row.setProperty("QueryExecutionId", "abc-1");
        StartQueryExecutionCall call = new StartQueryExecutionCall();
        call.process(new ScriptConnection(row, new Hashtable<>()));
        assertEquals("abc-1", call.getValue());
    }

    @Test
    void aPersistedCookieStillValidIsReusedAndAnOldOneNeedsTheSignOnService() throws Exception {
        try (Connection c = AthenaDriverTest.connect("")) {
            ConnectionConfig config = ((ProxyConnection) Proxy.getInvocationHandler(c)).config;
            Hashtable<String, Object> attributes = new Hashtable<>();
            attributes.put("connection", config);
            Connection2 op = new ScriptConnection(PropertiesFactory.create(), attributes);
            ConnectionProperties request = PropertiesFactory.create();
            // Expiry is stored in minutes since the epoch; 60 minutes ahead counts as valid, so
            // the cookie is copied into the request's cookies property.
            config.setValue("_persist_authcookie", "session=42");
            config.setValue("_persist_expires", String.valueOf(System.currentTimeMillis() / 60000 + 60));
            CookiePersistence.persistCookies(op, request, config);
            assertEquals("session=42", request.getProperty("cookies"));
            // Ten minutes ahead no longer counts as valid, so persistCookies throws and asks for
            // single sign-on.
            config.setValue("_persist_expires", String.valueOf(System.currentTimeMillis() / 60000 + 10));
            DatabaseException ex = assertThrows(DatabaseException.class, () -> CookiePersistence.persistCookies(op, request, config));
            assertTrue(ex.getMessage().contains("single sign-on"), ex.getMessage());
        }
    }
}
