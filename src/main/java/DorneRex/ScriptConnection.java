/*
 * The inputs are copied in when the connection is built, and the host objects sit in a Hashtable
 * shared by reference. A caller fills the current row and pushRecord moves a snapshot of it into
 * rows. sendRequest and createIterator each build a child connection that shares the same host
 * objects but has its own inputs and rows, so a nested operation's rows stay apart from the
 * parent's.
 */
package DorneRex;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The script engine's Connection2: an operation's inputs and host objects, and the rows it pushes.
 */
class ScriptConnection implements Connection2
{
    private final ConnectionProperties inputs = PropertiesFactory.create();
    private final Hashtable<String, Object> attributes;
    private final ConnectionProperties current = PropertiesFactory.create();
    final Vector<ConnectionProperties> rows = new Vector<>();

    ScriptConnection(ValueMap values, Hashtable<String, Object> attributes) throws DatabaseException
    {
        this.attributes = attributes;
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            // A Vector value becomes an indexed multi-value, a null value is skipped, and any
            // other value is stored through toString.
            if (e.getValue() instanceof Vector)
            {
                Vector list = (Vector) e.getValue();
                // The index keeps the list order: a Vector ["a","b"] under key k stores "a" at
                // index 0 and "b" at index 1 of k.
                for (int i = 0; i < list.size(); i++)
                    inputs.setProperty(e.getKey(), StringUtil.asString(list.get(i)), i);
            }
            else if (e.getValue() != null)
                inputs.setProperty(e.getKey(), e.getValue().toString());
        }
    }

    /** A connection of an operation's own, with the given inputs and the same host objects. */
    ScriptConnection(ConnectionProperties inputs, Hashtable<String, Object> attributes) throws DatabaseException
    {
        // The Hashtable is kept by reference, not copied, so host objects seen here are those of
        // the parent connection.
        this.attributes = attributes;
        this.inputs.putAll(inputs);
    }

    @Override
    public Object getAttribute(String name)
    {
        return attributes.get(name);
    }

    @Override
    public String getParameter(String name)
    {
        return inputs.getProperty(name);
    }

    @Override
    public ConnectionProperties getInputs()
    {
        return inputs;
    }

    @Override
    public ConnectionProperties getCurrentRow()
    {
        return current;
    }

    @Override
    public void pushRecord() throws DatabaseException
    {
        // The copy is needed because current is reused for the next row; without it every stored
        // row would be the same object.
        ConnectionProperties copy = PropertiesFactory.create();
        copy.putAll(current);
        rows.add(copy);
        current.clear("*");
    }

    /** New request properties, holding the connection's HTTP client settings that are set. */
    @Override
    public ConnectionProperties createProperties()
    {
        ConnectionProperties props = PropertiesFactory.create();
        Object connection = getAttribute("connection");
        // Only a PropertyProvider connection adds settings; otherwise the new properties are
        // empty, and settings with empty values are left out.
        if (connection instanceof PropertyProvider)
        {
            for (String name : HttpRequestClient.CLIENT_SETTINGS)
            {
                String value = ((PropertyProvider) connection).getProperty(name);
                if (!StringUtil.isEmpty(value))
                    props.setProperty(name, value);
            }
        }
        return props;
    }

    /** The context of the connection object, when it is a ConnectionConfig. */
    @Override
    public Object getContext()
    {
        Object connection = getAttribute("connection");
        return connection instanceof ConnectionConfig ? ((ConnectionConfig) connection).getContext() : null;
    }

    @Override
    public ConnectionProperties[] sendRequest(RequestHandler handler, ConnectionProperties inputs) throws DatabaseException
    {
        // The handler runs on a fresh child connection, execute and then finish, and only the rows
        // it pushed are returned.
        ScriptConnection request = new ScriptConnection(inputs, attributes);
        handler.execute(request);
        handler.finish(request);
        return request.rows.toArray(new ConnectionProperties[0]);
    }

    @Override
    public RowIterator createIterator(RecordVisitor visitor, ConnectionProperties settings) throws DatabaseException
    {
        ScriptConnection page = new ScriptConnection(inputs, attributes);
        // The settings are laid over a copy of this connection's inputs, and the iterator gets the
        // page together with the page's own row vector.
        StringUtil.copyProperties(settings, page.inputs, true);
        return new RowIterator(page, page.rows, visitor);
    }
}
