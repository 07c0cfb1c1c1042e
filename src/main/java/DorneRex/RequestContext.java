package DorneRex;

/**
 * The state of one request to the driver: its settings and id, the statement it runs for, how its
 * rows are handed over, and properties of its own.
 */
public interface RequestContext extends AutoCloseable
{
    ConnectionConfig getSettings();

    String getRequestId();

    StatementExecution getExecution();

    ResultHandler getResultHandler();

    void setResultHandler(ResultHandler resultHandler);

    int getFetchSize();

    void setFetchSize(int fetchSize);

    boolean isPassthrough();

    void setPassthrough(boolean passthrough);

    /** A property of the request, by name in any case; null when not set. */
    String getProperty(String name);

    void setProperty(String name, String value);

    Diagnostics getDiagnostics();

    /** The statement the request runs. */
    default SqlStatement getSession()
    {
        // Throws NullPointerException when there is no execution, unlike getOptions.
        return getExecution().getStatement();
    }

    /** The options of the statement the request runs for; none when it has no statement. */
    default java.util.Map<String, Object> getOptions()
    {
        // Without an execution every call returns a new empty map, so entries put into it are
        // lost.
        return getExecution() == null ? new java.util.Hashtable<>() : getExecution().getOptions();
    }
}
