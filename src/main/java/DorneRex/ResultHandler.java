package DorneRex;

/**
 * Told of the stages of a request's result: its start, its properties and its end.
 */
public interface ResultHandler
{
    void onStart(Connection2 con) throws ServiceException;

    void onEnd(Connection2 con) throws ServiceException;

    void onProperties(ConnectionProperties props) throws ServiceException;

    /** Whether the rows are to be processed at all. */
    boolean shouldProcess();

    boolean includesHeader();

    boolean includesFooter();
}
