/*
 * Builds a normalized connection string. A table of every known property name, lower-cased, is
 * first filled with its default; the properties parsed from the caller's string then replace or
 * add entries. Every entry with a non-empty value is written out as key=value pairs joined by ';'.
 * Keys in the output are always lower case, and entries whose value is empty are left out,
 * defaults included.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionStringBuilder {
    /**
     * Returns an empty string when every merged value is empty. Input property names are matched
     * without regard to case, because both sides are lower-cased before they meet in the table.
     */
    public static String buildConnectionString(String str) throws Exception {
        StringBuilder connectionStringBuilder = new StringBuilder();
        // Keyed by lower-case property name, with string values. The order of pairs in the result
        // follows Hashtable enumeration, which is unspecified and unrelated to the order of these
        // puts or of the input.
        Hashtable connectionProperties = new Hashtable();
        // An empty default only reserves the name: unless the input supplies a value, that key
        // never reaches the output. Non-empty defaults such as authscheme=AwsRootKeys or
        // timeout=60 always appear, even when the input leaves them out.
        connectionProperties.put("AthenaVPCEndpoint".toLowerCase(), "");
        connectionProperties.put("AuthScheme".toLowerCase(), "AwsRootKeys");
        connectionProperties.put("AutoCache".toLowerCase(), "false");
        connectionProperties.put("AWSAccessKey".toLowerCase(), "");
        connectionProperties.put("AWSCertificate".toLowerCase(), "");
        connectionProperties.put("AWSCertificatePassword".toLowerCase(), "");
        connectionProperties.put("AWSCertificateType".toLowerCase(), "PEM_FILE");
        connectionProperties.put("AWSCognitoRegion".toLowerCase(), "NORTHERNVIRGINIA");
        connectionProperties.put("AWSCredentialsFile".toLowerCase(), "");
        connectionProperties.put("AWSCredentialsFileProfile".toLowerCase(), "default");
        connectionProperties.put("AWSDataZoneDomainId".toLowerCase(), "");
        connectionProperties.put("AWSDataZoneDomainRegion".toLowerCase(), "NORTHERNVIRGINIA");
        connectionProperties.put("AWSDataZoneEndpointOverride".toLowerCase(), "");
        connectionProperties.put("AWSDataZoneEnvironmentId".toLowerCase(), "");
        connectionProperties.put("AWSExternalId".toLowerCase(), "");
        connectionProperties.put("AWSIdentityCenterIssuerUrl".toLowerCase(), "");
        connectionProperties.put("AWSIdentityPoolId".toLowerCase(), "");
        connectionProperties.put("AWSPrincipalARN".toLowerCase(), "");
        connectionProperties.put("AWSPrivateKey".toLowerCase(), "");
        connectionProperties.put("AWSPrivateKeyPassword".toLowerCase(), "");
        connectionProperties.put("AWSPrivateKeyType".toLowerCase(), "PEM_FILE");
        connectionProperties.put("AWSProfileARN".toLowerCase(), "");
        connectionProperties.put("AWSRegion".toLowerCase(), "NORTHERNVIRGINIA");
        connectionProperties.put("AWSRoleARN".toLowerCase(), "");
        connectionProperties.put("AWSSecretKey".toLowerCase(), "");
        connectionProperties.put("AWSSessionDuration".toLowerCase(), "3600");
        connectionProperties.put("AWSSessionToken".toLowerCase(), "");
        connectionProperties.put("AWSTrustAnchorARN".toLowerCase(), "");
        connectionProperties.put("AWSUserPoolClientAppId".toLowerCase(), "");
        connectionProperties.put("AWSUserPoolClientAppSecret".toLowerCase(), "");
        connectionProperties.put("AWSUserPoolId".toLowerCase(), "");
        connectionProperties.put("AWSWebIdentityToken".toLowerCase(), "");
        connectionProperties.put("BatchSize".toLowerCase(), "0");
        connectionProperties.put("BrowsableSchemas".toLowerCase(), "");
        connectionProperties.put("CacheConnection".toLowerCase(), "");
        connectionProperties.put("CacheDriver".toLowerCase(), "");
        // The %APPDATA% text is stored and emitted literally; nothing in this method expands it.
        connectionProperties.put("CacheLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\AmazonAthena Data Provider");
        connectionProperties.put("CacheMetadata".toLowerCase(), "false");
        connectionProperties.put("CacheTolerance".toLowerCase(), "600");
        connectionProperties.put("CallbackURL".toLowerCase(), "");
        connectionProperties.put("CleanQueryResults".toLowerCase(), "true");
        connectionProperties.put("ConnectionLifeTime".toLowerCase(), "0");
        connectionProperties.put("ConnectOnOpen".toLowerCase(), "false");
        connectionProperties.put("CredentialsLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\AmazonAthena Data Provider\\CredentialsFile.txt");
        connectionProperties.put("CrossAccountId".toLowerCase(), "");
        connectionProperties.put("Database".toLowerCase(), "");
        connectionProperties.put("DataSource".toLowerCase(), "");
        connectionProperties.put("EnableFIPSMode".toLowerCase(), "false");
        connectionProperties.put("EncryptionKey".toLowerCase(), "");
        connectionProperties.put("EncryptionType".toLowerCase(), "None");
        connectionProperties.put("FirewallPassword".toLowerCase(), "");
        connectionProperties.put("FirewallPort".toLowerCase(), "0");
        connectionProperties.put("FirewallServer".toLowerCase(), "");
        connectionProperties.put("FirewallType".toLowerCase(), "NONE");
        connectionProperties.put("FirewallUser".toLowerCase(), "");
        connectionProperties.put("FlattenArrays".toLowerCase(), "0");
        connectionProperties.put("FlattenObjects".toLowerCase(), "false");
        connectionProperties.put("IncludeTableTypes".toLowerCase(), "False");
        connectionProperties.put("InitiateOAuth".toLowerCase(), "OFF");
        connectionProperties.put("Location".toLowerCase(), "%APPDATA%\\ExampleVendor\\AmazonAthena Data Provider\\Schema");
        connectionProperties.put("Logfile".toLowerCase(), "");
        connectionProperties.put("LogModules".toLowerCase(), "");
        connectionProperties.put("MaximumColumnSize".toLowerCase(), "255");
        connectionProperties.put("MaxLogFileCount".toLowerCase(), "-1");
        connectionProperties.put("MaxLogFileSize".toLowerCase(), "100MB");
        connectionProperties.put("MaxRows".toLowerCase(), "-1");
        connectionProperties.put("MetadataDiscoveryMethod".toLowerCase(), "Athena");
        connectionProperties.put("MFASerialNumber".toLowerCase(), "");
        connectionProperties.put("MFAToken".toLowerCase(), "");
        connectionProperties.put("OAuthAccessToken".toLowerCase(), "");
        connectionProperties.put("OAuthClientId".toLowerCase(), "");
        connectionProperties.put("OAuthClientSecret".toLowerCase(), "");
        connectionProperties.put("OAuthExpiresIn".toLowerCase(), "");
        connectionProperties.put("OAuthRefreshToken".toLowerCase(), "");
        connectionProperties.put("OAuthSettingsLocation".toLowerCase(), "%APPDATA%\\ExampleVendor\\AmazonAthena Data Provider\\OAuthSettings.txt");
        connectionProperties.put("OAuthTokenTimestamp".toLowerCase(), "");
        connectionProperties.put("OAuthVerifier".toLowerCase(), "");
        connectionProperties.put("Offline".toLowerCase(), "false");
        connectionProperties.put("Other".toLowerCase(), "");
        connectionProperties.put("PageSize".toLowerCase(), "");
        connectionProperties.put("Password".toLowerCase(), "");
        connectionProperties.put("PollingInterval".toLowerCase(), "100");
        connectionProperties.put("PoolIdleTimeout".toLowerCase(), "60");
        connectionProperties.put("PoolMaxSize".toLowerCase(), "100");
        connectionProperties.put("PoolMinSize".toLowerCase(), "1");
        connectionProperties.put("PoolWaitTime".toLowerCase(), "60");
        connectionProperties.put("ProxyAuthScheme".toLowerCase(), "BASIC");
        connectionProperties.put("ProxyAutoDetect".toLowerCase(), "False");
        connectionProperties.put("ProxyExceptions".toLowerCase(), "");
        connectionProperties.put("ProxyPassword".toLowerCase(), "");
        connectionProperties.put("ProxyPort".toLowerCase(), "80");
        connectionProperties.put("ProxyServer".toLowerCase(), "");
        connectionProperties.put("ProxySSLType".toLowerCase(), "AUTO");
        connectionProperties.put("ProxyUser".toLowerCase(), "");
        connectionProperties.put("PseudoColumns".toLowerCase(), "");
        connectionProperties.put("PushEmptyValuesAsNull".toLowerCase(), "false");
        connectionProperties.put("QueryCachingLevel".toLowerCase(), "Local");
        connectionProperties.put("QueryPassthrough".toLowerCase(), "false");
        connectionProperties.put("QueryTimeout".toLowerCase(), "1800");
        connectionProperties.put("QueryTolerance".toLowerCase(), "600");
        connectionProperties.put("ResultFetcher".toLowerCase(), "S3");
        connectionProperties.put("RTK".toLowerCase(), "");
        connectionProperties.put("S3StagingDirectory".toLowerCase(), "");
        connectionProperties.put("ShowS3Filepath".toLowerCase(), "false");
        connectionProperties.put("SimpleUploadLimit".toLowerCase(), "");
        connectionProperties.put("SSLServerCert".toLowerCase(), "");
        connectionProperties.put("SSOExchangeURL".toLowerCase(), "");
        connectionProperties.put("SSOLoginURL".toLowerCase(), "");
        connectionProperties.put("SSOProperties".toLowerCase(), "");
        connectionProperties.put("Tables".toLowerCase(), "");
        connectionProperties.put("TemporaryTokenDuration".toLowerCase(), "3600");
        connectionProperties.put("Timeout".toLowerCase(), "60");
        connectionProperties.put("UseConnectionPooling".toLowerCase(), "False");
        connectionProperties.put("UseLakeFormation".toLowerCase(), "false");
        connectionProperties.put("User".toLowerCase(), "");
        connectionProperties.put("UserDefinedViews".toLowerCase(), "");
        connectionProperties.put("Verbosity".toLowerCase(), "1");
        connectionProperties.put("Views".toLowerCase(), "");
        connectionProperties.put("Workgroup".toLowerCase(), "");
        // Keys and values from the parsed input are cast to String below, so an entry of any other
        // type would throw ClassCastException.
        Hashtable providedProperties = CatalogUtil.parseConnectionString(str);
        Enumeration pe = providedProperties.keys();
        while (pe.hasMoreElements()) {
           String c = (String) pe.nextElement();
           String currentValue = (String)providedProperties.get(c);
           // Lower-casing makes User=x overwrite the default stored under user, and names not in
           // the defaults are added as new entries. If the parsed table holds one name twice in
           // different case, whichever is enumerated last wins.
           connectionProperties.put(c.toLowerCase(), currentValue);
        }
        Enumeration e = connectionProperties.keys();
        while (e.hasMoreElements()) {
           String key = (String) e.nextElement();
           String value = (String) connectionProperties.get(key);
           // Null and zero-length values are skipped. For example, an input of AuthScheme=
           // replaces the default with an empty string, so authscheme is omitted rather than
           // falling back to AwsRootKeys.
           if (null != value && 0 != value.length()) {
              // The separator goes before every pair after the first, so the result has no leading
              // or trailing ';'.
              if (connectionStringBuilder.length() > 0) {
                 connectionStringBuilder.append(";");
              }
              // A value holding ';' is quoted, so that it is parsed back whole.
              if (value.indexOf(';') >= 0) {
                 // Example: a;b'c becomes 'a;b''c'. Values without ';' are written as they are,
                 // even when they contain quotes.
                 value = "'" + value.replace("'", "''") + "'";
              }
              // The key is the lower-cased name, so a caller passing MaxRows=10 gets maxrows=10
              // back.
              connectionStringBuilder.append(key).append("=").append(value);
           }
        }
        return connectionStringBuilder.toString();
    }
}
