/*
 * Checks how configuration text becomes connection settings: a connection string is rebuilt with
 * defaults, each property table is checked as a flat array of fixed-size records, and an AWS
 * credentials file is read into named profiles. The tests share no state, and only the credentials
 * test touches the file system, through a JUnit temporary directory.
 */
package DorneRex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionConfigTest {

    /**
     * Splits the built string into a key-to-value map and fails the test on any malformed pair.
     * Only the first '=' splits a pair, so "a=b=c" gives key "a" and value "b=c". Requiring eq > 0
     * rejects pairs with no '=' or with an empty key.
     */
    private static HashMap<String, String> pairs(String connectionString) {
        HashMap<String, String> result = new HashMap<>();
        for (String pair : connectionString.split(";")) {
            int eq = pair.indexOf('=');
            assertTrue(eq > 0, pair);
            // HashMap.put returns the earlier value for a key, so a non-null result means the
            // builder emitted the same key twice.
            assertNull(result.put(pair.substring(0, eq), pair.substring(eq + 1)), "one pair a key: " + pair);
        }
        return result;
    }

    @Test
    void connectionStringGetsDefaultsAndDropsEmptyValues() throws Exception {
        // The input mixes an empty value (User=) and a quoted value ('wg'). The result is checked
        // under lower-case keys, with the quotes removed and AuthScheme and Timeout added as
        // defaults.
        HashMap<String, String> built = pairs(ConnectionStringBuilder.buildConnectionString(
                "AWSRegion=OREGON;S3StagingDirectory=s3://bucket/out/;User=;Workgroup='wg'"));
        assertEquals("OREGON", built.get("awsregion"));
        assertEquals("s3://bucket/out/", built.get("s3stagingdirectory"));
        assertEquals("wg", built.get("workgroup"));
        assertEquals("AwsRootKeys", built.get("authscheme"));
        assertEquals("60", built.get("timeout"));
        // An empty value is dropped rather than written as "user=". A key that was never given,
        // such as the VPC endpoint, gets no default entry.
        assertFalse(built.containsKey("user"));
        assertFalse(built.containsKey("athenavpcendpoint"));
    }

    @Test
    void everyPropertyTableAnswersIn19EntryRecords() {
        List<ConnectionPropertyProvider> tables = List.of(AthenaConnectionProperties.instance,
                AthenaConnectionProperties2.instance, AthenaConnectionProperties3.INSTANCE,
                AthenaConnectionProperties4.instance, new AthenaConnectionProperties6(),
                AthenaConnectionProperties8.INSTANCE, AthenaConnectionProperties9.INSTANCE,
                AthenaConnectionPropertyList.INSTANCE, AthenaConnectionSettings.instance,
                AthenaPropertyMetadata.instance);
        for (ConnectionPropertyProvider table : tables) {
            String[] p = table.getProperties();
            String name = table.getClass().getSimpleName();
            // Each table is one flat String array of 19-field records, so its length must be a
            // positive multiple of 19.
            assertTrue(p.length > 0 && p.length % 19 == 0, name);
            boolean authScheme = false;
            for (int i = 0; i < p.length; i += 19) {
                // In every record, field 15 must repeat field 0, the property name.
                assertEquals(p[i], p[i + 15], name + " record " + i / 19);
                if (p[i].equals("AuthScheme")) {
                    authScheme = true;
                    // Field 4 of the AuthScheme record is a comma-separated list of allowed
                    // values, and it must offer the default scheme seen in the connection-string
                    // test.
                    assertTrue(Arrays.asList(p[i + 4].split(",")).contains("AwsRootKeys"), name);
                }
            }
            assertTrue(authScheme, name);
            // A second call must return the same array instance, not a rebuilt copy.
            assertSame(p, table.getProperties(), name);
        }
    }

    @Test
    void credentialsFileGivesEachProfile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("credentials");
        // The leading ';' comment line and the "stray" key before any section header must not
        // produce a profile, so exactly two profiles are expected.
        Files.writeString(file, "; comment\nstray=1\n[default]\naws_access_key_id = AK1\naws_secret_access_key=SK1\n"
                + "[dev]\naws_access_key_id=AK2\naws_secret_access_key=SK2\naws_session_token=TOKEN2\n"
                + "credential_source=ec2instancemetadata\n");
        HashMap<String, AwsCredentialsParser.Profile> profiles = new AwsCredentialsParser(file.toString()).getProfiles();
        assertEquals(2, profiles.size());
        // File keys are stored under setting names: aws_access_key_id becomes AccessKey,
        // aws_secret_access_key becomes SecretKey, and aws_session_token becomes SecurityToken.
        assertEquals("AK1", profiles.get("default").getSetting("AccessKey"));
        assertEquals("SK1", profiles.get("default").getSetting("SecretKey"));
        assertNull(profiles.get("default").getSetting("SecurityToken"));
        assertEquals("AK2", profiles.get("dev").getSetting("AccessKey"));
        assertEquals("SK2", profiles.get("dev").getSetting("SecretKey"));
        assertEquals("TOKEN2", profiles.get("dev").getSetting("SecurityToken"));
        // credential_source=ec2instancemetadata is turned into the setting UseEC2Roles with the
        // value "true".
        assertEquals("true", profiles.get("dev").getSetting("UseEC2Roles"));

        String missing = dir.resolve("none").toString();
        // A missing file fails in the constructor itself, and the message ends with the path that
        // was tried.
        DatabaseException error = assertThrows(DatabaseException.class, () -> new AwsCredentialsParser(missing));
        assertEquals("Can't find configuration file in " + missing, error.getMessage());
    }
}
