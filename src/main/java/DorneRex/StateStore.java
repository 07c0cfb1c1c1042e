package DorneRex;

/**
 * Values a connection keeps between calls, by name.
 */
public interface StateStore
{
    /** The stored value; null when none is stored. */
    Object get(String name);

    /** Stores the value; null removes it. */
    void put(String name, Object value);

    default void remove(String name)
    {
        // Removal is a put of null, so put must treat null as removing the value.
        put(name, null);
    }
}
