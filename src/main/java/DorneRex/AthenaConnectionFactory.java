/*
 * Builds the property set that an Athena client is created from. createProperties starts from the
 * connection's own properties and options. applyProperties then copies settings from the
 * connection's config, checks that required values are present, maps auth settings, normalizes the
 * region and picks the service URL. validateProperties rejects unknown or out-of-range values.
 * createClient runs all of this and passes the result, together with the connection's context, to
 * a new AthenaClient. Steps run in a fixed order: the region is normalized before the endpoint URL
 * is built from it, and validation runs only after the copies it inspects.
 */
package DorneRex;

public class AthenaConnectionFactory {

    /**
     * Each name is copied from the config under the same name, and only when the config value is
     * non-empty. An empty config value leaves any property already loaded from the options
     * untouched.
     */
    private static final String[] PROPERTY_NAMES = {
            "DataSource",
            "Database",
            "EncryptionKey",
            "EncryptionType",
            "SkipHeaderLineCount",
            "MetadataDiscoveryMethod",
            "S3StagingDirectory",
            "CleanQueryResults",
            "QueryTolerance",
            "QueryCachingLevel",
            "WorkGroup",
            "PollingInterval",
            "QueryTimeout",
            "ShowS3FilePath",
            "FlattenObjects",
            "FlattenArrays",
            "RoleARN",
            "PrincipalARN",
            "SSOProperties",
            "AWSCredentialsFile",
            "AWSCredentialsFileProfile",
            "PageSize",
            "RowScanDepth",
            "TypeDetectionScheme",
            "QueryPassthrough",
            "Timeout",
            "Location",
            "authscheme",
    };

    /**
     * These are checked on the config rather than on the properties. A missing or empty value
     * fails with code 327683 before auth mapping or endpoint building runs.
     */
    private static final String[] REQUIRED_PROPERTIES = {
            "AWSRegion",
            "S3StagingDirectory"
    };

    public static ConnectionProperties createProperties(Connection2 connection) throws DatabaseException {
        ConnectionProperties result = connection.createProperties();
        // Options are loaded before applyProperties, so every value that applyProperties sets for
        // the same name is applied after the option value.
        StringUtils.loadProperties(connection.getOptions(), result, false);

        applyProperties(connection, result);

        // Runs last, on the fully built and validated property set.
        AbstractQueryReader.addContainsOperator(result);

        return result;
    }

    private static void applyProperties(Connection2 connection, ConnectionProperties result) throws DatabaseException {

        ConnectionConfig config = (ConnectionConfig) connection.getAttribute("connection");

        for (String propertyName : PROPERTY_NAMES) {
            copyProperty(config, result, propertyName);
        }

        // Unlike the PROPERTY_NAMES copy, this one yields to an existing value. The config's
        // SimpleUploadLimit is used only when no value came from the options.
        if (StringUtils.isNullOrEmpty(result.getProperty("SimpleUploadLimit")) &&
                !StringUtils.isNullOrEmpty(config.getValue("SimpleUploadLimit"))) {
            result.setProperty("SimpleUploadLimit", config.getValue("SimpleUploadLimit"));
        }

        for (String p : REQUIRED_PROPERTIES) {
            if (StringUtils.isNullOrEmpty(config.getValue(p))) {
                throw ErrorFactory.toException(
                        MessageFormatter.format(
                                "The connection property '{0}' must be specified.", p).
                                withCode(327683).
                                build());
            }
        }

        // Auth mapping runs before normalizeRegion, which reads the Region property and lowercases
        // it without a null check, so Region must be set by this point.
        AuthPropertyMapper.apply(result, config);
        normalizeRegion(result);

        // Returns null when no VPC endpoint is configured; otherwise it returns an https URL or
        // throws.
        String vpcEndpoint = normalizeVpcEndpoint(config.getValue("AthenaVPCEndpoint"));

        String region = result.getProperty("Region");
        String regionDomain = AwsRegions.getDomain(region);
        String endpointUrl;

        // With EnableFIPSMode the region must be listed in AthenaConstants.fipsRegions, or the
        // connection fails. This check runs even when a VPC endpoint will replace the URL below.
        if (config.getBoolean("EnableFIPSMode", false)) {
            if (!isFipsRegion(region)) {
                throw AthenaException.create("Invalid Athena FIPS endpoint region!");
            }
            endpointUrl = StringUtils.format("https://athena-fips.{0}", regionDomain);
        } else {
            endpointUrl = StringUtils.format("https://athena.{0}", regionDomain);
        }

        // A configured VPC endpoint replaces the computed regional URL entirely, including in FIPS
        // mode.
        result.setProperty("Url", StringUtils.isNullOrEmpty(vpcEndpoint) ? endpointUrl : vpcEndpoint);

        if (!StringUtils.isNullOrEmpty(config.getValue("CrossAccountId"))) {
            result.setProperty("CrossAccountId", config.getValue("CrossAccountId"));
        }

        // The query attribute may be absent; when it is null, the PageSize limit check is skipped
        // and the other checks still run.
        validateProperties(config, (SqlStatement) connection.getAttribute("query"), result);

        // Adds the token name to a comma-separated list. For example, "" becomes
        // "x-amz-security-token", and "a" becomes "a,x-amz-security-token".
        String sensurl = StringUtils.valueOrDefault(result.getProperty("sensitiveurlparams"), "");
        sensurl += (sensurl.length() > 0 ? "," : "") + "x-amz-security-token";
        result.setProperty("sensitiveurlparams", sensurl);
    }

