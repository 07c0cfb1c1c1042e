package DorneRex;

/**
 * Runs a request for an operation: execute pushes the rows of the answer to the connection.
 */
public interface RequestHandler
{
    /**
     * Rows are pushed to the connection, not returned.
     */
    void execute(Connection2 request) throws ServiceException;

    void finish(Connection2 request) throws ServiceException;
}
