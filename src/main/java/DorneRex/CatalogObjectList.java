package DorneRex;

/**
 * Tables of a catalog, found by name regardless of case.
 */
public class CatalogObjectList extends ObjectList<CatalogObject>
{
    /** The first table of that name; null when there is none. */
    public CatalogObject find(String name)
    {
        // Rows with a null name are skipped; a null name argument matches none.
        for (CatalogObject o : this)
            if (o.getName() != null && o.getName().equalsIgnoreCase(name))
                return o;
        return null;
    }
}
