package DorneRex;

/**
 * Describes an error before it is raised: its message, its kind and its numeric code. ExceptionMapper turns
 * it into the DatabaseException that is thrown.
 */
public class CatalogException extends ErrorCodeException
{
    /** The kind of work during which the error arose; null when not told. */
    private final ErrorType errorType;

    public CatalogException(ErrorType errorType, String message)
    {
        // The code is 0 when none is given.
        this(errorType, 0, message);
    }

    public CatalogException(ErrorType errorType, int errorCode, String message)
    {
        super(errorCode, message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType()
    {
        return errorType;
    }

    /**
     * Builds a CatalogException step by step.
     */
    public static class Builder
    {
        /**
         * Fields stay null or 0 until set.
         */
        private String message;
        private int errorCode;
        private ErrorType errorType;

        public Builder setErrorType(ErrorType errorType)
        {
            this.errorType = errorType;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setErrorCode(int errorCode)
        {
            this.errorCode = errorCode;
            return this;
        }

        /** The same as setErrorCode. */
        public Builder withCode(int errorCode)
        {
            return setErrorCode(errorCode);
        }

        public CatalogException build()
        {
            // Each call builds a new exception from the current values; an unset message is null.
            return new CatalogException(errorType, errorCode, message);
        }
    }
}
