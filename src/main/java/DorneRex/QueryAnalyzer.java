package DorneRex;

import java.util.Hashtable;

/**
 * Finds what a SELECT reads: for a select over a table, that table's columns as
 * sys_tablecolumns lists them (flattened, with their other:complexTypePath, when flattening is
 * on), by lower-cased table name.
 */
public class QueryAnalyzer {
    public Hashtable<String, MetadataRepository> analyze(ConnectionWrapper connection, SqlStatement statement) throws Exception {
        Hashtable<String, MetadataRepository> tables = new Hashtable<>();
        AbstractTableItem item = statement.getTableItem();
        if (item instanceof ParserContext && item.getTable() != null && !item.getTable().hasQuery() && !item.getTable().isFunction())
            tables.put(item.getTable().getName().toLowerCase(), CatalogUtil.getTable((ConnectionBase) connection, item.getTable().getSchema(), item.getTable().getName()));
        return tables;
    }
}
