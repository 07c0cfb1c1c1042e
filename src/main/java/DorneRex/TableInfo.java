package DorneRex;

/**
 * A table or view of a database's catalog.
 */
public class TableInfo
{
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;

    public TableInfo(String catalog, String schema, String name, String type)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }
}
