package DorneRex;

import java.util.HashMap;

/**
 * Three-level lookup of catalog, then database, then a map of table name to table info.
 */
public class SchemaMetadataCache {
	// catalog, database, table, table info
	private final HashMap<String, HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>>> catalogs;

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
		catalogs = new HashMap<>();
	}

	/**
	 * Replaces any existing catalog entry, discarding the databases already cached for it.
	 */
	public void addCatalog(String catalog) {
		catalogs.put(catalog, new HashMap<>());
	}

	/**
	 * Creates the catalog if missing; an existing database entry is reset to an empty table map.
	 */
	public void addDatabase(String catalog, String database) {
		if (!hasCatalog(catalog)) {
			addCatalog(catalog);
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> databases = catalogs.get(catalog);
		databases.put(database, new HashMap<>());
	}

	/**
	 * Stores the caller's map itself, so later changes to it show up in the cache.
	 */
	public void putTables(String catalog, String database, HashMap<String, ResultCleaner.ColumnInfo> tables) {
		if (!hasDatabase(catalog, database)) {
			addDatabase(catalog, database);
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> databases = catalogs.get(catalog);
		databases.put(database, tables);
	}

	public boolean hasCatalog(String catalog) {
		return catalogs.containsKey(catalog);
	}

	public boolean hasDatabase(String catalog, String database) {
		if (!hasCatalog(catalog)) {
			return false;
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> databases = catalogs.get(catalog);
		return databases.containsKey(database);
	}

	/**
	 * Returns null when the catalog or database is unknown, unlike an empty map for a database added
	 * with no tables.
	 */
	public HashMap<String, ResultCleaner.ColumnInfo> getTables(String catalog, String database) {
		if (!hasDatabase(catalog, database)) {
			return null;
		}

		HashMap<String, HashMap<String, ResultCleaner.ColumnInfo>> databases = catalogs.get(catalog);
		return databases.get(database);
	}
}
