/*
 * Keeps namespace names in insertion order in an ArrayList, with duplicates kept.
 */
package DorneRex;

import java.util.ArrayList;

/**
 * A list of namespace names.
 */
class NameList
{
    private final ArrayList<String> names = new ArrayList<>();

    void clear()
    {
        names.clear();
    }

    int size()
    {
        return names.size();
    }

    String get(int i)
    {
        return names.get(i);
    }

    void add(String name)
    {
        names.add(name);
    }

    /**
     * Later names shift down one index.
     */
    void remove(int i)
    {
        names.remove(i);
    }

    /**
     * Joins the names with commas; an empty list gives "".
     */
    @Override
    public String toString()
    {
        return String.join(",", names);
    }
}
