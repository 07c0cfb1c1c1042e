package DorneRex;

/**
 * A data item under the names the Atom writer reads it with; indexes are 1-based.
 */
public class RowData extends DataItem
{
    public String get(String name)
    {
        return getValue(name);
    }

    public String lookup(String name, boolean ignoreCase)
    {
        return getAttribute(name, ignoreCase);
    }

    public int count(String name)
    {
        return getCount(name);
    }

    /**
     * index is 1-based: 1 gives the first value under name.
     */
    public String getAt(String name, int index)
    {
        return getIndexedValue(name, index);
    }

    public void set(String name, String value)
    {
        setValue(name, value);
    }
}
