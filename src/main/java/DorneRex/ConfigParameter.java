package DorneRex;

/**
 * A "name[=value]" request to a component's config method: a get when no value is given.
 * ConfigProperty and ParseSetting are the same request under the names other components use.
 */
public class ConfigParameter
{
    private final String name;
    private final String value;

    public ConfigParameter(String setting)
    {
        int eq = setting.indexOf('=');
        // Only the name is trimmed here; the value keeps its spaces, which getData gives back.
        name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        // Splits at the first '=': "a=b=c" gives name "a" and value "b=c". "a=" sets an empty
        // value and is not a get.
        value = eq < 0 ? null : setting.substring(eq + 1);
    }

    public boolean is(String other)
    {
        return name.equalsIgnoreCase(other);
    }

    public boolean isGet()
    {
        return value == null;
    }

    public String stringValue()
    {
        return value == null ? "" : value.trim();
    }

    public int intValue()
    {
        // A get or a non-number throws NumberFormatException.
        return Integer.parseInt(stringValue());
    }

    public boolean booleanValue()
    {
        // Anything but "true" in any case is false, and so is a get.
        return Boolean.parseBoolean(stringValue());
    }

    public boolean isQuery()
    {
        return isGet();
    }

    public boolean isNamed(String other)
    {
        return is(other);
    }

    public String getValue()
    {
        return stringValue();
    }

    public boolean getBoolean()
    {
        return booleanValue();
    }

    public boolean getBooleanValue()
    {
        return booleanValue();
    }

    /** The value as given, untrimmed. */
    public String getData()
    {
        return value == null ? "" : value;
    }
}
