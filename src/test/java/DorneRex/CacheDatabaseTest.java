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

    static List<List<Object>> rows(ResultSet rs) throws SQLException {
        List<List<Object>> rows = new ArrayList<>();
        while (rs.next()) {
            List<Object> row = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                row.add(rs.getObject(i));
            rows.add(row);
        }
        return rows;
    }

    static List<List<Object>> query(String url, String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
            return rows(st.executeQuery(sql));
        }
    }

    static void cacheSql(String sql) throws SQLException {
        try (Connection c = DriverManager.getConnection(CACHE_URL); Statement st = c.createStatement()) {
            st.execute(sql);
        }
    }

    @Test
    void autoCacheCopiesTheRowsIntoMariaDbMergesOnTheNextRunAndOfflineReadsThemWithAthenaStopped() throws Exception {
        cacheSql("DROP TABLE IF EXISTS customers");
        AthenaStandIn standIn = AthenaStandIn.start(0, "us-west-2", Map.of("AKID", "secret"), Paths.get("stubs/seed.sql"));
        String url = "jdbc:athena:AuthScheme=AwsRootKeys;AWSAccessKey=AKID;AWSSecretKey=secret;AWSRegion=OREGON;ProxyServer=localhost;ProxyPort="
                + standIn.getPort() + ";SSLServerCert=" + standIn.getCertificatePem() + ";Database=sampledb;S3StagingDirectory=s3://bucket/out/"
                + ";CacheDriver=org.mariadb.jdbc.Driver;CacheConnection='" + CACHE_URL + "'";
        String sql = "SELECT id, name, city FROM customers ORDER BY id";
        List<List<Object>> live;
        try {
            live = query(url + ";AutoCache=true", sql);
            assertEquals(List.of(List.of(1, "Ann", "Oslo"), List.of(2, "Bob", "Lima"), List.of(3, "Cid", "Oslo"), java.util.Arrays.asList(4, "Dee", null)), live);
            assertEquals(live, query(CACHE_URL, sql));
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
}
