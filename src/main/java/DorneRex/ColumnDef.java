package DorneRex;

/**
 * One column of a table definition: its name, display alias, type name and key flag.
 */
public class ColumnDef
{
    public String name;
    public String alias;
    public String type;
    public boolean primaryKey;

    public ColumnDef(String name, String alias, String type, boolean primaryKey)
    {
        // The values are kept as given, and null is not checked.
        this.name = name;
        this.alias = alias;
        this.type = type;
        this.primaryKey = primaryKey;
    }
}
