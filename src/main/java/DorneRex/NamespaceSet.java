package DorneRex;

/**
 * The namespaces in force for an element and for its attributes.
 */
class NamespaceSet
{
    NameList elementNamespaces = new NameList();
    NameList attributeNamespaces = new NameList();

    void setElementNamespaces(NameList list)
    {
        // Keeps the list given, not a copy, so later changes to it show here.
        elementNamespaces = list;
    }

    void setAttributeNamespaces(NameList list)
    {
        attributeNamespaces = list;
    }

    /**
     * Tells whether the prefix of a name ("p:x"; "" for none) is among the element or attribute
     * namespaces, and puts the matching one in found.
     */
    static boolean matches(NameList elementNs, NameList attributeNs, String name, NameBuilder found)
    {
        int i = name.indexOf(':');
        // Only the first colon splits: "a:b:c" has the prefix "a", and "x" has "".
        String ns = i < 0 ? "" : name.substring(0, i);
        // Element namespaces are searched before attribute ones; the first exact, case-sensitive
        // match wins.
        for (NameList list : new NameList[] { elementNs, attributeNs })
            for (int j = 0; j < list.size(); j++)
                if (list.get(j).equals(ns))
                {
                    // found is changed only on a match.
                    found.set(ns);
                    return true;
                }
        return false;
    }
}
