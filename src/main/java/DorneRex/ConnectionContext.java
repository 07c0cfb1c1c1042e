package DorneRex;

import java.util.Hashtable;

/**
 * What one connection keeps while it is open: its settings and the values the readers store
 * between calls (query execution ids, ForceGlue, cached metadata).
 */
public class ConnectionContext implements ObjectCache
{
    private final ConnectionConfig properties;
    /**
     * Hashtable methods are synchronized, so readers on different threads can share it; it cannot
     * hold null, which is why put removes instead.
     */
    private final Hashtable<String, Object> values = new Hashtable<>();

    public ConnectionContext(ConnectionConfig properties)
    {
        this.properties = properties;
    }

    public ConnectionConfig getProperties()
    {
        return properties;
    }

    /** The stored value; null when none is stored. */
    public Object get(String name)
    {
        return values.get(name);
    }

    /** Stores the value; null removes it. */
    public void put(String name, Object value)
    {
        // Removing on null keeps get's null meaning "nothing stored" and avoids the Hashtable's
        // NullPointerException.
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }
}
