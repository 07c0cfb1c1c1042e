package DorneRex;

/**
 * Two values with flags and an index. The index is -1 until one is set.
 */
public class Pair
{
    private final Object first;
    private final Object second;
    private int flags;
    /**
     * -1 marks an index that was never set.
     */
    private int index = -1;

    public Pair(Object first, Object second)
    {
        // Flags start at 0.
        this(first, second, 0);
    }

    public Pair(Object first, Object second, int flags)
    {
        this.first = first;
        this.second = second;
        this.flags = flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
