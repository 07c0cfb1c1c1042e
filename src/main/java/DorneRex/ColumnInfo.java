package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * One result column: its attributes as the column-info rows give them (ColumnName, TableName,
 * DataTypeName, BaseColumnName, other:complexTypePath, ...), read case-insensitively, and its
 * java.sql.Types code.
 */
public class ColumnInfo implements UnifiedColumnMetadata
{
    /**
     * Keys are stored in lower case, so every lookup ignores case. Values are never null.
     */
    private final Hashtable<String, String> attributes = new Hashtable<>();
    private final int sqlType;

    public ColumnInfo(Map<String, String> attributes, int sqlType)
    {
        // Null values are skipped, because Hashtable rejects them.
        for (Map.Entry<String, String> e : attributes.entrySet())
            if (e.getValue() != null)
                this.attributes.put(e.getKey().toLowerCase(), e.getValue());
        this.sqlType = sqlType;
    }

    /** A copy of the column with attributes of its own. */
    protected ColumnInfo(ColumnInfo source)
    {
        // This goes through the main constructor, so the copy gets its own table. Later
        // setAttribute calls leave the source unchanged.
        this(source.attributes, source.sqlType);
    }

    /** Sets the attribute; null removes it. */
    protected void setAttribute(String name, String value)
    {
        if (value == null)
            attributes.remove(name.toLowerCase());
        else
            attributes.put(name.toLowerCase(), value);
    }

    /** The attribute's value; null when it is not set. */
    public String getAttribute(String name)
    {
        return attributes.get(name.toLowerCase());
    }

    public String getProperty(String name)
    {
        return getAttribute(name);
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public String getColumnName()
    {
        return getAttribute("ColumnName");
    }

    public String getName()
    {
        return getColumnName();
    }

    public String getTypeName()
    {
        return getAttribute("DataTypeName");
    }

    public String getTableName()
    {
        return getAttribute("TableName");
    }

    /** BaseTableName, or the table name when it is not set. */
    public String getBaseTableName()
    {
        return StringUtil.valueOrDefault(getAttribute("BaseTableName"), getTableName());
    }

    /** BaseColumnName, or the column name when it is not set. */
    public String getSourceColumnName()
    {
        return StringUtil.valueOrDefault(getAttribute("BaseColumnName"), getColumnName());
    }

    public boolean isKeyColumn()
    {
        // Only the text true, in any case, marks a key.
        return "true".equalsIgnoreCase(getAttribute("IsKey"));
    }

    /** The java.sql.Types code under its other names. */
    public int getType()
    {
        return sqlType;
    }

    public int getDataType()
    {
        return sqlType;
    }

    /** ColumnLabel, or the column name when it is not set. */
    public String getLabel()
    {
        return StringUtil.valueOrDefault(getAttribute("ColumnLabel"), getColumnName());
    }

    public String getCatalogName()
    {
        return getAttribute("BaseCatalogName");
    }

    public String getSchemaName()
    {
        return getAttribute("BaseSchemaName");
    }

    public int getPrecision()
    {
        // NumericPrecision is used first, then ColumnSize; 0 is the default.
        return StringUtil.toInt(StringUtil.valueOrDefault(getAttribute("NumericPrecision"), getAttribute("ColumnSize")), 0);
    }

    public int getScale()
    {
        return StringUtil.toInt(getAttribute("NumericScale"), 0);
    }

    public int getDisplaySize()
    {
        return StringUtil.toInt(getAttribute("ColumnSize"), 0);
    }

    /** java.sql.ResultSetMetaData's columnNoNulls (0) or columnNullable (1), from AllowDBNull. */
    public int getNullability()
    {
        // A missing AllowDBNull counts as nullable.
        return StringUtil.toBoolean(getAttribute("AllowDBNull"), true) ? 1 : 0;
    }

    public int getSearchability()
    {
        // The default 3 is DatabaseMetaData.typeSearchable.
        return StringUtil.toInt(getAttribute("Searchable"), 3);
    }

    public int getUpdatability()
    {
        // A missing IsReadOnly counts as writable (1).
        return StringUtil.toBoolean(getAttribute("IsReadOnly"), false) ? 0 : 1;
    }

    public boolean isAutoIncrement()
    {
        return StringUtil.toBoolean(getAttribute("IsAutoIncrement"), false);
    }

    public boolean isCaseSensitive()
    {
        return StringUtil.toBoolean(getAttribute("IsCaseSensitive"), false);
    }

    public boolean isRequired()
    {
        return StringUtil.toBoolean(getAttribute("IsRequired"), false);
    }

    public boolean isSigned()
    {
        return StringUtil.toBoolean(getAttribute("IsSigned"), false);
    }

    public boolean isCurrency()
    {
        return StringUtil.toBoolean(getAttribute("IsCurrency"), false);
    }

    public String getDefaultValue()
    {
        return getAttribute("DefaultValue");
    }

    /** True for a column whose driver metadata still needs converting to the standard form. */
    public boolean requiresConversion()
    {
        // Always false for this class.
        return false;
    }
}
