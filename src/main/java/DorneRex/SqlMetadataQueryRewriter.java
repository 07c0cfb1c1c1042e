/*
 * Each branch of rewriteQuery replaces one fixed metadata query with a SELECT over the matching
 * sys_* table, renaming and padding columns to a fixed result shape. Row identifiers are built
 * inside the generated SQL by the two private helpers: bracketed paths such as
 * [catalog][schema][table], and underscore names such as pk_table_column for primary keys. Id,
 * ParentId, ConstraintId and ColumnId are built the same way everywhere, so one object gets the
 * same string in every result. Type filters come from the context options and are spliced in as IN
 * lists.
 */
package DorneRex;

// Rewrites queries against the ASYS_* metadata tables into queries against the sys_* tables.
// A query that matches none of the known tables is returned unchanged.
class SqlMetadataQueryRewriter extends QueryRewriter {
	public SqlMetadataQueryRewriter(QueryContext context) {
		super(context);
	}

	/**
	 * The whole query must equal one of the fixed strings, so a query with extra clauses, such as
	 * a WHERE, matches no branch and is handed back as it is.
	 */
	@Override
	protected String rewriteQuery(String query) {
		StringBuilder sql = new StringBuilder();
		if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_TABLES", query)) {
			sql.append("SELECT ");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName" }, "Id"));
			sql.append(", TableName, CatalogName, SchemaName");
			sql.append("  FROM sys_tables");
			// The option text goes through rewriteQuery too and comes back as it is unless it
			// equals a fixed query; it is spliced verbatim, so 'TABLE','SYSTEM TABLE' gives WHERE
			// TableType IN ('TABLE','SYSTEM TABLE'), and an empty value adds no filter.
			String tt = rewriteQuery(context.getOptions().getTableTypes());
			if (!StringUtils.isNullOrEmpty(tt)) {
				sql.append(" WHERE TableType IN (").append(tt).append(")");
			}
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWS", query)) {
			sql.append("SELECT ");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName" }, "Id"));
			sql.append(", TableName, CatalogName, SchemaName");
			sql.append("  FROM sys_tables");
			// Views share the table query and differ only in the option that supplies the
			// TableType list.
			String tt = rewriteQuery(context.getOptions().getViewTypes());
			if (!StringUtils.isNullOrEmpty(tt)) {
				sql.append(" WHERE TableType IN (").append(tt).append(")");
			}
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_TABLECOLUMNS", query) ||
				StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCOLUMNS", query)) {
			// Table and view columns give identical SQL; Id appends ColumnName to the table path,
			// e.g. [main][dbo][Orders][Total], while ParentId stops at the table and so equals
			// that table's Id.
			sql.append("SELECT ");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
					"Id")).append(",");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName" }, "ParentId"))
					.append(",");
			// A column that is both key and read-only is reported as an identity and never
			// nullable; other columns get IsNullable 1 or 0 from the source flag, and missing
			// fields are filled with NULL, empty strings or zero.
			sql.append(
					"ColumnName, Ordinal,\n  CASE \n    WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 0\n    ELSE (CASE WHEN IsNullable THEN 1 ELSE 0 END)\n  END AS IsNullable,\n  _EF_DATA_TYPE_(DataType) as DataType,(CASE WHEN IsGeneratedColumn THEN 1 ELSE 0 END) AS IsDbGenerated, (CASE WHEN (IsKey = 'True' AND IsReadOnly = 'True') THEN 1 ELSE 0 END) as IsIdentity,\n  NULL as [Default], NULL as MaxLength, NULL as DateTimePrecision,\n  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, '' as CollationCatalog, \n  '' as CollationSchema, '' as CollationName, \n  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n  '' as CharacterSetName, 0 as IsMultiSet\nFROM sys_tablecolumns ");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDURES", query)) {
			sql.append("SELECT ");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "ProcedureName" }, "Id"))
					.append(",");
			sql.append("ProcedureName, CatalogName, SchemaName");
			sql.append(" FROM sys_procedures");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONS", query)) {
			sql.append("SELECT ");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "ProcedureName" }, "Id"))
					.append(",");
			// Function Ids are built from the real catalog and schema, yet both are reported as
			// empty strings, every return-type field is a constant, and only rows whose
			// ProcedureType is 'FUNCTION' are kept.
			sql.append("ProcedureName, '' as CatalogName, '' as SchemaName,\n");
			sql.append("  'string' as ReturnTypeName, 0 as ReturnMaxLength, 0 as ReturnPrecision,\n");
			sql.append("  0 as ReturnDateTimePrecision, 0 as ReturnScale, '' as ReturnCollationCatalog,\n");
			sql.append("  '' as ReturnCollationSchema, '' as ReturnCollationName,\n");
			sql.append("  '' as ReturnCharacterSetCatalog, '' as ReturnCharacterSetSchema,\n");
			sql.append("  '' as ReturnCharacterSetName, 0 as ReturnIsMultiSet, false as IsAggregate, \n");
			sql.append("  false as IsBuiltIn, false as IsNiladic\n");
			sql.append("FROM sys_procedures WHERE ProcedureType = 'FUNCTION'");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_PROCEDUREPARAMETERS", query) ||
				StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FUNCTIONPARAMETERS", query)) {
			sql.append("SELECT ");
			// Procedure and function parameters share this SQL; ParentId is the procedure's
			// bracketed Id, and Id adds the parameter name, e.g. [main][dbo][GetTotal][Amount].
			sql.append(
					buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "ProcedureName", "ColumnName" },
							"Id")).append(",");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "ProcedureName" }, "ParentId"))
					.append(",");
			sql.append(" ColumnName as ParameterName, Ordinal, \n");
			// Direction 1 maps to 'IN' and every other value, NULL included, to 'INOUT'; Mode
			// repeats the same mapping.
			sql.append(
					"  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Direction, _EF_DATA_TYPE_(DataType) as DataType,\n");
			sql.append("  NULL as MaxLength, NULL as DateTimePrecision,\n");
			sql.append("  NULL as Precision, _EF_GET_SCALE_(DataType) AS Scale, ''as CollationCatalog, \n");
			sql.append("  '' as CollationSchema, '' as CollationName, \n");
			sql.append("  '' as CharacterSetCatalog, '' as CharacterSetSchema, \n");
			sql.append("  '' as CharacterSetName, 0 as IsMultiSet,\n");
			sql.append("  CASE Direction WHEN 1 THEN 'IN' ELSE 'INOUT' END AS Mode, NULL as [Default]\n");
			sql.append("FROM sys_procedureparameters ");
			sql.append(" ORDER BY Id");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTS", query)) {
			sql.append("SELECT ");
			// Each sys_primarykeys row becomes its own constraint named like pk_Orders_Id, and the
			// TableName column carries the table's bracketed Id, not its plain name.
			sql.append(buildConcatWithUnderscore(new String[] { "'pk'", "TableName", "ColumnName" }, "Id")).append(",");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName" }, "TableName"))
					.append(",");
			sql.append(buildConcatWithUnderscore(new String[] { "'pk'", "TableName", "ColumnName" }, "ConstraintName"))
					.append(",");
			sql.append("0 as IsDeferrable,");
			sql.append("0 as IsInitiallyDeferred,");
			sql.append("'PRIMARY KEY' AS ConstraintType");
			sql.append(" FROM sys_primarykeys");
			// UNION drops duplicate rows, so foreign key rows that differ only in columns not
			// selected here, such as the columns of a multi-column key, collapse into one
			// constraint row.
			sql.append(" UNION SELECT ");
			sql.append("ForeignKeyName AS Id,");
			sql.append(
					buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName" }, "TableName"))
					.append(",");
			sql.append("ForeignKeyName AS ConstraintName,");
			sql.append("0 as IsDeferrable,");
			sql.append("0 as IsInitiallyDeferred,");
			sql.append("'FOREIGN KEY' AS ConstraintType");
			// Only rows with ForeignKeyType 'FOREIGNKEY_TYPE_IMPORT' are read, here and in every
			// foreign key query below.
			sql.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CHECKCONSTRAINTS", query)) {

			// No check constraints are exposed, so return an empty result set.
			sql.append("SELECT '' as id, '' as Expression FROM sys_primarykeys WHERE 0 = 1");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_CONSTRAINTCOLUMNS", query) ||
				StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTCOLUMNS", query)) {
			sql.append("SELECT ");
			// ConstraintId and ColumnId are built exactly like the constraint Id and column Id
			// above, so each row links one constraint to one column; the view variant gives the
			// same SQL.
			sql.append(
					buildConcatWithUnderscore(new String[] { "'pk'", "TableName", "ColumnName" }, "ConstraintId"))
					.append(",");
			sql.append(
					buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
							"ColumnId"));
			sql.append(" FROM sys_primarykeys");
			sql.append(" UNION SELECT ");
			sql.append("ForeignKeyName AS ConstraintId,");
			sql.append(
					buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
							"ColumnId"));
			sql.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYCONSTRAINTS", query)) {
			sql.append("SELECT ");
			sql.append("ForeignKeyName AS Id,");
			sql.append("'' as UpdateRule, '' as DeleteRule");
			sql.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_FOREIGNKEYS", query)) {
			sql.append("SELECT ");
			sql.append("ForeignKeyName AS Id,");
			// Ordinal comes from _ROW_NUMBER_() in the generated SQL; FromColumnId uses the key's
			// own column path and ToColumnId the Referenced* path, so both match column Ids.
			sql.append("_ROW_NUMBER_() as Ordinal,");
			sql.append("ForeignKeyName AS ConstraintId,");
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
					"FromColumnId")).append(",");
			sql.append(
					buildConcatWithBrackets(new String[] { "ReferencedCatalogName", "ReferencedSchemaName",
							"ReferencedTableName", "ReferencedColumnName" }, "ToColumnId"));
			sql.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWCONSTRAINTS", query)) {
			// Each half of the union is parenthesised, and the c alias qualifies the catalog,
			// schema and table columns that both joined tables have.
			sql.append("(SELECT ");
			sql.append(buildConcatWithUnderscore(new String[] { "'pk'", "c.TableName", "c.ColumnName" }, "Id"))
					.append(",");
			sql.append(buildConcatWithBrackets(new String[] { "c.CatalogName", "c.SchemaName", "c.TableName" },
					"TableName")).append(",");
			sql.append(buildConcatWithUnderscore(new String[] { "'pk'", "c.TableName", "c.ColumnName" },
					"ConstraintName")).append(",");
			sql.append("0 as IsDeferrable,");
			sql.append("0 as IsInitiallyDeferred,");
			sql.append("'PRIMARY KEY' AS ConstraintType");
			sql.append(" FROM sys_primarykeys c INNER JOIN sys_tables  t\n");
			sql.append(
					"   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName");
			// The view-type list is computed once and reused on both halves; when it is empty, the
			// inner join still keeps only constraints on tables found in sys_tables, of any type.
			String tt = rewriteQuery(context.getOptions().getViewTypes());
			if (!StringUtils.isNullOrEmpty(tt)) {
				sql.append(" AND t.TableType IN (").append(tt).append(")");
			}
			sql.append(")");
			sql.append(" UNION (SELECT ");
			sql.append(" ForeignKeyName AS Id,");
			sql.append(buildConcatWithBrackets(new String[] { "c.CatalogName", "c.SchemaName", "c.TableName" },
					"TableName")).append(",");
			sql.append("ForeignKeyName AS ConstraintName,");
			sql.append("0 as IsDeferrable,");
			sql.append("0 as IsInitiallyDeferred,");
			sql.append("'FOREIGN KEY' AS ConstraintType");
			sql.append(" FROM sys_foreignkeys c INNER JOIN sys_tables  t\n");
			sql.append(
					"   ON c.CatalogName = t.CatalogName AND c.SchemaName = t.SchemaName AND c.TableName = t.TableName WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
			if (!StringUtils.isNullOrEmpty(tt)) {
				sql.append(" AND t.TableType IN (").append(tt).append(")");
			}
			sql.append(")");
		} else if (StringUtils.equalsIgnoreCase("SELECT * FROM ASYS_VIEWFOREIGNKEYS", query)) {
			// Unlike the view constraints query, this reads sys_foreignkeys without joining
			// sys_tables, so no view-type filter applies.
			sql.append("SELECT ");
			sql.append("ForeignKeyName AS Id,");
			sql.append("_ROW_NUMBER_() AS Ordinal,");
			sql.append("ForeignKeyName AS ConstraintId,");
			// The From and To column ids are built the same way as in ASYS_FOREIGNKEYS.
			sql.append(buildConcatWithBrackets(new String[] { "CatalogName", "SchemaName", "TableName", "ColumnName" },
					"FromColumnId")).append(",");
			sql.append(
					buildConcatWithBrackets(new String[] { "ReferencedCatalogName", "ReferencedSchemaName",
							"ReferencedTableName", "ReferencedColumnName" }, "ToColumnId"));
			sql.append(" FROM sys_foreignkeys WHERE ForeignKeyType='FOREIGNKEY_TYPE_IMPORT'");
		}

		// Every branch appends at least SELECT or (SELECT, so an empty builder means no branch
		// matched.
		if (sql.length() == 0) {
			return query;
		} else {
			return sql.toString();
		}
	}

	// Builds a REPLACE(CONCAT(...)) expression joining the columns with '_',
	// followed by " AS alias" when an alias is given.
	private static String buildConcatWithUnderscore(String[] columns, String alias) {
		StringBuilder buffer = new StringBuilder();
		// Columns are spliced as raw SQL, so a literal must carry its own quotes, like 'pk'.
		buffer.append("REPLACE(CONCAT(");
		for (int i = 0; i < columns.length; i++) {
			if (i != 0) {
				buffer.append(", '_' ,");
			}
			buffer.append(columns[i]);
		}

		// The REPLACE deletes every doubled underscore: Orders and Id give pk_Orders_Id, but an
		// empty TableName gives pk__Id, which becomes pkId.
		buffer.append("), '__', '')");
		if (!StringUtils.isNullOrEmpty(alias)) {
			buffer.append(" AS ").append(alias);
		}

		return buffer.toString();
	}

	// Builds a REPLACE(CONCAT(...)) expression joining the columns as [a][b][c],
	// followed by " AS alias" when an alias is given.
	private static String buildConcatWithBrackets(String[] columns, String alias) {
		StringBuilder buffer = new StringBuilder();
		// The outer '[' and ']' wrap the list and '][' separates values, so main, dbo, Orders give
		// [main][dbo][Orders].
		buffer.append("REPLACE(CONCAT('[',");
		for (int i = 0; i < columns.length; i++) {
			if (i != 0) {
				buffer.append(", '][' ,");
			}
			buffer.append(columns[i]);
		}

		// The REPLACE removes the empty pair an empty value leaves: main, an empty schema and
		// Orders give [main][][Orders], which becomes [main][Orders].
		buffer.append(",']'), '[]', '')");
		if (!StringUtils.isNullOrEmpty(alias)) {
			buffer.append(" AS ").append(alias);
		}

		return buffer.toString();
	}
}
