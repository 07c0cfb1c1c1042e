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
        String code = error.getErrorCode() != 0 ? String.valueOf(error.getErrorCode())
                : error.getErrorType() == null ? null : error.getErrorType().name();
        return new DatabaseException(code, error.getMessage(), error);
    }

    /**
     * The same as toException.
     */
    public static DatabaseException wrap(CatalogException error)
    {
        return toException(error);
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

    /**
     * Creates an error of the given kind; its code is the kind's name.
     */
    public static DatabaseException create(ErrorType type, String pattern, Object... args)
    {
        return create(type.name(), pattern, args);
    }
}
