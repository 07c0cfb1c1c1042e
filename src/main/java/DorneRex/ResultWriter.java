package DorneRex;

/**
 * An output format for the items a script pushes.
 */
public interface ResultWriter
{
    void write(ExecutionFrame frame, DataItem item) throws DatabaseException;

    void configure(ExecutionFrame frame) throws DatabaseException;

    /** Ends the output once the last item is written. */
    default void finish(ExecutionFrame frame) throws DatabaseException
    {
    }
}
