package DorneRex;

import java.util.Hashtable;

/**
 * What the driver tells the engine about the source: one value per capability.
 */
public class DriverCapabilities
{
    private final Hashtable<CapabilityKey, Object> values = new Hashtable<>();

    public void set(CapabilityKey key, Object value)
    {
        // A later set replaces the earlier value; Hashtable rejects null keys and null values.
        values.put(key, value);
    }

    /** The value set for the key; null when none is. */
    public Object get(CapabilityKey key)
    {
        return values.get(key);
    }
}
