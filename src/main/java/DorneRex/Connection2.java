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

    /**
     * Every input with all of its values; getParameter gives only the first value.
     */
    ConnectionProperties getInputs();

    /**
     * The record being filled; pushRecord sends a copy of it and empties it, so it can be reused.
     */
    ConnectionProperties getCurrentRow();

    /**
     * Sends a copy of the current record and then empties it, so each setValue round followed by a
     * push gives one row.
     */
    void pushRecord() throws DatabaseException;

    ConnectionProperties createProperties();

    /** The same as getAttribute. */
    default Object getObject(String name)
    {
        return getAttribute(name);
    }

    /** The same as getParameter. */
    default String getString(String name)
    {
        return getParameter(name);
    }

    /** The same as getParameter. */
    default String getInput(String name)
    {
        return getParameter(name);
    }

    /** The same as getParameter. */
    default String getProperty(String name)
    {
        return getParameter(name);
    }

    /** The same as getInputs. */
    default ConnectionProperties getOptions()
    {
        return getInputs();
    }

    /** One of the values of an input that has several; null when there is no such value. */
    default String getInputAt(String name, int index)
    {
        // An index past the last value gives null, and a negative index throws.
        String[] values = getInputs().getPropertyValues(name);
        return index < values.length ? values[index] : null;
    }

    /** How many values the input has. */
    default int getInputCount(String name)
    {
        return getInputs().getPropertyValues(name).length;
    }

    /** The same as getCurrentRow. */
    default ConnectionProperties getRecord()
    {
        return getCurrentRow();
    }

    /** The same as getCurrentRow. */
    default ConnectionProperties getCurrentRecord()
    {
        return getCurrentRow();
    }

    /** Sets a value of the current record. */
    default void setValue(String name, String value) throws DatabaseException
    {
        // Writes instance 0 of the name into the record that the next pushRecord sends.
        getCurrentRow().setProperty(name, value);
    }

    /** The same as pushRecord. */
    default void flushRow() throws DatabaseException
    {
        pushRecord();
    }

    /** The same as pushRecord. */
    default void commitRow() throws DatabaseException
    {
        pushRecord();
    }

    /** The same as pushRecord. */
    default void emitRow() throws DatabaseException
    {
        pushRecord();
    }

    /** The same as createProperties. */
    default ConnectionProperties newRequestProperties()
    {
        return createProperties();
    }

    /** A new empty record, apart from the current one. */
    default ConnectionProperties createRecord()
    {
        // Built by PropertiesFactory and not tied to this connection: filling it changes neither
        // the current record nor what pushRecord sends.
        return PropertiesFactory.create();
    }

    /** The same as createRecord. */
    default ConnectionProperties createRow()
    {
        return createRecord();
    }

    /** The values the operation reads by name (getString): here, its inputs. */
    default Connection2 getResultSet()
    {
        // Returns this connection itself, so getString on the result reads the inputs.
        return this;
    }

    /** What the driver keeps for the connection (a ConnectionContext); null when there is none. */
    Object getContext();

    /**
     * Runs the handler with a connection of its own whose inputs are the given ones, and gives back
     * the rows it pushed.
     */
    ConnectionProperties[] sendRequest(RequestHandler handler, ConnectionProperties inputs) throws DatabaseException;

    /** The same as sendRequest. */
    default ConnectionProperties[] execute(RequestHandler handler, ConnectionProperties inputs) throws DatabaseException
    {
        return sendRequest(handler, inputs);
    }

    /**
     * An iterator over the rows that the visitor pushes when it runs on a connection of its own,
     * whose inputs are these inputs with the settings added.
     */
    RowIterator createIterator(RecordVisitor visitor, ConnectionProperties settings) throws DatabaseException;
}
