package DorneRex;

/**
 * One table of the catalog, as sys_tables lists it.
 */
public class CatalogInfo extends MetaRecord
{
    public CatalogInfo(ConnectionProperties row)
    {
        super(row);
    }

    /** A catalog of the name, with its description. */
    public CatalogInfo(String name, String description)
    {
        // Starts from an empty row; only CatalogName and Description are set.
        super(new ConnectionPropertyMap());
        row.setProperty("CatalogName", name);
        row.setProperty("Description", description);
    }
}
