package DorneRex;

/**
 * How an attribute name shows: its namespace prefix (null for none) and its name without it.
 */
class AttributeInfo
{
    /**
     * Null when the name has no prefix.
     */
    String namespace;
    String displayName;
}
