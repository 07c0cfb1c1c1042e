package DorneRex;

/**
 * The live connection as the operation readers see it.
 */
public interface ConnectionWrapper extends PropertyProvider
{
    /** The property read as a whole number, or the default when it is empty or not one. */
    int getPropertyOrDefault(String name, int defaultValue) throws DatabaseException;

    AthenaDialect getDialect();

    String getCatalog();

    /**
     * True when statements go to Athena as written and are not translated.
     */
    boolean isNativeMode();


    /**
     * The schemas of the given catalog.
     */
    SchemaInfo[] getSchemas(String catalog) throws DatabaseException;

    CatalogObjectList getTables(String catalog, String schema, String table, boolean includeViews) throws DatabaseException;
}
