package DorneRex;

/**
 * A frame of the script engine: the result it writes, described by its table.
 */
public class Frame
{
    /** The table of the result; null when none is known. */
    protected TableInfo table;

    public TableInfo getTable()
    {
        return table;
    }
}
