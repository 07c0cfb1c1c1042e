/*
 * Base for tables whose rows are built in code rather than read from a database. The constructor
 * reads the logger, catalog name and connection from a TableContext, and a subclass produces its
 * rows in buildRequest.
 */
package DorneRex;

/**
 * A system table whose rows the driver builds itself, over the schemas of its context.
 */
public abstract class BaseTable
{
    protected final TableContext context;
    protected final DriverLogger logger;
    protected final String catalogName;
    protected final ConnectionConfig connection;
    protected final ColumnMetadataWrapper[] columns;

    protected BaseTable(TableContext context, ColumnMetadataWrapper[] columns) throws Exception
    {
        // The logger, catalog name and connection are read from the context once, here.
        this.context = context;
        this.logger = context.getLogger();
        this.catalogName = context.getCatalogName();
        this.connection = context.getConnection();
        this.columns = columns;
    }

    public abstract ColumnRequest buildRequest() throws Exception;

    protected SchemaList getSchemas() throws Exception
    {
        // Asks the context on every call; nothing is cached.
        return context.getSchemas();
    }
}
