package DorneRex;

/** Tests on the items of a statement. */
class ItemUtils
{
    /** True for a #TEMP table: one whose name starts with #. */
    static boolean isTempTable(TableName table)
    {
        // A null table or a null name counts as not temporary.
        return table != null && table.getName() != null && table.getName().startsWith("#");
    }
}
