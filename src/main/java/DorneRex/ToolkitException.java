package DorneRex;

/**
 * Error of the MIME attachment pieces, with its error code.
 */
public class ToolkitException extends ErrorCodeException
{
    public ToolkitException(int code, String message)
    {
        // The code is an int here, unlike DatabaseException's string codes.
        super(code, message);
    }
}
