package DorneRex;

/**
 * Makes the validation rules the registry names.
 */
public class ValidationRules
{
    /** A rule that the value reads as the java.sql.Types type. */
    public static ValidationRule ofType(int sqlType)
    {
        // Each call makes a new rule.
        return new ValidationRule(sqlType);
    }
}
