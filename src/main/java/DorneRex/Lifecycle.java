package DorneRex;

/**
 * A run context, which may describe the result it holds.
 */
public interface Lifecycle
{
    /** The item describing the current result's columns; null when there is none. */
    default DataItem getMetaItem()
    {
        // Contexts that describe no result need not override this.
        return null;
    }
}
