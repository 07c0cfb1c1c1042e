package DorneRex;

/**
 * Helpers for showing item attributes.
 */
class ItemUtil
{
    /**
     * Null for a name that is not shown: empty, or a meta name holding '#' (such as "attr#type").
     */
    static AttributeInfo getAttributeInfo(String name)
    {
        // Null, empty, and any name holding '#' anywhere give null.
        if (name == null || name.isEmpty() || name.indexOf('#') >= 0)
            return null;
        AttributeInfo info = new AttributeInfo();
        // Splits at the first colon: a:b:c gives namespace a and display name b:c. Without a
        // colon, i is -1, the whole name shows and the namespace is null.
        int i = name.indexOf(':');
        info.namespace = i < 0 ? null : name.substring(0, i);
        info.displayName = name.substring(i + 1);
        return info;
    }

    /**
     * Puts the escape character before each of the given characters.
     */
    static String escapeChars(String value, char[] chars, char escape)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray())
        {
            // Unlisted chars are copied as they are. The escape char itself is escaped only if it
            // is in the list.
            if (new String(chars).indexOf(c) >= 0)
                sb.append(escape);
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * The number in the text; 0 when it is not one.
     */
    static int parseInt(String value)
    {
        // Trimmed first, so " 42 " reads as 42.
        return StringUtil.toInt(value == null ? null : value.trim(), 0);
    }
}
