package DorneRex;

/**
 * Reads the behavior bits a statement runs with.
 */
public class BehaviorFlags
{
    /** Only the result's columns are wanted, no rows. */
    public static final int SCHEMA_ONLY = 2;

    /**
     * True when bit 2 is set, whatever the other bits hold.
     */
    public static boolean isSchemaOnly(int behavior)
    {
        return (behavior & SCHEMA_ONLY) != 0;
    }
}
