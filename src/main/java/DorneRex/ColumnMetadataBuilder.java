package DorneRex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns column-info rows (ColumnName, DataTypeName, ColumnSize, ...) into result columns.
 */
public class ColumnMetadataBuilder
{
    private final ConnectionConfig config;
    private final String defaultType;

    /**
     * @param defaultType the type of a column whose row names none; null for varchar
     */
    public ColumnMetadataBuilder(ConnectionConfig config, String defaultType)
    {
        this.config = config;
        this.defaultType = defaultType == null ? "varchar" : defaultType;
    }

    /**
     * One column for each row, in table unless the row names its own table; with schemaRowsOnly,
     * only the rows marked @isschema. A character column without a size gets MaximumColumnSize.
     */
    public ColumnInfo[] buildColumns(String table, List<ConnectionProperties> rows, boolean schemaRowsOnly) throws DatabaseException
    {
        List<ColumnInfo> columns = new ArrayList<>();
        for (ConnectionProperties row : rows)
        {
            // A row without @isschema counts as not a schema row.
            if (schemaRowsOnly && !StringUtil.toBoolean(row.getProperty("@isschema"), false))
                continue;
            Hashtable<String, String> attributes = new Hashtable<>();
            // Null values are dropped, because Hashtable rejects them. Names keep their case until
            // ColumnInfo lowers it.
            for (String name : row.getPropertyNames())
                if (row.getProperty(name) != null)
                    attributes.put(name, row.getProperty(name));
            // putIfAbsent lets a row's own TableName and DataTypeName win. A null table becomes
            // empty text.
            attributes.putIfAbsent("TableName", table == null ? "" : table);
            attributes.putIfAbsent("DataTypeName", defaultType);
            int sqlType = JdbcTypes.getTypeCode(attributes.get("DataTypeName"));
            // Only a VARCHAR type code gets MaximumColumnSize, and only with a config. The size is
            // 255 when that property is unset.
            if (sqlType == java.sql.Types.VARCHAR && StringUtil.isNullOrEmpty(attributes.get("ColumnSize")) && config != null)
                attributes.put("ColumnSize", String.valueOf(config.getIntProperty("MaximumColumnSize", 255)));
            columns.add(new ColumnInfo(attributes, sqlType));
        }
        return columns.toArray(new ColumnInfo[0]);
    }
}
