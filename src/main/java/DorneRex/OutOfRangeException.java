package DorneRex;

/**
 * A value outside the range the target database can store.
 */
public class OutOfRangeException extends DatabaseException
{
    public OutOfRangeException(CatalogException.Builder error)
    {
        // Only the built error's message is kept, not its type.
        super(error.build().getMessage());
    }
}
