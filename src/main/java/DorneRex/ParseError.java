package DorneRex;

/**
 * The description of an error met while reading metadata or a service's answer; its Builder takes
 * the message of the error that caused it.
 */
public class ParseError extends CatalogException
{
    public ParseError(ErrorType errorType, String message)
    {
        super(errorType, message);
    }

    public static class Builder extends CatalogException.Builder
    {
        public Builder()
        {
            // The error type defaults to DATA_SOURCE; a builder that needs another must set it
            // before building.
            setErrorType(ErrorType.DATA_SOURCE);
        }
    }
}
