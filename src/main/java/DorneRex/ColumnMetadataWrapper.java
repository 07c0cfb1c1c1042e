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

    /**
     * The column at the ordinal position, named column in table, coming from baseColumn of
     * baseTable.
     */
    public static ColumnMetadataWrapper create(int ordinal, String table, String baseTable, String baseColumn, String column, ColumnInfo info)
    {
        ColumnMetadataWrapper w = new ColumnMetadataWrapper(info);
        w.setAttribute("ColumnOrdinal", String.valueOf(ordinal));
        w.setAttribute("TableName", table);
        w.setAttribute("BaseTableName", baseTable);
        w.setAttribute("BaseColumnName", baseColumn);
        w.setAttribute("ColumnName", column);
        return w;
    }
}
