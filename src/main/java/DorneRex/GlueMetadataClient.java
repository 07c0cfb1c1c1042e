package DorneRex;

import java.util.HashMap;

/**
 * AWS Glue metadata client.
 */
public class GlueMetadataClient
{
    private Connection2 connection;

    private ConnectionProperties properties;

    private String endpoint;
    private String nextToken;
    private String catalogId;
    
    public GlueMetadataClient(Connection2 connection, ConnectionProperties properties) throws DatabaseException
    {
        this.connection = connection;
        this.properties = properties;
        
        catalogId = properties.getProperty( "CrossAccountId" );
        // The endpoint host is built from the Region property's host suffix.
        endpoint = StringUtil.format( "https://glue.{0}", AwsRegions.toHostSuffix( properties.getProperty( "Region" ) ) );
    }
    
    /**
     * Check if Glue may be used for metadata collection.
     *
     * @return  True, if Glue should be used, false otherwise.
     *
     * @throws  DatabaseException  if a request error occurs
     */
    public boolean shouldUseGlue() throws DatabaseException
    {

        ConnectionContext connContext = CatalogUtil.getContext( connection );

        // A cached ForceGlue=true skips the status request on later calls.
        final Object forceGlue = CatalogUtil.getValue( connContext, "ForceGlue" );
        if( forceGlue != null )
        {
            if( (Boolean) forceGlue )
            {
                return true;
            }
        }

        // If we aren't using glue why bother checking to see if it's enabled 
        String metadataDiscoveryMethod =
                StringUtil.valueOrDefault(
                        properties.getProperty( "MetadataDiscoveryMethod" ),
                        "athena" );
        
        // MetadataDiscoveryMethod defaults to athena, which never uses Glue; the match ignores
        // case.
        if( metadataDiscoveryMethod.toLowerCase().equals( "athena" ) )
        {
            return false;
        }

        try
        {
            ConnectionProperties glueProps = createRequest();
            glueProps.setProperty( "Action", "GetCatalogImportStatus" );
            glueProps.setProperty( "Payload", "{}" );
            ConnectionProperties[] retval = connection.sendRequest( new XmlResultStreamHandler(), glueProps );
            
            // Glue counts as usable only if the first result reports ImportCompleted as true; a
            // missing value reads as false.
            final boolean importCompleted =
                retval.length > 0
                && StringUtil.toBoolean(
                        retval[ 0 ].getProperty( "ImportStatus.ImportCompleted" ),
                        false );

            // Remember that Glue is available for this connection.
            if( importCompleted )
            {
                // Only a true result is cached, so a false result is checked again next time.
                CatalogUtil.putValue( connContext, "ForceGlue", true );
            }
            
            return importCompleted;
            
        }
        catch( final Exception e )
        {
            // Any failure is raised as a METADATA error and does not fall back to Athena.
            throw ExceptionMapper.wrap( 
                    e, 
                    new CatalogException.Builder().setErrorType( ErrorType.METADATA )
                        .setMessage( "Unable to retrieve glue metadata, automatic fallback not yet supported please set MetadataDiscoveryMethod to Query, Ex: " + StringUtil.describe( e ) )
                        .build()
                    );
        }
    }

    /**
     * Lists all the databases available from the AWS Glue.
     *
     * @param token continued pagination token
     * @return  database name/description map.
     * @throws DatabaseException on request errors.
     */
    public HashMap<String, String> listDatabases( String token) throws DatabaseException
    {
        ConnectionProperties props = createRequest();

        
        JsonWriter payloadBuilder = new JsonWriter();
        payloadBuilder.setLenient(true);
        
        // MaxResults and ResourceShareType are sent only together with a continuation token.
        if (!StringUtil.isEmpty(token))
        {
            payloadBuilder.put("/json/MaxResults", "100", JsonOption.NUMBER);
            payloadBuilder.put("/json/NextToken", token, JsonOption.STRING);
            payloadBuilder.put("/json/ResourceShareType", "ALL", JsonOption.STRING);
        }
        
        if (!StringUtil.isEmpty(catalogId))
        {
            payloadBuilder.put("/json/CatalogId", catalogId, JsonOption.STRING);
        }
        
        String payload = "{}";
        // An empty builder still sends "{}" so the request always has a JSON body.
        if (!StringUtil.isEmpty(payloadBuilder.toString()))
        {
            payload = payloadBuilder.toString();
        }

        props.setProperty( "Action", "GetDatabases" );
        props.setProperty( "Payload", payload );
        props.setProperty( "xpath", "/DatabaseList/" );
        
        XmlResultStreamHandler streamLister = new XmlResultStreamHandler();
        
        ConnectionProperties[] retval = connection.sendRequest( streamLister, props );

        HashMap<String, String> databases = new HashMap<String, String>();

        // Import the databases into our HashMap.
        for( ConnectionProperties row : retval )
        {
            // Duplicate names keep the last description.
            databases.put(row.getProperty( "Name" ), row.getProperty( "Description" ) );
        }
        
        // Saves the next-page token for getNextToken; later calls overwrite it.
        this.nextToken = streamLister.getNextToken();

        return databases;
    }

