package DorneRex;

/**
 * Gives what it has read.
 */
public interface ResultProvider<T>
{
    /**
     * Returns Object, not T, so callers cast the result themselves.
     */
    Object getResult() throws DatabaseException;
}
