/*
 * Tests AthenaConnectionFactory.createProperties without any network: how settings become the URL,
 * region and key properties, and that every invalid setting raises a DatabaseException with its
 * exact message. create parses a "name=value;name=value" string into a ConnectionConfig under
 * "connection", optionally adds a prepared statement under "query", and returns the derived
 * properties. refused asserts the failure and returns only its message.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AthenaConnectionFactoryTest {

    /**
     * BASE is the smallest set of settings that passes; the tests append ";name=value" pairs or
     * replace parts of it.
     */
    private static final String BASE = "AuthScheme=AwsRootKeys;AWSAccessKey=ak;AWSSecretKey=sk;AWSRegion=OREGON;S3StagingDirectory=s3://bucket/out/";

    /** createProperties for an operation whose "connection" is a ConnectionConfig of the settings. */
    private static ConnectionProperties create(String settings, String sql) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : settings.split(";")) {
            // Only the first '=' splits a pair, so a value may contain further '=' signs; a pair
            // without '=' would make substring throw, and "name=" gives an empty value.
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Hashtable<String, Object> objects = new Hashtable<>();
        objects.put("connection", new ConnectionConfig(map));
        if (sql != null)
            objects.put("query", SqlStatement.prepare(null, sql));
        return AthenaConnectionFactory.createProperties(new ScriptConnection(new ValueMap(), objects));
    }

    private static String refused(String settings, String sql) {
        return assertThrows(DatabaseException.class, () -> create(settings, sql)).getMessage();
    }

    @Test
    void urlComesFromTheRegionTheFipsSwitchOrTheVpcEndpoint() throws Exception {
        ConnectionProperties p = create(BASE, null);
        assertEquals("https://athena.us-west-2.amazonaws.com", p.getProperty("Url"));
        // OREGON is turned into us-west-2, while RegionVerbal keeps the name as given.
        assertEquals("us-west-2", p.getProperty("Region"));
        assertEquals("OREGON", p.getProperty("RegionVerbal"));
        assertEquals("ak", p.getProperty("AccessKey"));
        assertEquals("sk", p.getProperty("SecretKey"));
        // sensitiveurlparams names the security-token parameter.
        assertEquals("x-amz-security-token", p.getProperty("sensitiveurlparams"));

        // With FIPS on, the host becomes athena-fips in the same region.
        assertEquals("https://athena-fips.us-west-2.amazonaws.com",
                create(BASE + ";EnableFIPSMode=true", null).getProperty("Url"));
        // A region code is accepted as it stands, next to verbal names such as OREGON.
        assertEquals("https://athena.us-east-1.amazonaws.com",
                create(BASE.replace("OREGON", "us-east-1"), null).getProperty("Url"));
        // the VPC endpoint replaces the regional URL, the FIPS one too, and gets https:// added
        assertEquals("https://vpce-0a1-b2.athena.us-west-2.vpce.amazonaws.com", create(BASE
                + ";EnableFIPSMode=true;AthenaVPCEndpoint=vpce-0a1-b2.athena.us-west-2.vpce.amazonaws.com", null).getProperty("Url"));
        assertEquals("https://vpce-1.athena.us-west-2.vpce.amazonaws.com", create(BASE
                + ";AthenaVPCEndpoint=https://vpce-1.athena.us-west-2.vpce.amazonaws.com", null).getProperty("Url"));
    }

    @Test
    void eachInvalidSettingIsRefusedWithItsMessage() {
        DatabaseException missing = assertThrows(DatabaseException.class,
                () -> create("AuthScheme=AwsRootKeys;S3StagingDirectory=s3://bucket/out/", null));
        assertEquals("The connection property 'AWSRegion' must be specified.", missing.getMessage());
        // All these messages come with code 327683 for a missing property.
        assertEquals("327683", missing.getCode());
        assertEquals("The connection property 'S3StagingDirectory' must be specified.",
                refused("AuthScheme=AwsRootKeys;AWSRegion=OREGON", null));
        assertEquals("The S3StagingDirectory property is required to start with the s3:// prefix.",
                refused(BASE.replace("s3://bucket", "https://bucket"), null));
        // The value is lower-cased in the message, so "Disk" is reported as [disk].
        assertEquals("The specified value: [disk], is invalid for the QueryCachingLevel property, accepted values are [none,local,cloud].",
                refused(BASE + ";QueryCachingLevel=Disk", null));
        assertEquals("The specified value: [hive], is invalid for the MetadataDiscoveryMethod property, accepted values are [athena,glue].",
                refused(BASE + ";MetadataDiscoveryMethod=Hive", null));
        // FRANKFURT is not accepted as a FIPS region.
        assertEquals("Invalid Athena FIPS endpoint region!", refused(BASE.replace("OREGON", "FRANKFURT") + ";EnableFIPSMode=true", null));
        assertEquals("Invalid Athena VPC endpoint format!", refused(BASE + ";AthenaVPCEndpoint=athena.example.com", null));
        // The second case fails because of the underscore in the host, even though the host ends
        // in .vpce.amazonaws.com.
        assertEquals("Invalid Athena VPC endpoint format!", refused(BASE + ";AthenaVPCEndpoint=bad_host.vpce.amazonaws.com", null));
        // 1001 is refused only when GetQueryResults is the fetcher and a query is present.
        assertEquals("The maximum allowed value for PageSize is 1000.",
                refused(BASE + ";PageSize=1001;ResultFetcher=GetQueryResults", "SELECT * FROM customers"));
    }

    @Test
    void pageSizeOver1000PassesOutsideGetQueryResultsOrWithoutAQuery() throws Exception {
        // With the default fetcher, 5000 passes through unchanged.
        assertEquals("5000", create(BASE + ";PageSize=5000", "SELECT * FROM customers").getProperty("PageSize"));
        assertEquals("5000", create(BASE + ";PageSize=5000;ResultFetcher=GetQueryResults", null).getProperty("PageSize"));
    }

    @Test
    void credentialsComeFromTheFileProfileAndSignInSchemesAreRefused(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("credentials");
        // Three profiles: default with plain keys, dev with a session token too, and role with
        // only a role ARN.
        Files.writeString(file, "[default]\naws_access_key_id=dk\naws_secret_access_key=ds\n"
                + "[dev]\naws_access_key_id=ak2\naws_secret_access_key=sk2\naws_session_token=tok\n"
                + "[role]\nrole_arn=arn:aws:iam::1:role/r\n");
        String settings = "AuthScheme=AwsCredentialsFile;AWSRegion=OREGON;S3StagingDirectory=s3://bucket/out/;AWSCredentialsFile=" + file;
        ConnectionProperties p = create(settings + ";AWSCredentialsFileProfile=dev", null);
        assertEquals("ak2", p.getProperty("AccessKey"));
        assertEquals("sk2", p.getProperty("SecretKey"));
        assertEquals("tok", p.getProperty("SecurityToken"));
        // Without AWSCredentialsFileProfile the default profile is used.
        assertEquals("dk", create(settings, null).getProperty("AccessKey"));
        assertTrue(refused(settings + ";AWSCredentialsFileProfile=role", null).contains("does not support"));
        // A profile that is not in the file is named in brackets in the message.
        assertTrue(refused(settings + ";AWSCredentialsFileProfile=none", null).contains("[none]"));
        assertTrue(refused(BASE.replace("AwsRootKeys", "Okta"), null).contains("Okta is not supported"));
    }
}
