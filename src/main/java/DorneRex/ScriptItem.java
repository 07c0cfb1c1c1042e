package DorneRex;

/**
 * A named item of a script run, such as the default item, "_input" or an operation's row.
 */
public class ScriptItem extends RowData
{
    public String name;

    public ScriptItem(String name)
    {
        this.name = name;
    }

    /**
     * An item holding the values of a row that an operation pushed.
     */
    static ScriptItem from(String name, ConnectionProperties row)
    {
        ScriptItem item = new ScriptItem(name);
        // Every value of a multi-valued property is added in turn, so the item keeps them all in
        // order.
        for (String n : row.getPropertyNames())
            for (String v : row.getPropertyValues(n))
                item.addValue(n, v);
        return item;
    }
}
