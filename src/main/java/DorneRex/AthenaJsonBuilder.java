package DorneRex;

import java.util.ArrayList;

/**
 * Builds the JSON request used for API calls.
 *
 */
public class AthenaJsonBuilder {

    /**
     * Builds a startQueryExecution JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String startQueryExecutionJson(String clientRequestToken, String catalog, String database, String query, String encryptionOption, String encryptionKey, String outputLocation, String workGroup, ParameterList executionParameters) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //ClientRequestToken
        jw.put("/json/ClientRequestToken", clientRequestToken, JsonOption.STRING);

        //QueryExecutionContext.Catalog
        if (catalog != null && !StringUtil.equalsIgnoreCase(catalog, "AwsDataCatalog")) {
            jw.put("/json/QueryExecutionContext/Catalog", catalog, JsonOption.STRING);
        }

        //QueryExecutionContext.Database
        if (database != null) {
            jw.put("/json/QueryExecutionContext/Database", database, JsonOption.STRING);
        }

        //QueryString
        jw.put("/json/QueryString", query, JsonOption.STRING);

        //ResultConfiguration.EncryptionConfiguration.EncryptionOption and ResultConfiguration.EncryptionConfiguration.KmsKey
        if (StringUtil.isNullOrEmpty(encryptionOption) || StringUtil.equalsIgnoreCase(encryptionOption, "NONE")) {
            if (!StringUtil.isNullOrEmpty(encryptionKey)) {
                throw AthenaException.create("EncryptionOption is required when a value has been set for EncryptionKey.");
            }
        } else {
            // Any option other than SSE_S3 is treated as needing a KMS key.
            if (!encryptionOption.equals("SSE_S3") && StringUtil.isNullOrEmpty(encryptionKey)) {
                throw AthenaException.create("EncryptionKey is required when EncryptionOption has been set to SSE-KMS.");
            } else {
                jw.put("/json/ResultConfiguration/EncryptionConfiguration/EncryptionOption", encryptionOption, JsonOption.STRING);
                if (!encryptionOption.equals("SSE_S3")) {
                    jw.put("/json/ResultConfiguration/EncryptionConfiguration/KmsKey", encryptionKey, JsonOption.STRING);
                }
            }
        }

        //ResultConfiguration.OutputLocation
        if (!StringUtil.isNullOrEmpty(outputLocation)) {
            jw.put("/json/ResultConfiguration/OutputLocation", outputLocation, JsonOption.STRING);
        }

        //WorkGroup
        if (!StringUtil.isNullOrEmpty(workGroup)) {
            jw.put("/json/WorkGroup", workGroup, JsonOption.STRING);
        }

        //ExecutionParameters
        if (executionParameters != null) {
            // Parameters are written in positional order as SQL literals: a string quoted, any other value bare.
            for (int i = 0; i < executionParameters.size(); i++) {
                Object value = executionParameters.get(i).getValue();
                jw.put("/json/ExecutionParameters[" + i + "]", value instanceof String ? "'" + ((String) value).replace("'", "''") + "'" : String.valueOf(value), JsonOption.STRING);
            }
        }

        return jw.toString();
    }

    /**
     * Builds a createNamedQuery JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String createNamedQueryJson(String clientRequestToken, String database, String query, String name, String description) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the client request token
        jw.put("/json/ClientRequestToken", clientRequestToken, JsonOption.STRING);

        //Add the database name
        if (database != null) {
            jw.put("/json/Database", database, JsonOption.STRING);
        }

        //Add the query string
        jw.put("/json/QueryString", query, JsonOption.STRING);

        //Add the name
        jw.put("/json/Name", name, JsonOption.STRING);

        //Add the description
        jw.put("/json/Description", description, JsonOption.STRING);

        return jw.toString();
    }

    /**
     * Builds a getNamedQuery JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String getNamedQueryJson(String namedQueryId) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the named query id
        jw.put("/json/NamedQueryId", namedQueryId, JsonOption.STRING);

        return jw.toString();
    }

    /**
     * Builds a getQueryExecution JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String getQueryExecutionJson(String queryExecutionId) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the query execution id
        jw.put("/json/QueryExecutionId", queryExecutionId, JsonOption.STRING);

        return jw.toString();
    }

    /**
     * Builds a batchGetNamedQuery JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String batchGetNamedQueryJson(ArrayList<String> namedQueryIds) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the named query ids
        int namedQueryIdCount = 0;
        for (String namedQueryId : namedQueryIds) {
            // Array indices run from 0 in iteration order.
            jw.put("/json/NamedQueryIds[" + namedQueryIdCount++ + "]", namedQueryId, JsonOption.STRING);
        }

        return jw.toString();
    }

    /**
     * Builds a generic json string using MaxResults and NextToken, which are
     * used for
     * pagination purposes.
     *
     * @return {@link String} in JSON format.
     */
    public static String buildPagedJson(int maxResults, String nextToken) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the max results property
        jw.put("/json/MaxResults", maxResults + "", JsonOption.NUMBER);

        //Add next token
        if (nextToken != null) {
            jw.put("/json/NextToken", nextToken, JsonOption.STRING);
        }

        return jw.toString();
    }

    /**
     * Builds a getQueryResults JSON string using MaxResults and NextToken, which are
     * used for pagination purposes, and the query execution id.
     *
     * @return {@link String} in JSON format.
     */
    public static String getQueryResultsJson(int maxResults, String nextToken, String queryExecutionId) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the max results property
        jw.put("/json/MaxResults", maxResults + "", JsonOption.NUMBER);

        //Add next token
        if (nextToken != null) {
            jw.put("/json/NextToken", nextToken, JsonOption.STRING);
        }

        //Add the query execution id property
        jw.put("/json/QueryExecutionId", queryExecutionId, JsonOption.STRING);

        return jw.toString();
    }

    /**
     * Builds a getTableMetaData JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String getTableMetadataJson(String catalog, String database, String table) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the catalogName
        if (catalog != null) {
            jw.put("/json/CatalogName", catalog, JsonOption.STRING);
        }

        //Add the databaseName
        if (database != null) {
            jw.put("/json/DatabaseName", database, JsonOption.STRING);
        }

        //Add the tableName
        jw.put("/json/TableName", table, JsonOption.STRING);

        return jw.toString();
    }

    /**
     * Builds a listTableMetaData JSON string from the provided parameters.
     *
     * @return {@link String} in JSON format.
     */
    public static String listTableMetadataJson(int maxResults, String nextToken, String catalog, String database) throws DatabaseException {

        JsonWriter jw = new JsonWriter();

        //Add the max results property
        jw.put("/json/MaxResults", maxResults + "", JsonOption.NUMBER);

        //Add the nextToken property
        if (nextToken != null) {
            jw.put("/json/NextToken", nextToken, JsonOption.STRING);
        }

        //Add the catalogName
        if (catalog != null) {
            jw.put("/json/CatalogName", catalog, JsonOption.STRING);
        }

        //Add the databaseName
        if (database != null) {
            jw.put("/json/DatabaseName", database, JsonOption.STRING);
        }

        return jw.toString();
    }
}
