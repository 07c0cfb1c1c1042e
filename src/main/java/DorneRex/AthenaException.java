package DorneRex;

/**
 * Makes the errors of the Athena client; messages are patterns with {0}, {1}, ... placeholders.
 */
public class AthenaException
{
    /** An error with the pattern's placeholders replaced by the arguments. */
    public static DatabaseException create(String pattern, Object... args)
    {
        // The error carries a null code.
        return new DatabaseException(null, StringUtil.format(pattern, args));
    }

    /** A description of an error, to be given its code and raised through ExceptionMapper. */
    public static CatalogException.Builder builder(String pattern, Object[] args)
    {
        return new CatalogException.Builder().setMessage(StringUtil.format(pattern, args));
    }

    /** An error whose message is the prefix followed by the original's message, with the same code. */
    public static DatabaseException wrap(Throwable original, String prefix)
    {
        // Only a ServiceException carries a code; any other cause gives a null code.
        String code = original instanceof ServiceException ? ((ServiceException) original).getCode() : null;
        return new DatabaseException(code, prefix + ErrorCodeException.messageOf(original), original);
    }
}
