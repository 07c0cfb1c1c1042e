package DorneRex;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The Athena answers that QueryClient reads, the test for errors that the service answered, and
 * the removal of query results from S3.
 */
public class ResultCleaner
{
    /** What is known of a table: its type, comment, location, and its columns' comments and types. */
    public static class ColumnInfo extends Responses.DetailResponse
    {
        public String tableType;
        public String description;
        public String location;
        /** Comment by column name, partition keys included. */
        public HashMap<String, String> columnComments = new HashMap<>();
        /** Type by lower-cased column name, partition keys included. */
        public HashMap<String, String> columnTypes = new HashMap<>();
    }

    /** A table of ListTableMetadata or GetTableMetadata. */
    public static class TableMetadata extends ColumnInfo
    {
        /** Reads a TableMetadata element of the answer. */
        static TableMetadata read(JsonNode table)
        {
            TableMetadata result = new TableMetadata();
            result.tableType = text(table.path("TableType"));
            result.description = text(table.path("Parameters").path("comment"));
            result.location = text(table.path("Parameters").path("location"));
            // Partition keys are read after the columns, so a partition key with a column's name
            // overwrites that column's comment and type.
            for (String part : new String[] {"Columns", "PartitionKeys"})
            {
                for (JsonNode column : table.path(part))
                {
                    String name = column.path("Name").asText();
                    result.columnComments.put(name, text(column.path("Comment")));
                    // Types are keyed by the lower-cased name so that lookups ignore case;
                    // comments keep the name as given.
                    result.columnTypes.put(name.toLowerCase(), text(column.path("Type")));
                }
            }
            return result;
        }
    }

    /** A page of ListDatabases: description by database name. */
    public static class Cursor extends Responses.ListResponse
    {
        /** The next page's token; null on the last page. */
        public String nextToken;
        public HashMap<String, String> entries = new HashMap<>();
    }

    /** A page of ListTableMetadata: the tables by lower-cased name. */
    public static class Page extends Responses.ResultResponse
    {
        /** The next page's token; null on the last page. */
        public String nextToken;
        public HashMap<String, TableMetadata> tables = new HashMap<>();
    }

    /** A value's text; null when it is missing or null. */
    static String text(JsonNode node)
    {
        // Both checks come first because asText on a JSON null gives the text "null", not null.
        return node.isMissingNode() || node.isNull() ? null : node.asText();
    }

    /** Whether the error, or one of its causes, is an error that the service answered. */
    public static boolean isServiceException(DatabaseException ex)
    {
        return ExceptionMapper.findServiceError(ex) != null;
    }

    /** The same as isServiceException. */
    public static boolean isHandled(DatabaseException ex)
    {
        return isServiceException(ex);
    }

    /**
     * Deletes a query's result files, resultName.csv and resultName.csv.metadata, from the
     * S3StagingDirectory, with signed S3 DELETE requests.
     * @param props the connection's properties: S3StagingDirectory, Region and the keys
     */
    public static void removeResult(Connection2 connection, ConnectionProperties props, String resultName) throws DatabaseException
    {
        String staging = props.getProperty("S3StagingDirectory").replaceFirst("^(?i)s3://", "");
        int slash = staging.indexOf('/');
        String bucket = slash < 0 ? staging : staging.substring(0, slash);
        String prefix = slash < 0 ? "" : staging.substring(slash + 1);
        // A slash is added only when it is missing, so "out/" does not become "out//".
        prefix = prefix.isEmpty() || prefix.endsWith("/") ? prefix : prefix + "/";
        // The two deletes run in turn; an exception from the first stops the second from being
        // sent.
        for (String suffix : new String[] {".csv", ".csv.metadata"})
        {
            // Each delete starts from fresh properties, so nothing from one request carries into
            // the next.
            sendS3(connection.createProperties(), props, CatalogUtil.getClientOptions(connection), "DELETE",
                    "/" + bucket + "/" + prefix + resultName + suffix);
        }
    }

    /**
     * Sends a GET or DELETE for the S3 object at /bucket/key, signed for s3 in the Region.
     * @param request the properties the request starts from; props are copied into it
     * @param props the connection's properties: Region, the keys and the HTTP settings
     * @return the object's bytes
     */
    static byte[] sendS3(ConnectionProperties request, ConnectionProperties props, Object clientOptions, String method,
            String objectPath) throws DatabaseException
    {
        String region = props.getProperty("Region");
        String url;
        try
        {
            // The URL is path-style, with the bucket in the path. The many-argument URI
            // constructor quotes characters that are illegal in a path, so a key with spaces is
            // percent-encoded.
            url = new URI("https", "s3." + AwsRegions.getDomain(region), objectPath, null).toASCIIString();
        }
        catch (URISyntaxException ex)
        {
            throw new DatabaseException(null, "Invalid S3 location: " + ex.getMessage(), ex);
        }
        // Url and Method are set after the copy, so they win over any properties of the same
        // names.
        StringUtil.copyProperties(props, request, false);
        request.setProperty("Url", url);
        request.setProperty("Method", method);
        HttpRequestClient client = new HttpRequestClient(request, clientOptions);
        // One timestamp serves both the x-amz-date header and the signature; they must agree or
        // the signature fails.
        Clock now = Clock.now();
        Hashtable<String, String> headers = new Hashtable<>();
        headers.put("x-amz-date", now.format("yyyyMMdd'T'HHmmss'Z'"));
        // These requests send no body, so the payload hash is that of an empty body. It must match
        // the empty payload passed to sign.
        headers.put("x-amz-content-sha256", AwsSigner.sha256Hex(""));
        if (!StringUtil.isEmpty(props.getProperty("SecurityToken")))
        {
            headers.put("x-amz-security-token", props.getProperty("SecurityToken"));
        }
        // The same table goes to the client and to sign, so the headers sent are the headers
        // signed.
        headers.forEach(client::setHeader);
        client.setAuthorization(AwsSigner.sign("s3", props.getProperty("AccessKey"), props.getProperty("SecretKey"), now, region,
                method, url, "", headers));
        return new HttpAction(client).execute();
    }

    /** The same as removeResult. */
    public static void cleanup(Connection2 connection, ConnectionProperties props, String resultName) throws DatabaseException
    {
        removeResult(connection, props, resultName);
    }

    /**
     * A client request token: the prefix and a new UUID, or a fixed one in test mode, so that the
     * requests come out the same on every run.
     */
    public static String resolveMode(String prefix, boolean testMode)
    {
        return prefix + "-" + (testMode ? new UUID(0L, 0L) : UUID.randomUUID());
    }
}
