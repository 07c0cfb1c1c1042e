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
            if (e.getValue() instanceof Vector)
            {
                Vector list = (Vector) e.getValue();
                for (int i = 0; i < list.size(); i++)
                    inputs.setProperty(e.getKey(), StringUtil.asString(list.get(i)), i);
            }
            else if (e.getValue() != null)
                inputs.setProperty(e.getKey(), e.getValue().toString());
        }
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
        ConnectionProperties copy = PropertiesFactory.create();
        copy.putAll(current);
        rows.add(copy);
    }

    @Override
    public ConnectionProperties createProperties()
    {
        return PropertiesFactory.create();
    }
}
