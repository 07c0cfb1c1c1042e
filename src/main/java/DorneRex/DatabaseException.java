package DorneRex;

/**
 * An error raised while working with a data source; the same concept as ServiceException.
 */
public class DatabaseException extends ServiceException
{
    /**
     * The cause is kept for its stack trace; code names the operation, such as "CreateSchema".
     */
    public DatabaseException(String code, String message, Throwable cause)
    {
        super(code, message, cause);
    }

    public DatabaseException(String code, String message)
    {
        super(code, message);
    }

    public DatabaseException(String message)
    {
        super(message);
    }
}
