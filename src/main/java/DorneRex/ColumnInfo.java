package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * One result column: its attributes as the column-info rows give them (ColumnName, TableName,
 * DataTypeName, BaseColumnName, other:complexTypePath, ...), read case-insensitively, and its
 * java.sql.Types code.
 */
public class ColumnInfo
{
    private final Hashtable<String, String> attributes = new Hashtable<>();
    private final int sqlType;

    public ColumnInfo(Map<String, String> attributes, int sqlType)
    {
        for (Map.Entry<String, String> e : attributes.entrySet())
            if (e.getValue() != null)
                this.attributes.put(e.getKey().toLowerCase(), e.getValue());
        this.sqlType = sqlType;
    }

    /** A copy of the column with attributes of its own. */
    protected ColumnInfo(ColumnInfo source)
    {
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
        return "true".equalsIgnoreCase(getAttribute("IsKey"));
    }
}
