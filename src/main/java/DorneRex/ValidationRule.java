package DorneRex;

/**
 * A check of one connection property's value: it must read as the given java.sql.Types type
 * (INTEGER, BIGINT, DOUBLE or BOOLEAN); an empty value passes.
 */
public class ValidationRule
{
    private final int sqlType;

    public ValidationRule(int sqlType)
    {
        this.sqlType = sqlType;
    }

    public void check(String name, String value) throws DatabaseException
    {
        // A null or empty value passes for every type.
        if (StringUtil.isNullOrEmpty(value))
            return;
        try
        {
            switch (sqlType)
            {
                case java.sql.Types.INTEGER: Integer.parseInt(value.trim()); break;
                case java.sql.Types.BIGINT: Long.parseLong(value.trim()); break;
                case java.sql.Types.DOUBLE: Double.parseDouble(value.trim()); break;
                case java.sql.Types.BOOLEAN:
                    // Only true or false in any case, untrimmed; 1, yes and " true" fail, while
                    // the numeric types trim.
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
                        throw new NumberFormatException(value);
                    break;
                // Any other type is not checked.
                default: break;
            }
        }
        catch (NumberFormatException ex)
        {
            throw AthenaException.create("The value [{0}] of the {1} property is not valid.", value, name);
        }
    }
}
