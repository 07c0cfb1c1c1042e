/*
 * Caches query results as named queries whose names carry the creation time and the schema.
 * initialize must run first, since it builds the QueryClient and sets the tolerance. save
 * registers a named query and records its id under the result name. get scans every named query,
 * returns an unexpired one with identical query text, and deletes the expired or unparseable ones
 * along with their results. clear deletes whatever is still recorded.
 */
package DorneRex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class NamedQueryCache implements QueryCache {
	private QueryClient queryClient;
	/**
	 * Holds milliseconds once initialize runs: QueryTolerance is read in seconds and multiplied by
	 * 1000, so the default of 600 becomes 600000.
	 */
	private long tolerance = 600L;
	private ConnectionProperties namedConfig;
	private Connection2 connection;
	/**
	 * When true, deleting a named query also removes its stored result through ResultCleaner; this
	 * defaults to true.
	 */
	private boolean isCleanResults;
	/**
	 * Maps each result name to its named query id; get drops entries it deletes and clear empties
	 * the whole map.
	 */
	private Hashtable<String, String> namedQueryIds = new Hashtable<String, String>();
	
	@Override
	public void initialize(Connection2 connection, ConnectionProperties config)
			throws DatabaseException {
		this.queryClient = new QueryClient(connection, config);
		this.tolerance = StringUtil.parseLongOrDefault(config.getProperty("QueryTolerance"), 600L) * 1000L;
		this.namedConfig = config;
		this.connection = connection;
		isCleanResults = StringUtil.parseBooleanOrDefault(config.getProperty("CleanQueryResults"), true);
	}

	@Override
	public void save(ConnectionProperties props, String dbSchema, String query, String resultName, boolean isNull) throws DatabaseException {
		// The name is the prefix, the current millis and the schema joined by colons, e.g.
		// prefix:12345:sales; get splits the part after the prefix at its first colon to recover
		// 12345 and sales.
		String namedQueryName = "CData_AthenaOperation_QName:" + Clock.getInstance().currentTimeMillis() + ":" + dbSchema;
		String database = props.getProperty("Database");
		if(StringUtil.isNullOrEmpty(database)) {
			isNull=false;
		}
		String json = AthenaJsonBuilder.createNamedQueryJson(ResultCleaner.resolveMode("Named", !StringUtil.isNullOrEmpty(props.getProperty("__httptestfile"))), database, query, namedQueryName, resultName);
		String namedQueryId = "";
		// When the Database property is empty nothing is created and an empty id is stored, so
		// clear deletes no named query for it.
		if(isNull) {
			namedQueryId = queryClient.createNamedQuery(query, json);
		}
		// A second save with the same resultName replaces the stored id, so clear then deletes
		// only the newer named query. The entry is kept even when the id is empty, so clear still
		// removes that result.
		namedQueryIds.put(resultName, namedQueryId);
	}

	@Override
	public CacheEntry get(String query) throws DatabaseException {
		ArrayList<String> namedQueries = this.queryClient.listNamedQueries();
		CacheEntry entry = null;
		// With no named queries the batch call is skipped and null is returned.
		if(namedQueries.size() > 0) {
			ConnectionProperties[] namedResults = this.queryClient.batchGetNamedQueries(AthenaJsonBuilder.batchGetNamedQueryJson(namedQueries));
			for(ConnectionProperties namedResult : namedResults) {
				String namedQueryName = namedResult.getProperty("name");
				String resultName = namedResult.getProperty("description");
				boolean isCacheBad = false;
				String duplicateResultName = null;
				try {
					// Names without the prefix are neither matched nor deleted.
					if(namedQueryName.startsWith("CData_AthenaOperation_QName:")) {
						String timeAndSchema = namedQueryName.substring("CData_AthenaOperation_QName:".length());
						// A name with no colon after the prefix makes substring throw, and the
						// catch below marks the entry bad.
						long time = StringUtil.parseLongOrDefault(timeAndSchema.substring(0, timeAndSchema.indexOf(":")), -1);
						String dbSchema = timeAndSchema.substring(timeAndSchema.indexOf(":") + 1);
						// Several unexpired entries with the same query text can match; each later
						// match replaces the entry, so the last one listed is returned.
						if (time != -1 && !isExpired(time)) {
							boolean match = query.equals(namedResult.getProperty("QueryString"));
								if (match) {
									entry = new CacheEntry(dbSchema, query, resultName, Clock.atTime(time, false), tolerance);
								}
						} else {
							duplicateResultName = dbSchema;
							isCacheBad = true;
						}
					}
				} catch (Exception e) {
					// Any failure while reading the entry, including a null name, leads to
					// deletion just as expiry does.
					isCacheBad = true;
				}
				if (isCacheBad) {
					String namedQueryId = namedResult.getProperty("namedqueryid");
					this.queryClient.deleteNamedQuery(AthenaJsonBuilder.getNamedQueryJson(namedQueryId));
					if(resultName != null) {
						namedQueryIds.remove(resultName);
					}
					if(isCleanResults && resultName != null) {
						ResultCleaner.removeResult(this.connection, namedConfig, resultName);
					}
				}
			}
		}
		return entry;
	}

	@Override
	public void clear() throws DatabaseException {
		// Every recorded name is visited; the map is emptied only after the loop, so deleting does
		// not disturb the enumeration.
		Enumeration<String> keys = namedQueryIds.keys();
		while(keys.hasMoreElements()) {
			String resultName = keys.nextElement();
			String namedQueryId = namedQueryIds.get(resultName);
			if(!StringUtil.isNullOrEmpty(namedQueryId)) {
				try {
					this.queryClient.deleteNamedQuery(AthenaJsonBuilder.getNamedQueryJson(namedQueryId));
				} catch (Exception e) {
					// ignored
				}
			}
			// Results are removed for every tracked name even when deleting the named query failed.
			if(isCleanResults) {
				ResultCleaner.removeResult(this.connection, this.namedConfig, resultName);
			}
		}
		namedQueryIds.clear();
	}
	
	private boolean isExpired(long cachedTime) {
		// Example: an entry stamped 1000000 is expired at 1600000, because 600000 is not below the
		// default tolerance of 600000.
		return Clock.getInstance().currentTimeMillis() - cachedTime >= tolerance;
	}

}
