package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The README's example, the host's part: connects through DriverManager to the Athena stand-in
 * that the README's command starts (port 8443, keys standin-access:standin-secret, certificate in
 * target/standin-cert.pem), prints the rows of a SELECT, then the tables getTables lists.
 */
public class AthenaExample
{
    public static void main(String[] args) throws Exception
    {
        String url = "jdbc:athena:AuthScheme=AwsRootKeys;AWSAccessKey=standin-access;AWSSecretKey=standin-secret;AWSRegion=OREGON;"
                + "S3StagingDirectory=s3://bucket/out/;Database=sampledb;ProxyServer=localhost;ProxyPort=8443;SSLServerCert=target/standin-cert.pem";
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement())
        {
            ResultSet rows = statement.executeQuery("SELECT id, name, city FROM customers WHERE city = 'Oslo' ORDER BY id");
            while (rows.next())
                System.out.println(rows.getInt("id") + " " + rows.getString("name") + " " + rows.getString("city"));
            // Null catalog, schema and types with the pattern % list every table of every
            // database.
            ResultSet tables = connection.getMetaData().getTables(null, null, "%", null);
            while (tables.next())
                System.out.println(tables.getString("TABLE_SCHEM") + "." + tables.getString("TABLE_NAME") + " " + tables.getString("TABLE_TYPE"));
        }
    }
}
