package DorneRex;

/**
 * One type of a dialect's type list: its name, its java.sql.Types code and how a column of it is
 * created ({0} length or precision, {1} scale). The fields stand under the names both dialect
 * styles give them.
 */
public class DataTypeInfo
{
    public String typeName;
    public int jdbcType;
    public int sqlType;
    public int precision;
    public String createTypeName;
    public String createFormat;
    public String createParams;
    public String jdbcTypeName;
    public String genericTypeName;
    public boolean nullable;
    public boolean searchable;
    public String literalPrefix;
    public String literalSuffix;
    public int alternateJdbcType;
    public int baseSqlType;
    public boolean fixedWidth;
    public boolean creatable = true;
    public String defaultPrecision;
    public String defaultScale;
    public String maxPrecision;
    public String minScale;

    public int getType()
    {
        // 0 counts as unset, so a sqlType of java.sql.Types.NULL (0) falls back to jdbcType.
        return sqlType != 0 ? sqlType : jdbcType;
    }

    /** The column type to create, with the length or precision and scale filled in. */
    public String getCreateType(int length, int scale)
    {
        // The first of createFormat, createTypeName and typeName that is set.
        String format = createFormat != null ? createFormat : createTypeName != null ? createTypeName : typeName;
        // With createParams "length", VARCHAR becomes "VARCHAR({0})", so a length of 20 gives
        // VARCHAR(20). A format already holding {0} is kept as it is.
        if ("length".equals(createParams) && !format.contains("{0}"))
            format += "({0})";
        else if (createParams != null && createParams.contains("scale") && !format.contains("{0}"))
            format += "({0},{1})";
        return StringUtil.format(format, length, scale);
    }
}
