package DorneRex;

/**
 * How a column is written: its display name and type name.
 */
public class ColumnMapping
{
    public String displayName;
    public String typeName;

    public ColumnMapping(String displayName, String typeName)
    {
        // The fields are public, so callers may change them after construction.
        this.displayName = displayName;
        this.typeName = typeName;
    }
}
