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
        // A nonzero numeric code wins; otherwise the code is the type's name, such as STMT. With
        // neither, the code is null.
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

    /** The error that from was given; null for a mapper made otherwise. */
    private Throwable error;

    /**
     * A mapper for the error, whose toException gives it as a DatabaseException.
     */
    public static ExceptionMapper from(Throwable error)
    {
        ExceptionMapper mapper = new ExceptionMapper();
        // Only a mapper made by from holds an error, and toException(boolean) reads it.
        mapper.error = error;
        return mapper;
    }

    /**
     * The error as a DatabaseException.
     * @param alwaysWrap false to give a DatabaseException as it is, true to wrap it in a new one as
     *        any other error is
     */
    public DatabaseException toException(boolean alwaysWrap)
    {
        // With alwaysWrap false, an existing DatabaseException is returned as it is, keeping its
        // own code and cause.
        if (!alwaysWrap && error instanceof DatabaseException)
        {
            return (DatabaseException) error;
        }
        // Only a ServiceException carries its code over; any other error gets a null code.
        String code = error instanceof ServiceException ? ((ServiceException) error).getCode() : null;
        return new DatabaseException(code, ErrorCodeException.messageOf(error), error);
    }

    /** The same as toException. */
    public DatabaseException create(boolean alwaysWrap)
    {
        return toException(alwaysWrap);
    }

    /**
     * Raises the error that the description tells of, caused by the given error; without a message
     * of its own it takes the cause's.
     */
    public static DatabaseException wrap(Throwable cause, CatalogException error)
    {
        String message = error.getMessage() != null ? error.getMessage() : ErrorCodeException.messageOf(cause);
        // The code comes from the description alone; the cause supplies the message only when the
        // description has none.
        return new DatabaseException(toException(error).getCode(), message, cause);
    }

    /** An error of the given kind, caused by the error and with its message. */
    public static DatabaseException wrap(Throwable cause, ErrorType type)
    {
        // The null message makes wrap take the cause's message.
        return wrap(cause, new CatalogException(type, null));
    }

    /** The same as wrap. */
    public static DatabaseException create(Throwable cause, ErrorType type)
    {
        return wrap(cause, type);
    }

    /**
     * The error that a service answered, found along the causes; null when there is none. Such an
     * error has the HTTP status of the answer, 400 to 599, as its code.
     */
    public static ServiceException findServiceError(Throwable error)
    {
        // A cause that refers to itself ends the walk, so the loop cannot run forever on it.
        for (Throwable t = error; t != null; t = t.getCause() == t ? null : t.getCause())
        {
            // A ServiceException outside 400 to 599 is passed over, and the search continues with
            // its causes.
            if (t instanceof ServiceException && ((ServiceException) t).getErrorCode() >= 400
                    && ((ServiceException) t).getErrorCode() < 600)
            {
                return (ServiceException) t;
            }
        }
        return null;
    }

    /** The service's error when there is one along the causes, or else the error itself. */
    public static Throwable getOriginalError(Throwable error)
    {
        ServiceException found = findServiceError(error);
        return found == null ? error : found;
    }
}
