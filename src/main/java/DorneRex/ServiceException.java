package DorneRex;

/**
 * An error raised by a service or the engine, with a text code such as "rsb:parse" or "300".
 * DatabaseException is the same concept under another name and extends this class, so a catch of
 * either name sees the errors that the code raises under both. Unchecked, as the callers of the two
 * names cross in both directions.
 */
public class ServiceException extends ErrorCodeException
{
    /** The text code of the error; null when none was given. */
    private final String code;

    public ServiceException(String code, String message, Throwable cause)
    {
        // A numeric text code doubles as the number: "300" gives 300, and "rsb:parse" gives 0.
        super(cause, toNumber(code), message);
        // The text code is kept exactly as given, null included.
        this.code = code;
    }

    public ServiceException(String code, String message)
    {
        this(code, message, null);
    }

    public ServiceException(String message)
    {
        this(null, message, null);
    }

    /**
     * Gets the text code of the error.
     * @return the code, or null when none was given
     */
    public String getCode()
    {
        return code;
    }

    /** A numeric code also stands as the error code of ErrorCodeException; any other gives 0. */
    private static int toNumber(String code)
    {
        return StringUtil.toInt(code, 0);
    }
}
