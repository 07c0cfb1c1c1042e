package DorneRex;

import java.util.Map;

/**
 * A column as a driver describes it: its type name is the driver's own and is converted to the
 * standard form before the column is shown.
 */
public class BaseColumnMetadata extends ColumnInfo
{
    public BaseColumnMetadata(Map<String, String> attributes, int sqlType)
    {
        super(attributes, sqlType);
    }

    /**
     * Always true, so the driver's type name is converted before the column is shown.
     */
    @Override
    public boolean requiresConversion()
    {
        return true;
    }
}
