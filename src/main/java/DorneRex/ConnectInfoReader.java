package DorneRex;

/**
 * The sys_connect operation: validates the connection's settings and reaches Athena once (it
 * lists the catalog's databases), so bad settings or credentials fail at connect time.
 */
public class ConnectInfoReader extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "SYSCONNECT";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        // The databases listed are not kept. Only a failure matters, and it ends the connect.
        new QueryClient(conn, properties).getSchemaMetadata(getCatalogName(null, properties, connectionWrapper, true));
        ConnectionProperties row = conn.createProperties();
        // Reached only when the call above succeeded, so the row never reports a failed connect.
        row.setProperty("Connected", "true");
        SysDataReader.push(conn, row);
    }
}
