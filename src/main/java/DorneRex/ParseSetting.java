package DorneRex;

/**
 * ConfigParameter under the name the EDI reader uses.
 */
public class ParseSetting extends ConfigParameter
{
    /**
     * Passes the setting text unchanged to ConfigParameter.
     */
    public ParseSetting(String setting)
    {
        super(setting);
    }
}
