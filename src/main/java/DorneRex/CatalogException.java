package DorneRex;

/**
 * Describes an error before it is raised: its message and its numeric code. ExceptionMapper turns
 * it into the DatabaseException that is thrown.
 */
public class CatalogException extends ErrorCodeException
{
    public CatalogException(int errorCode, String message)
    {
        super(errorCode, message);
    }

    /**
     * Builds a CatalogException step by step.
     */
    public static class Builder
    {
        private String message;
        private int errorCode;

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public CatalogException build()
        {
            return new CatalogException(errorCode, message);
        }
    }
}
