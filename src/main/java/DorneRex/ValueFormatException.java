package DorneRex;

/**
 * A text value that cannot be read as the type asked for.
 */
public class ValueFormatException extends DatabaseException
{
    public ValueFormatException(String message)
    {
        // Only a message; no error code is set here.
        super(message);
    }
}
