package DorneRex;

/**
 * What an operation sees while it runs: its inputs, the host's objects, and the record it fills
 * and pushes.
 */
public interface Connection2
{
    /**
     * A host object by key ("connection", "query", "pageprovider"); null when not given.
     */
    Object getAttribute(String name);

    /**
     * The first value of an input; null when it is not given.
     */
    String getParameter(String name);

    ConnectionProperties getInputs();

    /**
     * The record being filled; pushRecord sends a copy of it, so it can be reused.
     */
    ConnectionProperties getCurrentRow();

    void pushRecord() throws DatabaseException;

    ConnectionProperties createProperties();
}
