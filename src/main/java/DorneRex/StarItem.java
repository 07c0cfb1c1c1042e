package DorneRex;

/**
 * All columns of a select list (*), or of one table (t.*).
 */
public class StarItem extends SelectItem {
    public StarItem(TableName table) {
        // The name is "*" and there is no expression; the table is null for a bare *.
        super("*", null, false);
        this.table = table;
    }

    @Override
    public Object clone() {
        return new StarItem(table);
    }
}
