/*
 * Tests QueryClient, RequestExecutor, RowFetcher, GlueMetadataClient, QueryResultCache and
 * AthenaJsonBuilder against one local AthenaStandIn service, which is started before all tests and
 * shared through a static field. Each test builds its own connection with connection(...), which
 * points ProxyServer and ProxyPort at the service's port and trusts its certificate PEM, while
 * extra name/value pairs override those defaults. start(...) submits SQL through
 * startQueryExecution, so tests that read a completion or results call it first and then wait or
 * fetch. The seed gains a database of 55 tables so that table listing has to cross pages.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AthenaStandIn;

/**
 * The Athena API client (QueryClient over the request executor) against the stand-in.
 */
class AthenaClientTest {

    /**
     * Shared by every test; it is created in start() and closed in stop(), and connection() reads
     * its port and certificate from it.
     */
    private static AthenaStandIn standIn;

    /**
     * JUnit passes a temporary directory, so the extended seed is written there and the file under
     * stubs is only read.
     */
    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // The seed, plus a database with more tables than one ListTableMetadata page holds (50).
        StringBuilder seed = new StringBuilder(Files.readString(Paths.get("stubs/seed.sql"))).append("\nCREATE SCHEMA wide;\n");
        // Creates tables t0 to t54 in schema wide; the metadata test expects all 55 back, which
        // only works if paging follows every page.
        for (int i = 0; i < 55; i++) {
            seed.append("CREATE TABLE wide.t").append(i).append(" (a INTEGER);\n");
        }
        Files.writeString(dir.resolve("seed.sql"), seed);
        // The region matches what OREGON turns into, and the key map holds the only access key and
        // secret the service accepts, so a different secret gets a 403 in the signing test.
        standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), dir.resolve("seed.sql"));
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.close();
    }

    /** An operation's connection whose connection object holds the test settings and the extra ones. */
    private static Connection2 connection(String... extra) throws Exception {
        // Copied into a HashMap because Map.of is immutable and the extra pairs must be able to
        // replace entries; S3StagingDirectory here is the prefix the first test expects in the
        // output location.
        HashMap<String, String> settings = new HashMap<>(Map.of("AuthScheme", "AwsRootKeys", "AWSAccessKey", "AKID",
                "AWSSecretKey", "secret", "AWSRegion", "OREGON", "S3StagingDirectory", "s3://bucket/out/",
                "ProxyServer", "localhost", "ProxyPort", String.valueOf(standIn.getPort()),
                "SSLServerCert", standIn.getCertificatePem()));
        // Extra arguments come as name then value; a later put replaces a default, so
        // connection("ProxyPort", "1") points at a port where nothing answers, and an odd count
        // throws on extra[i + 1].
        for (int i = 0; i < extra.length; i += 2) {
            settings.put(extra[i], extra[i + 1]);
        }
        Hashtable<String, Object> attributes = new Hashtable<>();
        // The settings live under the "connection" attribute, the same key the other tests fill
        // before calling createProperties.
        attributes.put("connection", new ConnectionConfig(settings));
        return new ScriptConnection(new ValueMap(), attributes);
    }

    private static QueryClient client(Connection2 conn) throws Exception {
        // createProperties derives the request properties from the settings and throws
        // DatabaseException if they are invalid, so a bad setting fails here before any request.
        return new QueryClient(conn, AthenaConnectionFactory.createProperties(conn));
    }

    private static String start(QueryClient client, String sql) throws Exception {
        // The request token is "test-", the SQL's hash and a fixed tail, so the same SQL always
        // gives the same token; the arguments are token, catalog, database, SQL, encryption
        // option, encryption key, output location, workgroup and one more, with the unused ones
        // null.
        return client.startQueryExecution(sql, AthenaJsonBuilder.startQueryExecutionJson("test-" + sql.hashCode() + "-0000000000000000000000",
                "AwsDataCatalog", "sampledb", sql, null, null, "s3://bucket/out/", null, null));
    }

    @Test
    void queryRunsToSucceededOrFailsWithTheServiceReason() throws Exception {
        QueryClient client = client(connection());
        String id = start(client, "SELECT name FROM customers WHERE city = 'Oslo'");
        QueryClient.QueryCompletion done = client.waitForQueryCompletion(id);
        // States come back in lower case, and the output location is the staging directory plus
        // the query id plus ".csv".
        assertEquals("succeeded", done.getState());
        assertEquals("s3://bucket/out/" + id + ".csv", done.getOutputLocation());
        assertNull(client.getLastError());

        // waitForQueryCompletion does not throw for a failed query; it returns the "failed" state
        // and keeps the service's error on the client, where getLastError reads it.
        QueryClient.QueryCompletion failed = client.waitForQueryCompletion(start(client, "SELECT nope FROM customers"));
        assertEquals("failed", failed.getState());
        assertEquals("300", client.getLastError().getCode());
        assertTrue(client.getLastError().getMessage().toUpperCase().contains("NOPE"), client.getLastError().getMessage());
    }

    @Test
    void metadataListsDatabasesAndTablesOverPagesAndOneTablesColumns() throws Exception {
        QueryClient client = client(connection());
        // Values are empty strings; wide exists only because start() added it to the seed.
        assertEquals(Map.of("logs", "", "sampledb", "", "wide", ""), new HashMap<>(client.getSchemaMetadata("AwsDataCatalog")));

        HashMap<String, ResultCleaner.TableMetadata> sample = client.getTableMetadata("AwsDataCatalog", "sampledb");
        assertEquals(java.util.Set.of("customers", "orders", "oslo_customers"), sample.keySet());
        assertEquals("Customers of the shop", sample.get("customers").description);
        // oslo_customers is a view in the seed, so its tableType is VIRTUAL_VIEW instead of
        // EXTERNAL_TABLE.
        assertEquals("VIRTUAL_VIEW", sample.get("oslo_customers").tableType);
        assertEquals(55, client.getTableMetadata("AwsDataCatalog", "wide").size());

        // The three-argument form asks for one table, and its columnTypes map holds each column's
        // type in the service's lower-case spelling, such as decimal(10,2) and int.
        ResultCleaner.TableMetadata orders = client.getTableMetadata("AwsDataCatalog", "sampledb", "orders");
        assertEquals("EXTERNAL_TABLE", orders.tableType);
        assertEquals("s3://standin-data/sampledb/orders/", orders.location);
        assertEquals("decimal(10,2)", orders.columnTypes.get("amount"));
        assertEquals("int", orders.columnTypes.get("customer_id"));
        assertEquals(5, orders.columnTypes.size());
    }

    @Test
    void metadataExceptionsEndPagingButOtherErrorsReachTheCaller() throws Exception {
        QueryClient client = client(connection());
        // Unknown databases and catalogs are answered with MetadataException, which paging tolerates.
        assertTrue(client.getTableMetadata("AwsDataCatalog", "nosuchdb").isEmpty());
        // An unknown catalog also yields an empty map, not an exception.
        assertTrue(client.getSchemaMetadata("othercatalog").isEmpty());
        // A single table lookup does not page, so the error reaches the caller.
        DatabaseException missing = assertThrows(DatabaseException.class,
                () -> client.getTableMetadata("AwsDataCatalog", "sampledb", "nosuchtable"));
        // The code is the HTTP status, and the message begins with the service's exception type in
        // brackets.
        assertEquals("400", missing.getCode());
        assertTrue(missing.getMessage().startsWith("[MetadataException] "), missing.getMessage());
        // An error that the service did not answer is mapped, not tolerated.
        QueryClient offline = client(connection("ProxyPort", "1"));
        DatabaseException unreachable = assertThrows(DatabaseException.class, () -> offline.getSchemaMetadata("AwsDataCatalog"));
        // With port 1 the request gets no answer at all, so no service error can be found in the
        // exception, unlike the refused-signature case where the service did reply.
        assertNull(ExceptionMapper.findServiceError(unreachable));
    }

    @Test
    void namedQueriesListAndBatchGetWhatTheServiceHolds() throws Exception {
        Connection2 conn = connection();
        QueryClient client = client(conn);
        assertTrue(client.listNamedQueries().isEmpty());
        // The raw executor is used to create named queries because QueryClient here only lists and
        // reads them.
        RequestExecutor executor = AthenaConnectionFactory.createClient(conn);
        ArrayList<String> ids = new ArrayList<>();
        for (String name : new String[] {"first", "second"}) {
            executor.setPayload(AthenaJsonBuilder.createNamedQueryJson("token-" + name + "-00000000000000000000000000",
                    "sampledb", "SELECT * FROM " + name, name, "about " + name));
            // The parser is cast to a String parser, and forOperation picks the NamedQueryId field
            // out of the CreateNamedQuery reply.
            ids.add(executor.execute(((TypedResponseParser<String>) ResponseParserBase.valueParser(conn))
                    .forOperation("CreateNamedQuery", "NamedQueryId")));
        }
        // The listing returns ids in creation order, so it equals the list built in the loop.
        assertEquals(ids, client.listNamedQueries());
        ConnectionProperties[] named = client.batchGetNamedQueries(AthenaJsonBuilder.batchGetNamedQueryJson(ids));
        assertEquals(2, named.length);
        // batchGet keeps the order of the ids it was given, so index 1 is "second"; its property
        // names mix cases exactly as the asserts spell them.
        assertEquals("second", named[1].getProperty("name"));
        assertEquals("about second", named[1].getProperty("description"));
        assertEquals("SELECT * FROM second", named[1].getProperty("QueryString"));
        assertEquals(ids.get(1), named[1].getProperty("namedqueryid"));
    }

    @Test
    void signingWithAWrongSecretIsRefusedAndTheErrorReachesTheCaller() throws Exception {
        QueryClient client = client(connection("AWSSecretKey", "not-the-secret"));
        DatabaseException refused = assertThrows(DatabaseException.class, client::listNamedQueries);
        assertEquals("403", refused.getCode());
        assertTrue(refused.getMessage().startsWith("[InvalidSignatureException] "), refused.getMessage());
        // The service answered with its own error, so findServiceError returns that error.
        assertNotNull(ExceptionMapper.findServiceError(refused));
    }

    @Test
    void clientSettingsTakeTheCertificateFromAFileAndTrustNoOther(@TempDir Path dir) throws Exception {
        Path pem = dir.resolve("standin.pem");
        Files.writeString(pem, standIn.getCertificatePem());
        // SSLServerCert accepts a file path to the PEM as well as the PEM text that connection()
        // passes.
        assertTrue(client(connection("SSLServerCert", pem.toString())).listNamedQueries() != null);
        // Without the stand-in's certificate the TLS handshake fails before anything is sent.
        QueryClient untrusting = client(connection("SSLServerCert", ""));
        DatabaseException ex = assertThrows(DatabaseException.class, untrusting::listNamedQueries);
        // The message names the regional Athena URL derived from us-west-2, not the proxy host the
        // request went through.
        assertTrue(ex.getMessage().startsWith("Unable to reach https://athena.us-west-2.amazonaws.com"), ex.getMessage());
    }

    @Test
    void startQueryJsonChecksTheEncryptionSettings() throws Exception {
        DatabaseException noOption = assertThrows(DatabaseException.class, () -> AthenaJsonBuilder.startQueryExecutionJson(
                "t", null, "db", "SELECT 1", "NONE", "key", "s3://b/", null, null));
        // Option NONE together with a key is refused with this message.
        assertTrue(noOption.getMessage().startsWith("EncryptionOption is required"));
        DatabaseException noKey = assertThrows(DatabaseException.class, () -> AthenaJsonBuilder.startQueryExecutionJson(
                "t", null, "db", "SELECT 1", "SSE_KMS", null, "s3://b/", null, null));
        assertTrue(noKey.getMessage().startsWith("EncryptionKey is required"));
        // Keys appear in alphabetical order, null arguments are left out, and with SSE_S3 the key
        // "ignored" is not written; the catalog "c" and workgroup "wg" come from the second and
        // eighth arguments.
        assertEquals("{\"ClientRequestToken\":\"t\",\"QueryExecutionContext\":{\"Catalog\":\"c\",\"Database\":\"db\"},"
                + "\"QueryString\":\"SELECT 1\",\"ResultConfiguration\":{\"EncryptionConfiguration\":{\"EncryptionOption\":\"SSE_S3\"},"
                + "\"OutputLocation\":\"s3://b/\"},\"WorkGroup\":\"wg\"}",
                AthenaJsonBuilder.startQueryExecutionJson("t", "c", "db", "SELECT 1", "SSE_S3", "ignored", "s3://b/", "wg", null));
    }
    @Test
    void glueIsAskedOnlyWhenChosenAndListsDatabasesTablesAndColumnRows() throws Exception {
        Connection2 athena = connection();
        // Without MetadataDiscoveryMethod the default is not Glue.
        assertFalse(new GlueMetadataClient(athena, AthenaConnectionFactory.createProperties(athena)).shouldUseGlue());
        Connection2 conn = connection("MetadataDiscoveryMethod", "Glue");
        GlueMetadataClient glue = new GlueMetadataClient(conn, AthenaConnectionFactory.createProperties(conn));
        assertTrue(glue.shouldUseGlue());
        // Choosing Glue also stores ForceGlue as TRUE in the connection's context.
        assertEquals(Boolean.TRUE, CatalogUtil.getValue(CatalogUtil.getContext(conn), "ForceGlue"));
        assertEquals(java.util.Set.of("logs", "sampledb", "wide"), glue.listDatabases(null).keySet());
        // A null token starts at the first page, and the next token is null because all three
        // databases arrive in one reply.
        assertNull(glue.getNextToken());

        ConnectionProperties[] tables = glue.listTables("sampledb", null);
        assertEquals(3, tables.length);
        assertEquals("customers", tables[0].getProperty("Name"));
        // Nested Glue fields are flattened into dotted property names such as
        // StorageDescriptor.Location and Parameters.comment.
        assertEquals("s3://standin-data/sampledb/customers/", tables[0].getProperty("StorageDescriptor.Location"));
        assertEquals("Customers of the shop", tables[0].getProperty("Parameters.comment"));

        ConnectionProperties[] columns = glue.listTablesWithColumns("logs", null);
        // Each column of each table becomes its own row with lower-case keys, so logs yields 9
        // rows, and index 4 is the fifth column row, not the fifth table.
        assertEquals(9, columns.length);
        assertEquals("events", columns[0].getProperty("name"));
        assertEquals("events", columns[0].getProperty("tablename"));
        assertEquals("EXTERNAL_TABLE", columns[0].getProperty("tabletype"));
        assertEquals("ts", columns[0].getProperty("storagedescriptor.columns.name"));
        assertEquals("timestamp", columns[0].getProperty("storagedescriptor.columns.type"));
        assertEquals("ratio", columns[4].getProperty("storagedescriptor.columns.name"));
    }

    @Test
    void getQueryResultsPagesSkipTheHeaderOnceAndPassTheNextToken() throws Exception {
        Connection2 first = connection();
        QueryClient client = client(first);
        String id = start(client, "SELECT id, name FROM customers ORDER BY id");
        client.waitForQueryCompletion(id);
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<String> rows = new ArrayList<>();
        MetadataListener listener = new MetadataListener() {
            public void addColumn(ConnectionProperties column) {
                columns.add(column.getProperty("ColumnName") + ":" + column.getProperty("DataTypeName"));
            }

            public void addRow(ConnectionProperties row) {
                rows.add(row.getProperty("id") + "=" + row.getProperty("name"));
            }
        };
        // A one-element array lets the PageProvider lambda write the next token that the service
        // returns.
        String[] token = new String[1];
        ValueMap inputs = new ValueMap();
        for (int page = 0; page < 2; page++) {
            Hashtable<String, Object> attributes = new Hashtable<>();
            // Each page gets a new connection with the same settings, but they all share the
            // inputs map that carries the next token.
            attributes.put("connection", first.getAttribute("connection"));
            attributes.put("pageprovider", (PageProvider) next -> token[0] = next);
            Connection2 conn = new ScriptConnection(inputs, attributes);
            RowFetcher fetcher = new RowFetcher(null, AthenaConnectionFactory.createProperties(conn));
            // The first page sends a null token; the second sends the token captured on the first.
            fetcher.setRequest(AthenaJsonBuilder.getQueryResultsJson(3, token[0], id));
            // Cleared before each fetch so that a page that reports no next token leaves null,
            // which the assert after the loop checks.
            token[0] = null;
            fetcher.fetch(new QueryResultHandler(conn, listener, id, AthenaConnectionFactory.createProperties(conn), "DML"));
            // The captured token is stored under "rows@next" in the shared inputs for the next
            // page's connection.
            inputs.put("rows@next", token[0]);
        }
        // The columns are reported once even though two pages were fetched, and the header row
        // never shows up among the data rows.
        assertEquals(java.util.List.of("id:integer", "name:varchar"), columns);
        assertEquals(java.util.List.of("1=Ann", "2=Bob", "3=Cid", "4=Dee"), rows);
        assertNull(token[0]);

        RowFetcher insert = new RowFetcher(null, AthenaConnectionFactory.createProperties(first));
        insert.setRequest(AthenaJsonBuilder.getQueryResultsJson(10, null,
                start(client, "INSERT INTO logs.events (level, message) VALUES ('INFO', 'a'), ('INFO', 'b')")));
        ConnectionProperties[] count = (ConnectionProperties[]) insert.fetch(new GetQueryResultsRequest());
        // Two VALUES tuples give an affected-row count of "2" in the first result entry.
        assertEquals("2", count[0].getProperty("@affectedrows"));
    }

    @Test
    void expiredCachedResultsAreDeletedWithSignedS3Requests() throws Exception {
        // A QueryTolerance of 0 makes the stored entry expire at once, so get returns null.
        Connection2 conn = connection("QueryTolerance", "0");
        ConnectionProperties props = AthenaConnectionFactory.createProperties(conn);
        String id = start(new QueryClient(conn, props), "SELECT 1");
        QueryResultCache cache = new QueryResultCache();
        cache.initialize(conn, props);
        cache.store(props, "SELECT 1", "key", id, true);
        assertNull(cache.get("key"));

        Connection2 wrong = connection("AWSSecretKey", "not-the-secret", "QueryTolerance", "0");
        // The cache is re-initialized with a connection whose secret is wrong, so its later S3
        // requests carry a bad signature.
        cache.initialize(wrong, AthenaConnectionFactory.createProperties(wrong));
        cache.store(props, "SELECT 1", "key", id, true);
        // clear() deletes the expired result with the cache's current connection, and the refusal
        // shows the delete request really is signed with those keys.
        DatabaseException refused = assertThrows(DatabaseException.class, cache::clear);
        assertTrue(refused.getMessage().startsWith("[InvalidSignatureException] "), refused.getMessage());
    }
}