    private static boolean isFipsRegion(String region) {
        // Linear search comparing names with StringUtils.equalsIgnoreCase, so "US-GOV-WEST-1"
        // matches a lower-case entry.
        for (int i = 0; i < AthenaConstants.fipsRegions.length; i++) {
            if (StringUtils.equalsIgnoreCase(AthenaConstants.fipsRegions[i], region)) {
                return true;
            }
        }
        return false;
    }

    private static String normalizeVpcEndpoint(String vpcEndpoint) throws DatabaseException {

        // Null or empty means the caller falls back to the computed regional URL.
        if (StringUtils.isNullOrEmpty(vpcEndpoint)) {
            return null;
        }

        // The value must contain ".vpce." and also pass the host check; failing either one throws.
        if (!StringUtils.contains(vpcEndpoint, ".vpce.", true) ||
                !AwsRegions.isValidHost(vpcEndpoint)) {
            throw AthenaException.create("Invalid Athena VPC endpoint format!");
        }

        if (!StringUtils.startsWith(vpcEndpoint, "https", true)) {
            vpcEndpoint = "https://" + vpcEndpoint;
        }

        return vpcEndpoint;
    }

    private static void copyProperty(ConnectionConfig cc, ConnectionProperties result, String srcPropertyName) throws DatabaseException {
        copyProperty(cc, result, srcPropertyName, srcPropertyName);
    }

    private static void copyProperty(ConnectionConfig cc, ConnectionProperties result, String srcPropertyName, String destPropertyName) throws DatabaseException {
        // The two-name overload lets the destination name differ from the source name. As in the
        // single-name form, empty values are skipped.
        if (!StringUtils.isNullOrEmpty(cc.getValue(srcPropertyName))) {
            result.setProperty(destPropertyName, cc.getValue(srcPropertyName));
        }
    }

    /**
     * Normalizes the 'Region' property and stores its upper-case form
     * as the 'RegionVerbal' property.
     */
    public static void normalizeRegion(ConnectionProperties connProps) throws DatabaseException {
        // Region is lowercased first, so RegionVerbal is always fully upper case. For example,
        // "Us-East-1" gives RegionVerbal "US-EAST-1", and Region becomes toRegionId("us-east-1").
        String regionProp = connProps.getProperty("Region");
        regionProp = regionProp.toLowerCase();

        //set RegionVerbal property to uppercase
        connProps.setProperty("RegionVerbal", regionProp.toUpperCase());
        regionProp = AwsRegions.toRegionId(regionProp);

        connProps.setProperty("Region", regionProp);
    }

    /**
     * Validates properties.
     *
     * @param statement The query
     */
    private static void validateProperties(ConnectionConfig cc, SqlStatement statement,
                                           ConnectionProperties connProps) throws DatabaseException {
        if (statement != null) {
            // PageSize defaults to 1000, so an unset value passes. The cap applies only when the
            // chosen fetch mode is GET_QUERY_RESULTS: 1000 is accepted and 1001 throws.
            int pageSize = StringUtils.toInt(connProps.getProperty("PageSize"), 1000);

            if (AthenaConnectorRegistry.chooseFetchMode(cc, statement) == ResultFetcherMode.GET_QUERY_RESULTS &&
                    pageSize > 1000) {
                throw AthenaException.create("The maximum allowed value for PageSize is {0}.",
                        "1000");
            }
        }

        if (connProps.getProperty("QueryCachingLevel") != null) {
            // The comparison is case-insensitive, so "Cloud" is accepted. The error message shows
            // the lowercased value.
            String cacheLevel = connProps.getProperty("QueryCachingLevel").toLowerCase();

            if (!cacheLevel.equals("none") && !cacheLevel.equals("cloud") && !cacheLevel.equals("local")) {
                throw AthenaException.create("The specified value: [{0}], is invalid for the {1} property, accepted values are [{2}].",
                        cacheLevel, "QueryCachingLevel", "none,local,cloud");
            }
        }

        if (connProps.getProperty("MetadataDiscoveryMethod") != null) {
            // Accepted values, ignoring case, are "athena" and "glue". The check is skipped
            // entirely when the property is unset.
            String value = connProps.getProperty("MetadataDiscoveryMethod").toLowerCase();

            if (!value.equals("athena") && !value.equals("glue")
            ) {
                throw AthenaException.create("The specified value: [{0}], is invalid for the {1} property, accepted values are [{2}].",
                        value, "MetadataDiscoveryMethod", "athena,glue");
            }
        }

        // Defaults to 360 when unset. Only a lower bound of zero is enforced; there is no upper
        // limit.
        int queryTolerance = StringUtils.toInt(connProps.getProperty("QueryTolerance"), 360);
        if (queryTolerance < 0) {
            throw AthenaException.create("'[{0}]' must be a value larger than or equal to {1}.",
                    "QueryTolerance", 0);
        }

        // Defaults to 0, so an unset header count is valid.
        int value = StringUtils.toInt(connProps.getProperty("SkipHeaderLineCount"), 0);
        if (value < 0) {
            throw AthenaException.create("'[{0}]' must be a value larger than or equal to {1}.",
                    "SkipHeaderLineCount", 0);
        }

        // S3StagingDirectory must start with "s3://"
        if (!connProps.getProperty("S3StagingDirectory").toLowerCase().startsWith("s3://")) {
            throw AthenaException.create("The S3StagingDirectory property is required to start with the s3:// prefix.");
        }
    }

    public static AthenaClient createClient(Connection2 connection) throws DatabaseException {
        // Builds a fresh property set on every call, so config changes are picked up by the next
        // client.
        return new AthenaClient(ConnectionHelper.getContext(connection), createProperties(connection));
    }
}
