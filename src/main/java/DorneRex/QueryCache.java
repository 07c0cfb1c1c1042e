package DorneRex;

/**
 * Keeps the results of queries for a while, so that the same query can use them again.
 */
public interface QueryCache
{
    void initialize(Connection2 connection, ConnectionProperties config) throws DatabaseException;

    /**
     * Keeps a result; implementations write this or store, and the other calls it.
     * @param dbSchema the schema the query ran in, or its text
     * @param query the key that get finds it by
     * @param resultName the name of the kept result
     * @param canBeCleansed whether the result may be removed
     */
    default void save(ConnectionProperties props, String dbSchema, String query, String resultName, boolean canBeCleansed) throws DatabaseException
    {
        store(props, dbSchema, query, resultName, canBeCleansed);
    }

    /** The same as save. */
    default void store(ConnectionProperties props, String dbSchema, String query, String resultName, boolean canBeCleansed) throws DatabaseException
    {
        save(props, dbSchema, query, resultName, canBeCleansed);
    }

    /** The entry kept for the key and not expired; null when there is none. */
    CacheEntry get(String key) throws DatabaseException;

    /**
     * Drops every kept entry, so get returns null until a result is saved again.
     */
    void clear() throws DatabaseException;
}
