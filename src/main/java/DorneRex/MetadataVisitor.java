/*
 * Declares callbacks through which metadata entries are reported one at a time. Each entry is
 * identified by a schema name, a numeric database id, a table name and a column name. The
 * interface also declares a readiness check, a description and a status report. Adds, removes,
 * updates, renames, moves and replacements arrive as separate calls, and the variants of each
 * differ only in the extra data they carry.
 */
package DorneRex;

interface MetadataVisitor {

	boolean isReady();

	String describe();

	void reportStatus(int event_code, String schema_name);

	void addEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);

	/**
	 * The detailed form adds a length, a maximum decimal count, a byte mask array and a boolean
	 * writable array.
	 */
	void addEntryDetailed(String schema_name, int db_id, String table_name,
			String column_name, String column_type, long column_length,
			int decimal_max, byte[] java_type_mask, boolean[] writable);

	void addEntryWithValues(String schema_name, int db_id, String table_name,
			String column_name, String column_type, String[] ordered_columns);

	void removeEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);

	void attachSource(String role_id, SourceRef source);

	/**
	 * The named forms add a type name after the column type.
	 */
	void addEntryNamed(String schema_name, int db_id, String table_name,
			String column_name, String column_type, String type_name);

	void removeEntryNamed(String schema_name, int db_id, String table_name,
			String column_name, String column_type, String type_name);

	void updateEntryNamed(String schema_name, int db_id, String table_name,
			String column_name, String column_type, String type_name);

	void updateEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);

	void renameEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);

	/**
	 * The short forms omit the column type.
	 */
	void removeEntryShort(String schema_name, int db_id, String table_name,
			String column_name);

	void updateEntryShort(String schema_name, int db_id, String table_name,
			String column_name);

	void moveEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);

	void renameEntryNamed(String schema_name, int db_id, String table_name,
			String column_name, String column_type, String type_name);

	void replaceEntry(String schema_name, int db_id, String table_name,
			String column_name, String column_type);
}
