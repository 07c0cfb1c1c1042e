package DorneRex;

/**
 * The options of a cache or replicate run: flag bits (16 size alteration, 32 type alteration),
 * the rows-backup manager, caching, the fetch mode and the column whose maximum is tracked.
 */
public class ColumnCapabilities implements Cloneable
{
    public int flags;
    public int rowsBackupManager;
    public boolean cacheEnabled;
    public int fetchMode;
    public String name;

    /** True when any bit of the mask is set. */
    public boolean hasFlag(int mask)
    {
        // hasFlag(16 | 32) is true when either alteration bit is set.
        return (flags & mask) != 0;
    }

    public ColumnCapabilities copy()
    {
        try
        {
            // This is a shallow copy, but the fields are primitives or Strings, so nothing that
            // can change is shared. Cloneable is implemented, so clone does not throw here.
            return (ColumnCapabilities) clone();
        }
        catch (CloneNotSupportedException ex)
        {
            throw new IllegalStateException(ex);
        }
    }
}
