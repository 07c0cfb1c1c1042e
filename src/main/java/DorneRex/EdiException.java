package DorneRex;

/**
 * Error of the EDI reader and its handler, with the reader's error code.
 */
public class EdiException extends ErrorCodeException
{
    public EdiException(int code, String message)
    {
        super(code, message);
    }

    /**
     * Gives the same code as getErrorCode; the two can be used interchangeably.
     */
    public int getCode()
    {
        return getErrorCode();
    }
}
