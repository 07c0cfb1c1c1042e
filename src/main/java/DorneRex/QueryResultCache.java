/*
 * Keeps query result entries in memory by key. get returns an entry only while it is younger than
 * its timeout; otherwise it cleans up the entry's stored results and removes it. initialize must
 * run first, since it supplies the tolerance plus the context and settings that cleanup needs.
 */
package DorneRex;

import java.util.Enumeration;
import java.util.Hashtable;

class QueryResultCache 
implements QueryCache 
{
	/**
	 * Holds 360000 ms until initialize replaces it.
	 */
	private int toleranceMillis = 360000;
	private boolean cleanResults = false;
	private Connection2 context;
	private ConnectionProperties settings;
	
	private final Hashtable<String, CacheEntry> cache =	new Hashtable<String, CacheEntry>();
	
	@Override
	public void initialize(Connection2 context, ConnectionProperties settings) throws DatabaseException
	{
		// QueryTolerance is read in seconds, so the default of 600 becomes 600000 ms.
		this.toleranceMillis =
			StringUtil.parseInt(settings.getProperty("QueryTolerance"), 600) * 1000;
		
		this.cleanResults =
			StringUtil.parseBoolean(settings.getProperty("CleanQueryResults"), true);
		
		this.context = context;
		this.settings = settings;
	}
	
	@Override
	public void store(ConnectionProperties props, String dbSchema, String query, String resultName, boolean canBeCleansed) throws DatabaseException
	{
		// props and canBeCleansed are not used; an entry with the same key replaces the old one
		// without cleaning its results.
		CacheEntry e = 
			new CacheEntry(dbSchema,	query, resultName, Clock.now(), this.toleranceMillis);
		
		this.cache.put(e.getKey(), e);
	}
	
	@Override
	public CacheEntry get(String key)	throws DatabaseException
	{
		Clock now = Clock.now();
		
		if (!cache.containsKey(key)) return null;
		
		CacheEntry e = cache.get(key);
		
		if (now.toMillis() - e.getCreatedAt().toMillis() < e.getTimeoutMillis())
			return e;
		
		// Expired: release the stored results and drop the entry
		ResultCleaner.cleanup(this.context, this.settings, e.getResultSetId());
		e = null;
		cache.remove(key);
		
		return null;
	}
	
	@Override
	public void clear() throws DatabaseException
	{
		// When CleanQueryResults is false, clear drops the entries but leaves their stored results
		// in place.
		if (this.cleanResults)
			for (Enumeration en = cache.keys(); en.hasMoreElements(); )
			{
				CacheEntry e = cache.get(en.nextElement());
				
				ResultCleaner.cleanup(this.context, this.settings, e.getResultSetId());
			}
		
		this.cache.clear();
	}
}
