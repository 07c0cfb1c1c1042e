package DorneRex;

/**
 * The schemas of a catalog, with what each lists.
 */
public class SchemaList
{
    public final SchemaEntry[] entries;

    public SchemaList(SchemaEntry[] entries)
    {
        // The array is kept as given, so later changes to it by the caller show here.
        this.entries = entries;
    }
}
