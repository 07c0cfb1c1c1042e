package DorneRex;

import java.util.Hashtable;

/** A planned query: its text and parameters run on the connection, its rows kept in the result target. */
abstract class AbstractPlanner
{
    protected ServiceContext connection;
    protected String queryText;
    protected String resultTarget;
    protected StatementExecution execution;
    protected ParameterList parameters = new ParameterList();
    protected Hashtable<String, Object> options = new Hashtable<>();

    /**
     * Subclasses build the request from the query text, parameters and options held here.
     */
    public abstract ColumnRequest build() throws Exception;

    /**
     * Reads through the connection field, so it must be set first; a null connection throws
     * NullPointerException.
     */
    public ConnectionSettings getSettings()
    {
        return connection.getSettings();
    }

    public ParameterList getParameters()
    {
        return parameters;
    }

    public Hashtable<String, Object> getOptions()
    {
        return options;
    }
}
