package DorneRex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A bag of named attributes, each holding one or more string values, in the order the names were
 * first set.
 */
public class DataItem
{
    /**
     * Setting a name again keeps its first place, since LinkedHashMap keeps insertion order on
     * replace.
     */
    protected final LinkedHashMap<String, Vector<String>> values = new LinkedHashMap<>();

    /**
     * The attribute names matching a glob pattern (null for all).
     */
    public Vector getAttributeNames(String pattern, boolean ignoreCase)
    {
        Vector<String> names = new Vector<>();
        for (String n : values.keySet())
            if (pattern == null || GlobUtil.matches(ignoreCase ? n.toLowerCase() : n, ignoreCase ? pattern.toLowerCase() : pattern))
                names.add(n);
        return names;
    }

    /**
     * The values of an attribute; null when it is not set.
     */
    public Vector getValues(String name, boolean ignoreCase)
    {
        // The returned Vector is the stored one, so changing it changes the item. Ignoring case,
        // the first match in set order wins.
        if (!ignoreCase)
            return values.get(name);
        for (Map.Entry<String, Vector<String>> e : values.entrySet())
            if (e.getKey().equalsIgnoreCase(name))
                return e.getValue();
        return null;
    }

    /**
     * The first value of an attribute; null when it is not set.
     */
    public String getValue(String name)
    {
        Vector<String> v = values.get(name);
        // The name must match exactly; an empty list also reads as null.
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    /**
     * Sets an attribute to a single value.
     */
    public void setValue(String name, String value)
    {
        // Replaces every earlier value of the name.
        Vector<String> v = new Vector<>();
        v.add(value);
        values.put(name, v);
    }

    /**
     * Adds a value to an attribute.
     */
    public void addValue(String name, String value)
    {
        // The list is made on first use, which is when the name takes its place in the order.
        values.computeIfAbsent(name, k -> new Vector<>()).add(value);
    }

    /**
     * The first value of an attribute; null when it is not set.
     */
    public String getAttribute(String name, boolean ignoreCase)
    {
        Vector v = getValues(name, ignoreCase);
        // Unlike getValue, this can look the name up ignoring case.
        return v == null || v.isEmpty() ? null : (String) v.get(0);
    }

    /** The same as getValue. */
    public String getString(String name)
    {
        return getValue(name);
    }

    /** How many values an attribute has; 0 when it is not set. */
    public int getCount(String name)
    {
        Vector v = values.get(name);
        return v == null ? 0 : v.size();
    }

    /** The value at a 1-based index; null when there is none. */
    public String getIndexedValue(String name, int index)
    {
        Vector<String> v = values.get(name);
        // An index out of range, including 0 and negatives, gives null rather than throwing.
        return v == null || index < 1 || index > v.size() ? null : v.get(index - 1);
    }

    /** The attribute names matching a glob pattern, ignoring case (null for all). */
    public Vector findNames(String pattern)
    {
        return getAttributeNames(pattern, true);
    }

    /** The same as getAttributeNames. */
    public Vector listNames(String pattern, boolean ignoreCase)
    {
        return getAttributeNames(pattern, ignoreCase);
    }

    public void remove(String name)
    {
        values.remove(name);
    }

    /**
     * Copies every attribute of the other item, replacing those of the same name.
     */
    public void addFrom(DataItem other)
    {
        for (Map.Entry<String, Vector<String>> e : other.values.entrySet())
            values.put(e.getKey(), new Vector<>(e.getValue()));
    }
}
