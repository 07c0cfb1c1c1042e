package DorneRex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The property bag behind ConnectionProperties. Names are case-insensitive and keep the spelling
 * they were first set with; a name may hold several values, one per instance. The settings are the
 * record's values by position: the first value of each name in the order the names were set,
 * unless setSettings gave another list.
 */
public class ConnectionPropertyMap implements ConnectionProperties
{
    /** Values by lower-cased name, in the order the names were first set. */
    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<>();
    /** The spelling each name was first set with, by lower-cased name. */
    private final HashMap<String, String> names = new HashMap<>();
    /** Positional values given by setSettings; null while they follow the named values. */
    private Vector settings;
    private boolean readOnly;
    private RowKind kind = RowKind.DATA;

    @Override
    public String getProperty(String name)
    {
        List<String> list = values.get(name.toLowerCase());
        // A name set only at a later instance holds null at instance 0, so it reads as null here.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    @Override
    public String getPropertyOrDefault(String name, int defaultValue)
    {
        String value = getProperty(name);
        // Missing and empty both give the default as a string: an unset name with 443 gives "443".
        return StringUtil.isEmpty(value) ? String.valueOf(defaultValue) : value;
    }

    @Override
    public int getIntProperty(String name)
    {
        return StringUtil.toInt(getProperty(name), 0);
    }

    @Override
    public String[] getPropertyNames()
    {
        String[] result = new String[values.size()];
        int i = 0;
        for (String key : values.keySet())
        {
            // Gives the spelling first set, not the one asked with: setting "Foo" and then "FOO"
            // lists "Foo".
            result[i++] = names.get(key);
        }
        return result;
    }

    @Override
    public String[] getPropertyValues(String name)
    {
        List<String> list = values.get(name.toLowerCase());
        return list == null ? new String[0] : list.toArray(new String[0]);
    }

    @Override
    public void setProperty(String name, String value)
    {
        setProperty(name, value, 0);
    }

    /**
     * Sets the value at the given instance of the name; the instances before it that were never
     * set hold null.
     */
    @Override
    public void setProperty(String name, String value, int instance)
    {
        String key = name.toLowerCase();
        // putIfAbsent keeps the first spelling; a later case variant only changes values.
        names.putIfAbsent(key, name);
        List<String> list = values.computeIfAbsent(key, k -> new ArrayList<>());
        // Pads with nulls: setting instance 2 of a new name gives [null, null, value]. Every
        // stored list therefore holds at least one entry.
        while (list.size() <= instance)
        {
            list.add(null);
        }
        list.set(instance, value);
    }

    @Override
    public void setKind(RowKind kind)
    {
        this.kind = kind;
    }

    @Override
    public void removeProperty(String name)
    {
        // Both maps drop the name, so a later set takes the new spelling and goes to the end of
        // the order.
        values.remove(name.toLowerCase());
        names.remove(name.toLowerCase());
    }

    @Override
    public void putAll(ConnectionProperties props)
    {
        for (String name : props.getPropertyNames())
        {
            String[] list = props.getPropertyValues(name);
            for (int i = 0; i < list.length; i++)
            {
                // Each instance is copied to its own position, so multi-valued inputs keep all of
                // their values. Instances past the source's count are kept.
                setProperty(name, list[i], i);
            }
        }
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    @Override
    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * The first value of each name, by the name's spelling.
     */
    @Override
    public HashMap getProperties()
    {
        HashMap<String, String> result = new HashMap<>();
        for (String name : getPropertyNames())
        {
            result.put(name, getProperty(name));
        }
        return result;
    }

    @Override
    public void setProperties(HashMap props)
    {
        // Replaces every named value; positional settings given by setSettings stay as they are.
        values.clear();
        names.clear();
        for (Object entry : props.entrySet())
        {
            Map.Entry e = (Map.Entry) entry;
            // Values become strings through String.valueOf; null stays null.
            setProperty(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        }
    }

    @Override
    public Vector getSettings()
    {
        if (settings != null)
        {
            // Once a list is given it wins, and later setProperty calls no longer show here.
            return settings;
        }
        Vector result = new Vector();
        for (List<String> list : values.values())
        {
            // May add null when the name was set only at a later instance; the null keeps that
            // name's position.
            result.add(list.get(0));
        }
        return result;
    }

    @Override
    public void setSettings(Vector settings)
    {
        this.settings = settings;
    }

    @Override
    public void setPropertyIfAbsent(String key, String value)
    {
        // Only a missing first value counts as absent; an empty string is kept.
        if (getProperty(key) == null)
        {
            setProperty(key, value);
        }
    }

    /**
     * Sets every value of the list as one instance of the key, replacing the values it held.
     */
    @Override
    public void setPropertyList(String key, Vector list)
    {
        // Removing first also drops old instances past the new list's length. An empty list leaves
        // the key unset.
        removeProperty(key);
        for (int i = 0; i < list.size(); i++)
        {
            setProperty(key, list.get(i) == null ? null : String.valueOf(list.get(i)), i);
        }
    }

    @Override
    public String getPropertyAt(int index)
    {
        Vector current = getSettings();
        // A negative index, an index past the end and a null slot all give null; other values are
        // turned into strings.
        return index < 0 || index >= current.size() || current.get(index) == null ? null : String.valueOf(current.get(index));
    }
}
