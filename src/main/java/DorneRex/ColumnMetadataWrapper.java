/*
 * Builds ColumnInfo objects whose attributes sit under the standard names that ColumnInfo's
 * getters read. There are two ways in: from separate values, or by copying another column and
 * replacing its naming attributes. Both write through setAttribute, so a null value leaves that
 * attribute unset.
 */
package DorneRex;

/**
 * A column shown under other names than its source gives it.
 */
public class ColumnMetadataWrapper extends ColumnInfo
{
    private ColumnMetadataWrapper(ColumnInfo column)
    {
        super(column);
    }

    /** A column of the given attributes; its type is the converted one when there is one. */
    public ColumnMetadataWrapper(String catalog, String schema, String table, String baseTable, String label, String name, String typeName, int type,
            int precision, int scale, int displaySize, int nullability, int searchability, int updatability, boolean autoIncrement, boolean caseSensitive,
            boolean hidden, boolean required, boolean signed, boolean currency, String defaultValue, Integer converted)
    {
        // The map starts empty, so every attribute comes from the loop below; a non-null converted
        // code wins over type.
        super(new java.util.HashMap<String, String>(), converted != null ? converted : type);
        // Flags are stored the way ColumnInfo reads them back: nullability 1 becomes AllowDBNull
        // "true", so getNullability gives 1; updatability 0 becomes IsReadOnly "true", so
        // getUpdatability gives 0.
        String[] values = { catalog, schema, table, baseTable, label, name, typeName, String.valueOf(precision), String.valueOf(scale),
                String.valueOf(displaySize), String.valueOf(nullability == 1), String.valueOf(searchability), String.valueOf(updatability == 0),
                String.valueOf(autoIncrement), String.valueOf(caseSensitive), String.valueOf(hidden), String.valueOf(required), String.valueOf(signed),
                String.valueOf(currency), defaultValue };
        // Each name pairs with the value at the same index; displaySize lands in ColumnSize.
        String[] names = { "BaseCatalogName", "BaseSchemaName", "TableName", "BaseTableName", "ColumnLabel", "ColumnName", "DataTypeName",
                "NumericPrecision", "NumericScale", "ColumnSize", "AllowDBNull", "Searchable", "IsReadOnly", "IsAutoIncrement", "IsCaseSensitive",
                "IsHidden", "IsRequired", "IsSigned", "IsCurrency", "DefaultValue" };
        for (int i = 0; i < names.length; i++)
            setAttribute(names[i], values[i]);
    }

    /**
     * The column at the ordinal position, named column in table, coming from baseColumn of
     * baseTable.
     */
    public static ColumnMetadataWrapper create(int ordinal, String table, String baseTable, String baseColumn, String column, ColumnInfo info)
    {
        // The copy has its own attribute table, so the overrides below leave info unchanged.
        ColumnMetadataWrapper w = new ColumnMetadataWrapper(info);
        w.setAttribute("ColumnOrdinal", String.valueOf(ordinal));
        // A null argument removes the copied attribute; a null baseTable then makes
        // getBaseTableName fall back to TableName.
        w.setAttribute("TableName", table);
        w.setAttribute("BaseTableName", baseTable);
        w.setAttribute("BaseColumnName", baseColumn);
        w.setAttribute("ColumnName", column);
        return w;
    }
}
