/*
 * Adapts the base JDBC dialect to Access databases reached through a JDBC-ODBC URL built from the
 * Driver and DBQ options. Table, column and unique-index metadata come from the connection's
 * DatabaseMetaData with catalog and schema passed as null, while one fixed catalog, CData, and one
 * schema named by getProductName are reported. copyTable clones a table's structure with SELECT
 * INTO and a false predicate. updateTableFrom sends one UPDATE joined on the destination's key
 * columns, built by buildUpdateStatement. The dialect also supplies a fixed type list, bracket
 * quoting, a pre-1753 timestamp check and reduced column alteration capabilities.
 */
package DorneRex;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AccessJdbcDialect extends JdbcDialectBase
{
	public AccessJdbcDialect(ConnectionConfig config)
	{
		super(config);
	}
	
	/**
	 * Builds the reserved-word info on the first call, stores it in the inherited keywordInfo
	 * field, and returns that same object on later calls.
	 */
	@Override
	public ReservedWords getKeywordInfo()
	{
		if (null == this.keywordInfo)
		{
			this.keywordInfo = new ReservedWords();
			this.keywordInfo.statementKeywords = new String[] {
				"CREATE", "DROP", "INSERT", "UPDATE", "DELETE",
				"MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE"};
			// The only property keyword is dbq, the option that buildConnectionUrl reads under the
			// key DBQ.
			this.keywordInfo.propertyKeywords = new String[] { "dbq" };
			this.keywordInfo.enabled = true;
		}
		
		return this.keywordInfo;
	}	
	
	/**
	 * Passed to parseUrl by getDriverProperties; jdbc:odbc: is the only prefix recognised.
	 */
	private static final String[] urlPrefixes = new String[] {"jdbc:odbc:"};
	
	/**
	 * Creates an empty copy of the source table's structure under the normalized target name and
	 * returns that name, so callers address the table that was actually created.
	 */
	@Override
	public TableName copyTable(TableName sourceTableName, TableName targetTableName, boolean dropIfExists, 
		ColumnCapabilities capabilities)
	throws Exception
	{	
		// Catalog, schema and name are normalized one by one before the path is built, so the
		// returned TableName matches the created table.
		String tableName  = this.normalizeIdentifier(targetTableName.getName());
		
		TableName declaredTableName = 
			TableName.builder (this.normalizeIdentifier(targetTableName.getCatalog()), 
				this.normalizeIdentifier(targetTableName.getSchema()), tableName).build();
		
		String declaredDestinationTablePath = this.getTablePath(declaredTableName);
		// The source path is built from the name as given, without normalization.
		String declaredSourceTablePath = this.getTablePath(sourceTableName);		
				
		// With dropIfExists set, the target is looked up first, and DROP is attempted only when
		// getTables returns at least one match.
		if (dropIfExists)
		{
			TableInfo[] list = this.getTables(declaredTableName.getCatalog(), 
				declaredTableName.getSchema(), declaredTableName.getName(), null);
					
			if (list.length > 0)
			{
				try
				{
					String sql = StringUtil.format("DROP TABLE {0}",
						new String[] { declaredDestinationTablePath });
							StatementExecution se = new StatementExecution(
								new SqlStatement(sql, null, QueryType.UNKNOWN), 1);
							
						this.execute(se, null, 0);
					}
				catch (Exception ex)
				{
					this.log(StringUtil.format("Dropping '{0}' table is failed. {1}", 
						new String[] {declaredDestinationTablePath, 
							StringUtil.errorMessage(ex)}), 5);
				}
			}
		}
		
		// WHERE 1=0 matches no rows, so SELECT INTO creates the target with the source's columns
		// but copies no data.
		String sql = StringUtil.format(
			"SELECT * INTO {0} FROM {1} WHERE 1=0;",
		        new String[] {declaredDestinationTablePath, declaredSourceTablePath});
		
		StatementExecution se = new StatementExecution(
			new SqlStatement(sql, null, QueryType.UNKNOWN), 1);
			
		this.execute(se, null, 0);
		
		return declaredTableName;
	}	
	
	
	
	/**
	 * Overwrites destination rows with source values in a single statement, matching rows on the
	 * destination's key columns.
	 */
	@Override
	public void updateTableFrom(TableName sourceTableName,
	 	TableName destinationTableName,
	 	ColumnCapabilities capabilities)
	throws Exception
	{		
		String tableName  = this.normalizeIdentifier(destinationTableName.getName());
		TableName declaredTableName = 
			TableName.builder (this.normalizeIdentifier(destinationTableName.getCatalog()), 
				this.normalizeIdentifier(destinationTableName.getSchema()), tableName).build();
			
		// The path uses the destination name as passed, while the column lookup below uses the
		// normalized parts.
		String declaredDestinationTablePath = this.getTablePath(destinationTableName);
		
		// Load the target table columns, getting information about the key columns
		ColumnInfo[] destinationColumns = this.getColumns2(declaredTableName.getCatalog(),
			declaredTableName.getSchema(), declaredTableName.getName(), null);
		
		// fieldNames holds destination column names in metadata order; keyFields holds the
		// positions, in that same order, of the columns TableOps reports as keys.
		List fieldNames = new ArrayList();
		List keyFields = new ArrayList();
		int index = 0;
		for (Iterator iter = Arrays.asList(destinationColumns).iterator(); iter.hasNext(); index++)
		{
			ColumnInfo columnInfo = (ColumnInfo)iter.next();
			fieldNames.add(columnInfo.getName());
			if (TableOps.isKeyColumn(columnInfo, capabilities))
				keyFields.add(Integer.valueOf(index));
		}
		
		// Without key columns, all columns are compared, as the base dialect merges.
		int[] keys = new int[keyFields.isEmpty() ? fieldNames.size() : keyFields.size()];
		// With four columns and only the third a key, keys is {2}; with no key columns it is
		// {0,1,2,3}.
		for (int i = 0; i < keys.length; i++)		
			keys[i] = keyFields.isEmpty() ? i : ((Integer)keyFields.get(i)).intValue();
		
		// Columns are paired by name, so the source table must have a column for every destination
		// column name.
		String sql = buildUpdateStatement(
			declaredDestinationTablePath,
			this.getTablePath(sourceTableName),
			fieldNames,
			keys);
		
		StatementExecution se = new StatementExecution(
			new SqlStatement(sql, null, QueryType.UNKNOWN), 1);
			
		this.execute(se, null, 0);
	}

	/**
	 * ensureConnected runs first because the connection is used directly. Metadata is queried with
	 * null catalog and schema, and the column argument is ignored, so all columns of the table are
	 * read; catalog and schema only reach logging and readColumns.
	 */
	@Override
	public ColumnInfo[] getColumns2(String catalog, String schema, String table, String column)
	throws Exception
	{
		this.ensureConnected();
		
		this.log(StringUtil.format("Invoking getColumns({0}, {1}, {2})", new String[] {catalog, schema, table}), 2);
		
		// Column names from unique indexes serve as the primary-key lookup list that readColumns
		// receives.
		List arrPKLookup = this.getIndexColumnNames(null, null, table);
		
		ResultSetWrapper info = new ResultSetWrapper(connection.getMetaData().getColumns(null, null, table, null));
		
		return this.readColumns(info, arrPKLookup, catalog, schema, table);
	}	
	
	/**
	 * getIndexInfo with unique=true returns only unique indexes, and names are gathered across all
	 * of them, so a column in several such indexes appears more than once. Rows without a
	 * COLUMN_NAME, such as table statistic rows, are skipped.
	 */
	@Override
	List<String> getIndexColumnNames(String catalog, String schema, String table)
	throws Exception
	{
		List results = new ArrayList();
		
		ResultSet cols = null;
		
		try
		{
			cols = connection.getMetaData().getIndexInfo(null, null, table, true, true);
			
			while (cols.next())
			{
				String col = cols.getString("COLUMN_NAME");
				if (col != null)
					results.add(col);
			}
		}
		finally
		{
			// Close errors are ignored so they cannot replace the result or an exception already
			// thrown.
			try
			{
				if (cols != null)
					cols.close();
			}
			catch (Exception throwaway) {}
		}
		
		return results;
	}
	
	
	/**
	 * Lists either tables or views depending on getTables; catalog and schema are only passed on
	 * to readTables.
	 */
	@Override
	protected TableInfo[] getTables2(String catalog, String schema, String table, boolean getTables)
	throws Exception
	{
		ResultSetWrapper info = new ResultSetWrapper(connection.getMetaData().getTables(null, null, table, new String[] {getTables ? "TABLE" : "VIEW"}));
		
		return this.readTables(info, catalog, schema, getTables);
	}	
		
	/**
	 * Returns exactly one catalog, CData, without querying the database.
	 */
	@Override
	public CatalogInfo[] getCatalogs2()
	throws Exception
	{	
		this.ensureConnected();
		
		this.log("Invoking getCatalogs()", 5);
		
		this.log("Single Catalog:CData", 5);
		
		CatalogInfo allCatalog = new CatalogInfo("CData", null);
		return new CatalogInfo[] { allCatalog };
	}	
	
	/**
	 * A null catalog or CData, compared without case, yields the single schema named by
	 * getProductName; any other catalog yields an empty array.
	 */
	@Override
	public SchemaInfo[] getSchemas2(String catalogName)
	throws Exception
	{	
		this.ensureConnected();
		
		this.log(StringUtil.format("Invoking getSchemas({0})", new String[] {catalogName}), 5);		
		
		if (!(null == catalogName || StringUtil.equalsIgnoreCase(catalogName, "CData")))
			return new SchemaInfo[] {};
		
		this.log(StringUtil.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] {"CData", this.getProductName()}), 5);		
										
		SchemaInfo info = new SchemaInfo("CData", this.getProductName(), null);			
		return new SchemaInfo[] { info };
	}

	/**
	 * Works on a copy, so the caller's capabilities object keeps its flags.
	 */
	@Override
	public ColumnDefinition validateCapabilities(ColumnRequest request, TableName tableName, ColumnCapabilities capabilities)
	throws Exception
	{
		ColumnCapabilities clonned = capabilities.copy();
					
		// Clearing with & ~32 removes only that bit: flags 48 becomes 16 here, and the next check
		// turns 16 into 0.
		if (clonned.hasFlag(32))
		{
			clonned.flags = clonned.flags & ~32; //Sets Type Alteration disabled.
			this.logEvent(2, LogCategory.METADATA.describe(this.getLogSource()), "The column type alteration is disabled.", new Object[] {});
		}
		
		if (clonned.hasFlag(16))
		{
			clonned.flags = clonned.flags & ~16; //Sets Size Alteration disabled.
			this.logEvent(2, LogCategory.METADATA.describe(this.getLogSource()), "The column size alteration is disabled.", new Object[] {});
		}
		
		// Any non-zero rows backup manager is reset to 0 before the base validation runs.
		if (0 != clonned.rowsBackupManager)
		{
			clonned.rowsBackupManager = 0;
			this.logEvent(2, LogCategory.METADATA.describe(this.getLogSource()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[] {});
		}

		return super.validateCapabilities(request, tableName, clonned);
	}
	
		
	@Override
	public String getProductName()
	{
		return "Access";
	}	
	
	/**
	 * Both options are required and appended as given; Driver=X and DBQ=Y produce
	 * jdbc:odbc:Driver=X;DBQ=Y;. The keys are looked up with exact case in the HashMap.
	 */
	@Override
	protected String buildConnectionUrl(HashMap<String, String> connectionOptions)
	throws Exception
	{				
		StringBuffer url = new StringBuffer();		
		
		String driver = connectionOptions.get("Driver");
		
		if (StringUtil.isNullOrEmpty(driver))
		{
			throw new DatabaseException (
				"Access", "You must provide a driver to connect access.");
		}
		
		url.append("jdbc:odbc:")
			.append("Driver=").append(driver).append(";");
	
		String dbq = connectionOptions.get("DBQ");
		
		// Checked after the driver, so a missing driver is reported before a missing DBQ.
		if (null != dbq && dbq.length() > 0)
			url.append("DBQ=").append(dbq).append(";");		
		else
		{
			throw new DatabaseException (
				"Access", "You must provide a DBQ to connect access.");			
		}
		
		return url.toString();					
	}
	
	@Override
	protected Connection3 createConnection(String url, String sessionId, HashMap<String, String> connectionOptions)
	throws Exception
	{		
		// Only the URL and the quote settings are used; sessionId and the options are not
		// passed to the connection.
		return new JdbcConnection(url, getQuoteSettings());
	}	
	
	@Override
	protected MetaDataFactory createMetaDataFactory()
	{
		return new MetaDataFactory(this, false, false);
	}	
	
	/**
	 * Ignores the row and returns the same constant catalog that getCatalogs2 reports.
	 */
	@Override
	protected String getCatalogName(ResultSetWrapper rsh)
	throws Exception
	{		
		return "CData";
	}
	
	/**
	 * Matches the schema name returned by getSchemas2.
	 */
	@Override
	protected String getSchemaName(ResultSetWrapper rsh)
	throws Exception
	{		
		return this.getProductName();
	}
		
	@Override
	protected String getLastInsertIdQuery(String keyFieldName, String destTableName,
		String catalogName, String schemaName)
	throws Exception
	{	
		return StringUtil.format("SELECT @@Identity AS {0}", new String[] {keyFieldName});
	}
	
	/**
	 * Types pass through unchanged; the Access-specific remapping happens in mapJdbcType.
	 */
	@Override
	protected int normalizeType(int type)
	{
		return type;
	}
	
	/**
	 * Only Timestamp values get the extra range check; null returns null and every other value
	 * goes straight to the base conversion.
	 */
	@Override
	public Object convertValue(Object value, int conversionIndex, int rule)
	throws Exception
	{
		if (null == value) return null;
		
		if (value instanceof Timestamp)
		{
			Calendar cal = Calendar.getInstance();
			// The year is taken from a Calendar in the JVM's default time zone after clear()
			// resets its fields.
			cal.clear();
			cal.setTimeInMillis(((Timestamp)value).getTime());
			
			// Access cannot store dates before 1753
			if (cal.get(Calendar.YEAR) < 1753)
			{
				// Bit 1 of rule turns an out-of-range date into null instead of an error: rule 3
				// returns null, rule 2 throws.
				if ((rule & 1) > 0)
					return null;
				
				throw new OutOfRangeException(MessageFormatter.format("Value [{0}] does not fall within the expected range,", value.toString()));
			}
		}
		
		return super.convertValue(value, conversionIndex, rule);
	}	
	
	/**
	 * Leaves the statement as created; the flags are ignored.
	 */
	@Override
	public void configureStatement(Statement st, int flags)		
	throws Exception
	{		
	}
	
	/**
	 * The pattern [%s] wraps identifiers in square brackets, and a new settings object is built on
	 * each call.
	 */
	@Override
	public QuoteSettings getQuoteSettings()
	{
		return new QuoteSettings("[%s]", "?", false, true, false, false, false);
	}	
		
	/**
	 * The cast throws ClassCastException if the base context is not a DriverSession.
	 */
	@Override
	protected SessionBase getDriverContext() 
	{
		return (DriverSession)super.getDriverContext();		
	}

	// Maps JDBC types reported for Access columns to the closest supported type.
	@Override
	protected int mapJdbcType ( int jdbcType )
	{
		if ( Types.NUMERIC == jdbcType )
			return Types.DECIMAL;
		
		if ( Types.BIT == jdbcType )
			return Types.BOOLEAN;
		
		if (Types.REAL == jdbcType)
			return Types.FLOAT;
		
		// Any other type falls through to the base mapping.
		return super.mapJdbcType ( jdbcType );
	}
	
	/**
	 * True when the driver string contains sqlite or the JDBC-ODBC bridge class name; null or
	 * empty gives false.
	 */
	static public boolean isSupportedDriver(String driver)
	{		
		if (StringUtil.isNullOrEmpty(driver))
			return false;
		
		if ((StringUtil.contains(driver, "sqlite")) || (StringUtil.contains(driver, "sun.jdbc.odbc.JdbcOdbcDriver")))
			return true;
		
		return false;
	}
	
	/**
	 * Builds a new list on each call. Several JDBC types share one Access type: CHAR and VARCHAR
	 * map to VARCHAR(255) or LONGTEXT, BINARY and VARBINARY map to LONGBINARY, BIGINT and INTEGER
	 * map to LONG, and DATE, TIME and TIMESTAMP map to DATETIME.
	 */
	@Override
	protected Vector getTypeInfo()	
	{
		Vector types = new Vector();
		
		DataTypeInfo typeInfo = new DataTypeInfo();
        typeInfo.typeName = "VARCHAR";
        typeInfo.jdbcType = Types.VARCHAR;
        typeInfo.precision = 255;
        typeInfo.createTypeName = "VARCHAR";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "VARCHAR";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONGTEXT";
        typeInfo.jdbcType = Types.VARCHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createTypeName = "LONGTEXT";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "VARCHAR";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "VARCHAR";
        typeInfo.jdbcType = Types.CHAR;
        typeInfo.precision = 255;
        typeInfo.createTypeName = "VARCHAR";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "CHAR";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        // This is the only entry that sets alternateJdbcType, linking CHAR long text to VARCHAR.
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONGTEXT";
        typeInfo.alternateJdbcType = Types.VARCHAR;
        typeInfo.jdbcType = Types.CHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createTypeName = "LONGTEXT";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "CHAR";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
                
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "BIT";
        typeInfo.jdbcType = Types.BOOLEAN;
        typeInfo.precision = 1;
        typeInfo.createTypeName = "BIT";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "BIT";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;		
        types.add(typeInfo);
        		
		typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONGBINARY";
        typeInfo.jdbcType = Types.BINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createTypeName = "LONGBINARY";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "BINARY";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
		
		typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONGBINARY";
        typeInfo.jdbcType = Types.VARBINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createTypeName = "LONGBINARY";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "VARBINARY";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
		
		typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONG";
        typeInfo.jdbcType = Types.BIGINT;
        typeInfo.precision = 19;
        typeInfo.createTypeName = "LONG";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "BIGINT";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;		
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "LONG";
        typeInfo.jdbcType = Types.INTEGER;
        typeInfo.precision = 19;
        typeInfo.createTypeName = "LONG";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "INTEGER";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;		
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "SHORT";
        typeInfo.jdbcType = Types.SMALLINT;
        typeInfo.precision = 5;
        typeInfo.createTypeName = "SHORT";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "SMALLINT";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;		
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "SINGLE";
        typeInfo.jdbcType = Types.FLOAT;
        typeInfo.precision = 24;
        typeInfo.createTypeName = "SINGLE";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "FLOAT";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "DOUBLE";
        typeInfo.jdbcType = Types.DOUBLE;
        typeInfo.precision = 53;
        typeInfo.createTypeName = "DOUBLE";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "DOUBLE";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        // CURRENCY is reported as DECIMAL with precision 53.
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "CURRENCY";
        typeInfo.jdbcType = Types.DECIMAL;
        typeInfo.precision = 53;
        typeInfo.createTypeName = "CURRENCY";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "DECIMAL";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "DATETIME";
        typeInfo.jdbcType = Types.DATE;
        typeInfo.precision = 8;
        typeInfo.createTypeName = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "DATE";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "DATETIME";
        typeInfo.jdbcType = Types.TIME;
        typeInfo.precision = 8;
        typeInfo.createTypeName = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "TIME";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;
        types.add(typeInfo);
        
        typeInfo = new DataTypeInfo();
        typeInfo.typeName = "DATETIME";
        typeInfo.jdbcType = Types.TIMESTAMP;
        typeInfo.precision = 8;
        typeInfo.createTypeName = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.jdbcTypeName = "TIMESTAMP";
        typeInfo.nullable = true;
        typeInfo.searchable = true;
        typeInfo.literalPrefix = null;
        typeInfo.literalSuffix = null;		
        types.add(typeInfo);
		
		return types;
	}	
	
	/**
	 * Reads properties such as Driver and DBQ back out of a URL in the form buildConnectionUrl
	 * writes.
	 */
	@Override
	protected Hashtable getDriverProperties(String url)
	throws Exception
	{
		return CatalogUtil.toProperties(
			this.parseUrl(url, urlPrefixes));	
	}	
	
	/**
	 * Timestamps are read with the dialect's timestampCalendar; every other SQL type uses the base
	 * reader.
	 */
	@Override
	protected Object getResultValue(ResultSet resultSet, int ordinal, int sqlType) 
	throws Exception
	{		
		if (sqlType == Types.TIMESTAMP)
			return this.readTimestamp(resultSet, ordinal, this.timestampCalendar);
		else
			return super.getResultValue(resultSet, ordinal, sqlType);
	}
	
	/**
	 * For fields [ID, Name] with keys {0}, this produces UPDATE dest AS A RIGHT JOIN src AS B ON
	 * (A.ID=B.ID) SET A.ID=B.ID,A.Name=B.Name, with each name passed through quoteIdentifier. Key
	 * columns are assigned in SET as well.
	 */
	private String buildUpdateStatement(String destinationTablePath, String sourceTablePath, List fieldNames, int[] keyFields)
	{
		StringBuilder statementClauses = new StringBuilder();
		StringBuilder primaryKeyClauses = new StringBuilder();
		StringBuilder setColumnClauses = new StringBuilder();
		StringBuilder selectParameterClause = new StringBuilder();
		
		for (int fieldIndex = 0; fieldIndex < fieldNames.size(); fieldIndex++)
		{
			String field = (String)fieldNames.get(fieldIndex);
			if (selectParameterClause.length() > 0)
				selectParameterClause.append(',');
			selectParameterClause.append(this.quoteIdentifier(field));
			
			// A field gets one ON condition for each entry in keyFields that equals its index.
			for (int kf = 0; kf < keyFields.length; kf++)
			{
				if (keyFields[kf] != fieldIndex) continue;
				
				if (primaryKeyClauses.length() > 0) 
					primaryKeyClauses.append(" AND ");
				
				primaryKeyClauses
					.append("A.")
					.append(this.quoteIdentifier(field))
					.append("=B.")
					.append(this.quoteIdentifier(field));
			}
			
			if (setColumnClauses.length() > 0) 
				setColumnClauses.append(',');
			
			setColumnClauses
				.append("A.")
				.append(this.quoteIdentifier(field))
				.append("=B.")
				.append(this.quoteIdentifier(field));			
		}
		
		// RIGHT JOIN keeps every source row; SET is left out only when there are no fields.
		return 
			"UPDATE " 
				+ destinationTablePath
				+ " AS A"
				+ " RIGHT JOIN " 
				+ sourceTablePath
				+ " AS B ON (" + primaryKeyClauses.toString() + ")"
				+ ((setColumnClauses.length() > 0) ?
					" SET " + setColumnClauses.toString() : "");	
	}	
}
