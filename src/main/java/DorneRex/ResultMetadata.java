package DorneRex;

/**
 * A result's select items and the column metadata that describes them, in the same order.
 */
public class ResultMetadata
{
    final ObjectList<SelectItem> items;
    /**
     * Kept parallel to items: entry i describes select item i.
     */
    final ColumnInfo[] columns;

    public ResultMetadata(ObjectList<SelectItem> items, ColumnInfo[] columns)
    {
        this.items = items;
        this.columns = columns;
    }
}
