package DorneRex;

/**
 * The CREATE SCHEMA procedure: creates the Athena database named by the SchemaName input.
 */
public class CreateSchemaHandler extends AbstractQueryReader implements RecordVisitor
{
    @Override
    public String getName()
    {
        return "CREATESCHEMA";
    }

    @Override
    public void process(Connection2 conn) throws ServiceException
    {
        initialize(conn);
        String name = conn.getParameter("SchemaName");
        if (StringUtil.isNullOrEmpty(name))
            throw AthenaException.create("The SchemaName input is required.");
        ExecuteOperationHandler.push(conn, properties, "CREATE DATABASE " + new AthenaDialect().quote(name));
    }
}
