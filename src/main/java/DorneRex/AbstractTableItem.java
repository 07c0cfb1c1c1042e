/*
 * Holds the base state and column lookup for a table source in a parsed SQL statement: the owning
 * parser, a table reference, an optional name, tag names, filter expressions and an ORDER BY list.
 * findColumn resolves an optional qualifier through findTable and then scans getColumns, and both
 * depend on getTable. In this class getColumns returns an empty list and the cursor methods do
 * nothing, so findColumn finds nothing unless getColumns is overridden. Concrete classes supply
 * execute and clone, and copyFrom copies the base state between items. toString renders the item
 * back to SQL.
 */
package DorneRex;

public abstract class AbstractTableItem
    implements TableSource, SqlElement
{
    protected ExpressionParser session;

    protected ObjectList<String> tagNames;

    protected String name;

    protected TableName table;

    protected ObjectList<LiteralExpression> filters;

    /**
     * Set to 0 by the constructor; in this class it is only read, by getPosition.
     */
    protected int position;

    /**
     * Null until setOrderList is called; copyFrom hands the same list object to the copy.
     */
    protected ObjectList<OrderByItem> orderList;

    public abstract void execute(ExecutionContext context)
                          throws Exception;

    /**
     * The tag and filter lists start empty, so getNames and getFilters return non-null lists until
     * setFilters replaces one; table and name stay null.
     */
    protected AbstractTableItem(ExpressionParser session)
    {
        this.tagNames = new ObjectList<String>();
        this.filters = new ObjectList<LiteralExpression>();
        this.position = 0;
        this.orderList = null;

        this.session = session;
    }

    public ExpressionParser getSession()
    {
        return session;
    }

    public TableName getTable()
    {
        return table;
    }

    public ObjectList<String> getNames()
    {
        return tagNames;
    }

    /**
     * Builds a new empty list on every call, which is why getColumnNames and findColumn yield
     * nothing here.
     */
    public ObjectList<SelectItem> getColumns()
    {
        return new ObjectList<SelectItem>();
    }

    public void setColumns(ObjectList<SelectItem> columns)
    {
    }

    public void setOrderList(ObjectList<OrderByItem> orderList)
    {
        this.orderList = orderList;
    }

    public ObjectList<OrderByItem> getOrderList()
    {
        return orderList;
    }

    public RowCursor getCursor()
    {
        return null;
    }

    public void setCursor(RowCursor cursor)
    {
    }

    public void closeCursor(RowCursor cursor)
    {
    }

    public ObjectList<String> getColumnNames()
    {
        ObjectList<String> names = new ObjectList<String>();

        for (SelectItem columnDesc : getColumns()) {
            names.add(columnDesc.getColumnName());
        }

        return names;
    }

    /**
     * A null column name gives null. If the qualifier resolves to this item's table and that table
     * holds a subquery, the unqualified name is looked up there first, and a hit is returned at
     * once. Otherwise the first column in getColumns that passes both the table test and the name
     * test is returned.
     */
    public SelectItem findColumn(String strTableName, String strColName)
    {
        if (strColName == null) {
            return null;
        }

        TableName tableDesc = null;

        // A null or empty qualifier, or one findTable cannot resolve, leaves tableDesc null, and
        // then every column passes the table test.
        if ((strTableName != null) && (strTableName.length() > 0)) {
            tableDesc = findTable(strTableName);

            if ((tableDesc != null) && tableDesc.hasQuery()) {
                SelectItem subqueryColumn = tableDesc.getQuery()
                                                 .findColumn(null,
                        strColName);

                if (subqueryColumn != null) {
                    return subqueryColumn;
                }
            }
        }

        ObjectList<SelectItem> list = getColumns();

        for (int i = 0; i < list.size(); i++) {
            SelectItem column = list.get(i);
            String nextColName = column.getColumnName();
            String nextColAlias = column.getAlias();
            TableName nextTableName = column.getTable();

            boolean matchTable = false;

            if (tableDesc != null) {
                String tableName = tableDesc.getName();
                String tableAlias = tableDesc.getAlias();

                // A column with no table passes. Otherwise the qualifier, the resolved table's
                // name or its alias must exactly equal the column table's name or alias. Example:
                // qualifier "o" resolves to table orders with alias o, so a column whose table is
                // named orders matches through the resolved name.
                if (nextTableName != null) {
                    if (strTableName.equals(nextTableName.getName()) ||
                            strTableName.equals(nextTableName.getAlias())) {
                        matchTable = true;
                    } else if (tableName != null && (tableName.equals(nextTableName.getName()) ||
                            tableName.equals(nextTableName.getAlias()))) {
                        matchTable = true;
                    } else if (tableAlias != null && (tableAlias.equals(nextTableName.getName()) ||
                            tableAlias.equals(nextTableName.getAlias()))) {
                        matchTable = true;
                    }
                } else {
                    matchTable = true;
                }
            } else {
                matchTable = true;
            }

            if (matchTable) {
                // StringLiteral columns match on column name or alias; other columns match on
                // alias only; both comparisons ignore case.
                if (column instanceof StringLiteral) {
                    if (strColName.equalsIgnoreCase(nextColName)) {
                        return column;
                    } else if (strColName.equalsIgnoreCase(nextColAlias)) {
                        return column;
                    }
                } else {
                    if (strColName.equalsIgnoreCase(nextColAlias)) {
                        return column;
                    }
                }
            }
        }

        return null;
    }

    /**
     * With no table or a null name, the item's table is returned as is, even if it is null.
     * Otherwise the alias is tried before the name, ignoring case. Example: for orders aliased o,
     * "O" and "ORDERS" match and "x" gives null.
     */
    public TableName findTable(String strTableName)
    {
        TableName resultTable = null;

        TableName th = getTable();

        if ((th == null) || (strTableName == null)) {
            resultTable = th;
        } else {
            if (StringUtil.equalsIgnoreCase(strTableName,
                        th.getAlias())) {
                resultTable = th;
            } else {
                if (StringUtil.equalsIgnoreCase(strTableName,
                            th.getName())) {
                    resultTable = th;
                }
            }
        }

        return resultTable;
    }

    public ObjectList<LiteralExpression> getFilters()
    {
        return filters;
    }

    public void setFilters(ObjectList<LiteralExpression> filters)
    {
        this.filters = filters;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * The explicit name wins when QueryParser.hasText accepts it. Otherwise the name of the
     * table's source table is used, and an empty string is returned when the table, its source
     * table or that name is null, so the result is never null.
     */
    public String getName()
    {
        String tempName = "";

        if (!QueryParser.hasText(name)) {
            if (getTable() != null) {
                TableName tn = getTable().getSourceTable();

                if (tn == null) {
                    return "";
                }

                if (tn.getName() != null) {
                    return tn.getName();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            tempName = name;
        }

        return tempName;
    }

    public void setTable(TableName table)
    {
        this.table = table;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isVirtual()
    {
        return false;
    }

    public boolean isRecursive()
    {
        return false;
    }

    @Override
    public abstract Object clone();

    /**
     * session, name, table and orderList are shared by reference, and tagNames is replaced by its
     * clone. filters becomes a new list holding the same expression objects, so adding to one
     * item's filter list leaves the other's unchanged. Null lists stay null.
     */
    protected void copyFrom(AbstractTableItem from)
    {
        this.session = from.session;
        this.tagNames = (from.tagNames == null) ? null
                                                : (ObjectList<String>) from.tagNames
                                                                                    .clone();
        this.name = from.name;
        this.table = from.table;
        this.orderList = from.orderList;

        if (from.filters == null) {
            this.filters = null;
        } else {
            this.filters = new ObjectList<LiteralExpression>();

            for (LiteralExpression sd : from.filters) {
                filters.add(sd);
            }
        }

        return;
    }

    @Override
    public String toString()
    {
        // Any exception from writing the SQL comes back as StringUtil.describe text instead of
        // being thrown.
        try {
            SqlWriter sqlWriter = SqlWriter.create();

            sqlWriter.write(this);

            return sqlWriter.getSql();
        } catch (Exception ex) {
            return StringUtil.describe(ex);
        }
    }
}
