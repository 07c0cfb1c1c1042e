package DorneRex;

import java.util.ArrayList;

/**
 * An ordered list of parse-tree parts. clone gives a new list with the same elements.
 */
public class ObjectList<T> extends ArrayList<T>
{
    @Override
    @SuppressWarnings("unchecked")
    public ObjectList<T> clone()
    {
        // A shallow copy: the two lists hold the same elements.
        return (ObjectList<T>) super.clone();
    }
}
