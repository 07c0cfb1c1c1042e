package DorneRex;

/**
 * Error of a configurable component (archive, envelope), with its error code.
 */
public class ComponentException extends ErrorCodeException
{
    public ComponentException(int code, String message)
    {
        super(code, message);
    }

    public ComponentException(Throwable cause)
    {
        // A wrapped error gets code 0, and its message is taken from the cause.
        super(cause, 0, messageOf(cause));
    }
}
