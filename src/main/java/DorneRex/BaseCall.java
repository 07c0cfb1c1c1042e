package DorneRex;

/**
 * An operation that reads one value from the row it is given.
 */
public abstract class BaseCall implements RecordVisitor
{
    /** The value read; null until process has run. */
    public abstract Object getValue() throws ServiceException;
}
