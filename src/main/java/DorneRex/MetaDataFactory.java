package DorneRex;

/**
 * Builds the catalog readers of a dialect: whether they read catalogs and schemas from the
 * database.
 */
public class MetaDataFactory
{
    private final JdbcDialectBase dialect;
    private final boolean readCatalogs;
    private final boolean readSchemas;

    public MetaDataFactory(JdbcDialectBase dialect, boolean readCatalogs, boolean readSchemas)
    {
        // The dialect and both flags are fixed at construction.
        this.dialect = dialect;
        this.readCatalogs = readCatalogs;
        this.readSchemas = readSchemas;
    }
}