    /**
     * Lists all the tables available from the given Glue database.
     *
     * @param database Database name to fetch tables
     * @param continuation  Add a continuation token for pagination
     *
     * @return  List of table 
     *
     * @throws DatabaseException on request errors.
     */
    public ConnectionProperties[] listTables( String database, String continuation ) throws DatabaseException
    {
        ConnectionProperties props = createRequest();

        props.setProperty( "Action", "GetTables" );

        props.setProperty( "Payload", buildTablePayload( database, continuation ) );
        
        props.setProperty( "xpath", "/TableList/" );

        XmlResultStreamHandler streamLister = new XmlResultStreamHandler();
        try
        {
            ConnectionProperties[] retval = connection.sendRequest( streamLister, props );
            this.nextToken = streamLister.getNextToken();
            return retval;
        }
        catch( DatabaseException ex ) 
        {
            // Unhandled errors are converted through ExceptionMapper; handled ones are rethrown
            // unchanged.
            if (!ResultCleaner.isHandled( ex ))
            {
                throw ExceptionMapper.from( ex ).create( false );
            }
            else
            {
                throw ex;
            }
        }
    }

    /**
     * Lists all the tables in the specified Glue database, with their columns and partition keys.
     *
     * @param database Database to list tables from
     * @param continuationToken  Add a continuation token for pagination
     *
     * @return  List of tables
     *
     * @throws DatabaseException on request errors.
     */
    public ConnectionProperties[] listTablesWithColumns( String database, String continuationToken ) throws DatabaseException
    {
        ConnectionProperties props = createRequest();

        // The three indexed xpaths pull out table rows, column rows and partition-key rows from
        // one response.
        props.setPropertyAt( "xpath", "/TableList/", 0 );
        props.setPropertyAt( "xpath", "/TableList/StorageDescriptor/Columns", 1 );
        props.setPropertyAt( "xpath", "/TableList/PartitionKeys", 2 );

        props.setProperty( "Action", "GetTables" );

        // Tags each row with its table name so columns and keys can be matched to their table.
        props.setProperty( "elementmap:name", "tablename" );
        props.setProperty( "elementmap:path", "/json/TableList/Name" );
        props.setProperty( "Payload", buildTablePayload( database, continuationToken ) );

        XmlResultStreamHandler streamLister = new XmlResultStreamHandler();
        try
        {
            ConnectionProperties[] retval = connection.sendRequest( streamLister, props );
            this.nextToken = streamLister.getNextToken();
            return retval;
        }
        catch( DatabaseException ex ) 
        {
            if (!ResultCleaner.isHandled( ex ))
            {
                throw ExceptionMapper.from( ex ).create( false );
            }
            else
            {
                throw ex;
            }
        }
    }

    /**
     * Build payload for GetTable requests
     * @param database the Glue database
     * @param continuationToken  Add a continuation token for pagination
     * @return payload as a string
     * @throws DatabaseException on errors
     */
    private String buildTablePayload( String database, String continuationToken ) throws DatabaseException
    {
        JsonWriter payloadBuilder = new JsonWriter();
        // DatabaseName is always sent; NextToken and CatalogId are added only when not empty.
        payloadBuilder.put( "/json/DatabaseName", database, JsonOption.STRING);
        if (!StringUtil.isEmpty(continuationToken))
        {
            payloadBuilder.put( "/json/NextToken", continuationToken, JsonOption.STRING);
        }
        
        if (!StringUtil.isEmpty(catalogId))
        {
            payloadBuilder.put("/json/CatalogId", catalogId, JsonOption.STRING);
        }
        return payloadBuilder.toString();
    }

    /**
     * Create request properties from the base properties
     * @return request properties for the Glue service
     */
    private ConnectionProperties createRequest() throws DatabaseException
    {
        // Each request copies the connection properties, then overrides the URL, service and
        // method for Glue.
        ConnectionProperties childProps = connection.newRequestProperties();
        
        StringUtil.copyProperties( properties, childProps, false );
        
        childProps.setProperty( "Url", endpoint );
        childProps.setProperty( "Service", "AWSGlue" );
        childProps.setProperty( "Method", "POST" );
        return childProps;

    }

    /**
     * @return The last token that was extracted from the most recent response.
     */
    public String getNextToken()
    {
        return nextToken;
    }
}
