package DorneRex;

/**
 * Turns error descriptions into the DatabaseException that the code throws.
 */
public class ExceptionMapper
{
    /**
     * Raises the error that the description tells of, keeping its message and code.
     * @param error the description of the error
     * @return the exception to throw
     */
    public static DatabaseException toException(CatalogException error)
    {
        return new DatabaseException(String.valueOf(error.getErrorCode()), error.getMessage(), error);
    }

    /**
     * Creates an error whose message is the pattern with {0}, {1}, ... replaced by the arguments.
     * @param code the text code of the error, such as a function name
     * @param pattern the message pattern
     * @param args the values for the placeholders
     * @return the exception to throw
     */
    public static DatabaseException create(String code, String pattern, Object... args)
    {
        return new DatabaseException(code, StringUtil.format(pattern, args));
    }
}
