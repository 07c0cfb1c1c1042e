/*
 * Holds a table's catalog, schema and name, fixed at construction.
 */
package DorneRex;

/**
 * A table of a catalog: its catalog, schema and name.
 */
public class CatalogObject
{
    private final String catalog;
    private final String schema;
    private final String name;

    /**
     * Nothing is checked, so any part may be null; CatalogObjectList.find skips entries with a
     * null name.
     */
    public CatalogObject(String catalog, String schema, String name)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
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
}
