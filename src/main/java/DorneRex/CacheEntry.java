package DorneRex;

/**
 * A result kept by a QueryCache: its key, the name of the result, and when it was kept. The schema
 * the query ran in is not kept.
 */
public class CacheEntry
{
    private final String key;
    private final String resultSetId;
    private final Clock createdAt;
    /**
     * Only stored; nothing in this class compares it with createdAt.
     */
    private final long timeoutMillis;

    /**
     * schema is dropped, so it plays no part in the entry.
     */
    public CacheEntry(String schema, String key, String resultSetId, Clock createdAt, long timeoutMillis)
    {
        this.key = key;
        this.resultSetId = resultSetId;
        this.createdAt = createdAt;
        this.timeoutMillis = timeoutMillis;
    }

    public String getKey()
    {
        return key;
    }

    public String getResultSetId()
    {
        return resultSetId;
    }

    public Clock getCreatedAt()
    {
        return createdAt;
    }

    public long getTimeoutMillis()
    {
        return timeoutMillis;
    }
}
