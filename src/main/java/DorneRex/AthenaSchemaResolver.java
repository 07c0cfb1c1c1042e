package DorneRex;

/**
 * Finds the schemas (Athena databases) that hold a table of a given name.
 */
public class AthenaSchemaResolver
{
    public SchemaInfo[] resolve(ConnectionConfig config, String table) throws DatabaseException
    {
        ObjectList<SchemaInfo> found = new ObjectList<>();
        for (CatalogObject o : config.getTables(null, null, table, true))
            if (o.getName() != null && o.getName().equalsIgnoreCase(table))
                found.add(new SchemaInfo(o.getCatalog(), o.getSchema(), null));
        return found.toArray(new SchemaInfo[0]);
    }
}
