/*
 * Immutable holder that SchemaQueryHandler.getColumns returns in arrays; its three strings are set
 * once here and only read back through the getters.
 */
package DorneRex;

/**
 * A schema (an Athena database) of a catalog, with its description.
 */
public class SchemaInfo
{
    private final String catalog;
    private final String schema;
    private final String description;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public SchemaInfo(String catalog, String schema, String description)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.description = description;
    }

    public String getCatalog()
    {
        return catalog;
    }

    public String getSchema()
    {
        return schema;
    }

    public String getDescription()
    {
        return description;
    }
}
