package DorneRex;

/**
 * Reads the answer to one service call: RequestExecutor sends the call the handler names and
 * streams the answer's text into it.
 * @param <T> the type of the result
 */
public interface ResponseHandler<T> extends CharacterHandler
{
    /** The service action, such as GetQueryResults. */
    String getOperation();

    /**
     * Override for another method; RequestExecutor sends the method exactly as given.
     */
    default String getHttpMethod()
    {
        return "POST";
    }

    /** What was read, once the document has ended. */
    Object getResult() throws DatabaseException;
}
