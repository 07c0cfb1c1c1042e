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
}
