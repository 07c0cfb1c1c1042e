package DorneRex;

/**
 * ConfigParameter under the name the archive components use.
 */
public class ConfigProperty extends ConfigParameter
{
    public ConfigProperty(String setting)
    {
        // Parses exactly as ConfigParameter; only the type name differs.
        super(setting);
    }
}
