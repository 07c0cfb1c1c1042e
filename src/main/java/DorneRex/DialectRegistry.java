package DorneRex;

import java.util.Hashtable;

/**
 * The SQL dialects known to the process, by name; a later registration under a name replaces the
 * earlier one.
 */
public class DialectRegistry
{
    /**
     * Hashtable synchronizes each call, so registration and lookup may run on different threads.
     */
    private static final Hashtable<String, AthenaDialectAdapter> dialects = new Hashtable<>();

    public static void register(AthenaDialectAdapter adapter)
    {
        // The key is lowercased so that get ignores case; a null name throws.
        dialects.put(adapter.getName().toLowerCase(), adapter);
    }

    /** The dialect registered under the name, in any case; null when none is. */
    public static AthenaDialect get(String name)
    {
        AthenaDialectAdapter adapter = dialects.get(name.toLowerCase());
        return adapter == null ? null : adapter.getDialect();
    }
}
