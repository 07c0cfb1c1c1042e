package DorneRex;

import java.util.Hashtable;

/**
 * Finds what a SELECT reads: for each plain table it reads (the FROM table and the tables joined
 * to it), that table's columns as sys_tablecolumns lists them (flattened, with their
 * other:complexTypePath, when flattening is on), by lower-cased table name and by lower-cased alias.
 */
public class QueryAnalyzer {
    public Hashtable<String, MetadataRepository> analyze(ConnectionWrapper connection, SqlStatement statement) throws Exception {
        Hashtable<String, MetadataRepository> tables = new Hashtable<>();
        AbstractTableItem item = statement.getTableItem();
        // Only a parsed SELECT with a FROM table is looked at; anything else gives an empty map.
        if (!(item instanceof ParserContext) || item.getTable() == null)
            return tables;
        ObjectList<TableName> read = new ObjectList<>();
        read.add(item.getTable());
        if (item.getTable().getJoins() != null)
            for (TableJoin join : item.getTable().getJoins())
                read.add(join.getTable());
        for (TableName table : read)
            if (!table.hasQuery() && !table.isFunction()) {
                MetadataRepository columns = CatalogUtil.getTable((ConnectionBase) connection, table.getSchema(), table.getName());
                // A later table with the same name or alias replaces the earlier entry, since each
                // key holds one value.
                tables.put(table.getName().toLowerCase(), columns);
                if (table.hasAlias())
                    tables.put(table.getAlias().toLowerCase(), columns);
            }
        return tables;
    }
}
