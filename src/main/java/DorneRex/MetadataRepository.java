package DorneRex;

/**
 * The columns of one table in their order, found by name or alias regardless of case.
 */
public class MetadataRepository
{
    /**
     * Kept in insertion order; the index taken by getItem and the index getters is a position in
     * this list.
     */
    private final ObjectList<ColumnInfo> columns = new ObjectList<>();

    public MetadataRepository()
    {
    }

    public MetadataRepository(ColumnInfo[] columns)
    {
        // Columns are added in array order, so the first of two same-named columns is the one
        // findIndex returns.
        for (ColumnInfo column : columns)
            addColumn(column);
    }

    public boolean hasColumn(String name)
    {
        return findIndex(name, null) > -1;
    }

    /** The column of that name, whose properties tell of it. */
    public UnifiedColumnMetadata getColumnMetadata(String name) throws DatabaseException
    {
        ColumnInfo column = getColumn(name);
        // Throws instead of returning null, unlike getColumn.
        if (column == null)
            throw new DatabaseException("The column " + name + " is not known.");
        return column;
    }

    public ColumnInfo[] getColumns()
    {
        // Returns a new array, so changing it does not change the columns held here.
        return columns.toArray(new ColumnInfo[0]);
    }

    public void addColumn(ColumnInfo column)
    {
        columns.add(column);
    }

    public int size()
    {
        return columns.size();
    }

    public boolean isEmpty()
    {
        return columns.size() == 0;
    }

    public ColumnInfo getItem(int index)
    {
        return columns.get(index);
    }

    /** The column of that name; null when there is none. */
    public ColumnInfo getColumn(String name)
    {
        int index = findIndex(name, null);
        return index < 0 ? null : columns.get(index);
    }

    public boolean hasColumn(String name, String alias)
    {
        return findIndex(name, alias) > -1;
    }

    /**
     * The index of the first column whose name equals name, or, when name is null, whose alias
     * (ColumnName as the result shows it) equals alias; -1 when none does.
     */
    public int findIndex(String name, String alias)
    {
        for (int i = 0; i < columns.size(); i++)
        {
            ColumnInfo c = columns.get(i);
            // With a name, the source name and the shown name are both tried, without regard to
            // case; the first column in order wins.
            if (name != null ? StringUtil.equalsIgnoreCase(name, c.getSourceColumnName()) || StringUtil.equalsIgnoreCase(name, c.getColumnName())
                    : StringUtil.equalsIgnoreCase(alias, c.getColumnName()))
                return i;
        }
        // An empty repository always gives -1.
        return -1;
    }

    public boolean isKeyColumn(int index)
    {
        return columns.get(index).isKeyColumn();
    }

    public String getSourceColumnName(int index)
    {
        return columns.get(index).getSourceColumnName();
    }

    public String getTableName(int index)
    {
        return columns.get(index).getTableName();
    }

    public String getColumnName(int index)
    {
        return columns.get(index).getColumnName();
    }
}
