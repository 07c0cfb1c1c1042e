package DorneRex;

/**
 * The Athena SQL dialect: identifiers quoted with double quotes, a doubled quote inside one.
 */
public class AthenaDialect
{
    public String quote(String identifier)
    {
        // For example, a"b becomes "a""b"; a null identifier throws NullPointerException.
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }
}
