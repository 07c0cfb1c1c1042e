package DorneRex;

import java.util.Hashtable;

/**
 * Replaces a * in a select list with the columns the analysis found for its table, each qualified
 * by that table (its alias, if it has one), so that each flattened column is read through its own path.
 */
public class SqlRewriter {
    public static SqlStatement rewrite(SqlStatement statement, Hashtable<String, MetadataRepository> tables) throws Exception {
        AbstractTableItem item = statement.getTableItem();
        // Lookup uses the lowercased name, so the map's keys must be lowercase. A statement
        // without a table, or with an unknown one, is returned unchanged.
        if (item.getTable() == null || !tables.containsKey(item.getTable().getName().toLowerCase())) {
            return statement;
        }
        MetadataRepository columns = tables.get(item.getTable().getName().toLowerCase());
        ObjectList<SelectItem> list = new ObjectList<>();
        for (SelectItem column : item.getColumns()) {
            if (column instanceof StarItem) {
                for (ColumnInfo c : columns.getColumns()) {
                    // Every column gets a table reference carrying the table's name and alias, for
                    // each * in the list.
                    list.add(new StringLiteral(TableName.of(item.getTable().getName()).withAlias(item.getTable().getAlias()).build(), c.getColumnName()));
                }
            } else {
                list.add(column);
            }
        }
        // The new list is set on a clone, not on item.
        AbstractTableItem copy = (AbstractTableItem) item.clone();
        copy.setColumns(list);
        SqlStatement rewritten = new SqlStatement(copy);
        // This keeps the caller's text, which the table-item constructor does not set.
        rewritten.commandText = statement.getText();
        return rewritten;
    }
}
