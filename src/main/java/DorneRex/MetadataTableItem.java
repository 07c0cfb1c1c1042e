package DorneRex;

/**
 * One of the driver's metadata tables (sys_tables, sys_tablecolumns, ...) as a table source.
 */
public class MetadataTableItem extends AbstractTableItem {
    public MetadataTableItem(TableName table) {
        // No source is passed on; the table name alone says which metadata table this is.
        super(null);
        this.table = table;
    }

    /** The rows come from the metadata operation, not from the table item. */
    @Override
    public void execute(ExecutionContext context) throws Exception {
    }

    @Override
    public Object clone() {
        MetadataTableItem copy = new MetadataTableItem(table);
        // The table is set by the constructor; the rest of the state is copied from this item.
        copy.copyFrom(this);
        return copy;
    }
}
