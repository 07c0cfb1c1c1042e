package DorneRex;

/**
 * How a database quotes identifiers (a format such as [%s]) and marks parameters, with five
 * flags of the dialect.
 */
public class QuoteSettings
{
    private final String format;
    private final String parameterMarker;
    private final boolean[] flags;

    public QuoteSettings(String format, String parameterMarker, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5)
    {
        this.format = format;
        this.parameterMarker = parameterMarker;
        this.flags = new boolean[] { flag1, flag2, flag3, flag4, flag5 };
    }

    /** The identifier quoted; one already quoted, and null, stay as they are. */
    public String quote(String name)
    {
        // A name counts as quoted when unquote changes it. With "[%s]", "[a]" stays as it is and
        // "a" becomes "[a]".
        if (name == null || !name.equals(unquote(name)))
            return name;
        return String.format(format, name);
    }

    /** The identifier without the quotes of this format. */
    public String unquote(String name)
    {
        // format must contain %s, or at is -1 and substring throws. With "[%s]", at is 1, open is
        // "[" and close is "]".
        int at = format.indexOf("%s");
        String open = format.substring(0, at), close = format.substring(at + 2);
        // at > 0 means a format that starts with %s never unquotes. The length test rejects "'"
        // under "'%s'", which starts and ends with the same quote.
        if (name != null && at > 0 && name.startsWith(open) && name.endsWith(close) && name.length() >= open.length() + close.length())
            return name.substring(open.length(), name.length() - close.length());
        return name;
    }

    public String getParameterMarker()
    {
        return parameterMarker;
    }
}
