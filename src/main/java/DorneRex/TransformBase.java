package DorneRex;

/**
 * A step that rewrites the records an operation receives: configured once from the operation,
 * then given each record while it needs input.
 */
public abstract class TransformBase
{
    public abstract void configure(Connection2 connection) throws DatabaseException;

    public abstract void process(ConnectionProperties props) throws DatabaseException;

    /**
     * process is given each record only while this returns true.
     */
    public abstract boolean needsInput();
}
