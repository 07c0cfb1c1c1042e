package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.AthenaStandIn;

/**
 * The operation readers against the stand-in: a SELECT read in the default S3 fetch mode
 * (AthenaQueryHandler, sys_data, DirectFetcher) and the sys_tables listing.
 */
class AthenaReadersTest {

    private static AthenaStandIn standIn;
    private static ConnectionConfig config;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is given at start and the real port is read back through getPort below; the
        // AKID/secret pair must match the AWSAccessKey and AWSSecretKey values in the config.
        standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        // Map.of is immutable, so the settings are copied into a HashMap before ConnectionConfig
        // receives them.
        config = new ConnectionConfig(new HashMap<>(Map.of("AuthScheme", "AwsRootKeys", "AWSAccessKey", "AKID",
                "AWSSecretKey", "secret", "AWSRegion", "OREGON", "S3StagingDirectory", "s3://bucket/out/", "Database", "logs",
                "ProxyServer", "localhost", "ProxyPort", String.valueOf(standIn.getPort()), "SSLServerCert", standIn.getCertificatePem())));
        AthenaConnectorRegistry.createDriver(config, null);
    }

    @AfterAll
    static void stop() throws Exception {
        standIn.close();
    }

    private static List<List<Object>> select(String sql) throws Exception {
        // Runs with an empty parameter list and -1 as the last argument; columns are then read by
        // zero-based index up to getColumns().length, with next() called before each row.
        ColumnRequest result = new AthenaQueryHandler(config, null).execute(
                new AthenaRequestState(config, new StatementExecution(SqlStatement.prepare(config, sql))), new ParameterList(), -1);
        List<List<Object>> rows = new ArrayList<>();
        while (result.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < result.getColumns().length; i++)
                row.add(result.getObject(i));
            rows.add(row);
        }
        return rows;
    }

    @Test
    void rowsComeFromTheResultCsvWithQuotesCommasAndNulls() throws Exception {
        // The WARN message holds a comma and doubled quotes, so this checks that the CSV reader
        // unquotes fields rather than splitting at every comma.
        assertEquals(List.of(List.of("WARN", "slow, \"very\" slow"), List.of("INFO", "started")),
                select("SELECT level, message FROM events ORDER BY bytes DESC"));
        List<List<Object>> customers = select("SELECT name, city FROM sampledb.customers ORDER BY id");
        assertEquals(4, customers.size());
        // Arrays.asList is used because List.of rejects null, and the fourth customer's city is
        // null.
        assertEquals(Arrays.asList("Dee", null), customers.get(3));
    }

    @Test
    void eachListedTableKeepsOnlyItsOwnValues() throws Exception {
        ConnectionProperties customers = CatalogUtil.getTableMetadata(config, "AwsDataCatalog", "sampledb", "customers", true, true);
        assertEquals("Customers of the shop", customers.getProperty("Description"));
        ConnectionProperties view = CatalogUtil.getTableMetadata(config, "AwsDataCatalog", "sampledb", "oslo_customers", true, true);
        assertEquals("VIRTUAL_VIEW", view.getProperty("other:SourceTableType"));
        // The view is read after a table that has a Description, so a null here shows that value
        // does not carry over from one listed table to the next.
        assertNull(view.getProperty("Description"));
    }
}
