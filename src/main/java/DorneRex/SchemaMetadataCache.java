package DorneRex;

import java.util.HashMap;

/**
 * Three-level lookup of schema, then table, then a map of column name to column info.
 */
public class SchemaMetadataCache {
	// schema, table, column, columnMetaData
	private final HashMap<String, HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>>> schemaTables;

	/**
	 * Returns the cache held in the connection's store, or a new empty one that is not stored
	 * until save is called.
	 */
	public static SchemaMetadataCache load(Connection2 connection) throws DatabaseException {
		SchemaMetadataCache cache = (SchemaMetadataCache)CatalogUtil.get(CatalogUtil.getStore(connection), "schematablemetadata");
		if (cache == null) {
			cache = new SchemaMetadataCache();
		}

		return cache;
	}

	public static void save(Connection2 connection, SchemaMetadataCache cache) throws DatabaseException {
		CatalogUtil.put(CatalogUtil.getStore(connection), "schematablemetadata", cache);
	}

	public SchemaMetadataCache() {
		schemaTables = new HashMap<>();
	}

	/**
	 * Replaces any existing schema entry, discarding the tables already cached for it.
	 */
	public void addSchema(String schemaName) {
		schemaTables.put(schemaName, new HashMap<>());
	}

	/**
	 * Creates the schema if missing; an existing table entry is reset to an empty column map.
	 */
	public void addTable(String schemaName, String tableName) {
		if (!hasSchema(schemaName)) {
			addSchema(schemaName);
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> tables = schemaTables.get(schemaName);
		tables.put(tableName, new HashMap<>());
	}

	/**
	 * Stores the caller's map itself, so later changes to it show up in the cache.
	 */
	public void putColumns(String schemaName, String tableName, HashMap<String, ResultCleaner.ColumnInfo> columns) {
		if (!hasTable(schemaName, tableName)) {
			addTable(schemaName, tableName);
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> tables = schemaTables.get(schemaName);
		tables.put(tableName, columns);
	}

	public boolean hasSchema(String schemaName) {
		return schemaTables.containsKey(schemaName);
	}

	public boolean hasTable(String schemaName, String tableName) {
		if (!hasSchema(schemaName)) {
			return false;
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> tables = schemaTables.get(schemaName);
		return tables.containsKey(tableName);
	}

	/**
	 * Returns null when the schema or table is unknown, unlike an empty map for a table added with
	 * no columns.
	 */
	public HashMap<String, ResultCleaner.ColumnInfo> getColumns(String schemaName, String tableName) {
		if (!hasTable(schemaName, tableName)) {
			return null;
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> tables = schemaTables.get(schemaName);
		return tables.get(tableName);
	}
}
