package DorneRex;

/**
 * Answers which schemas hold a table (getColumns(table)) through its resolver; the rest goes on.
 */
public class SchemaQueryHandler extends AbstractQueryHandler
{
    private final AthenaSchemaResolver resolver;

    public SchemaQueryHandler(ConnectionConfig config, QueryHandler delegate, AthenaSchemaResolver resolver)
    {
        super(config, delegate);
        this.resolver = resolver;
    }

    @Override
    public SchemaInfo[] getColumns(String table) throws Exception
    {
        // The resolver alone answers this, and the delegate is not asked.
        return resolver.resolve(config, table);
    }
}
