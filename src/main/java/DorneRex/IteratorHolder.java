package DorneRex;

/**
 * Keeps a RowIterator in a StateStore between the calls of an operation.
 */
public class IteratorHolder
{
    /**
     * Final: the holder keeps one iterator for as long as it is stored.
     */
    public final RowIterator iterator;

    public IteratorHolder(RowIterator iterator)
    {
        this.iterator = iterator;
    }
}
