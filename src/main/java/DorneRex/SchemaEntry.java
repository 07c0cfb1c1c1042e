package DorneRex;

/**
 * One schema: its name and where its routines are listed.
 */
public class SchemaEntry
{
    public final String name;
    /**
     * Where this schema's routines are listed; both fields are set once, at construction.
     */
    public final RoutineSource metadata;

    public SchemaEntry(String name, RoutineSource metadata)
    {
        this.name = name;
        this.metadata = metadata;
    }
}
