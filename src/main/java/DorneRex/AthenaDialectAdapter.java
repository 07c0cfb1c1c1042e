package DorneRex;

/**
 * The Athena dialect as the dialect registry keeps it, under the name "Athena".
 */
public class AthenaDialectAdapter
{
    private final AthenaDialect dialect;

    public AthenaDialectAdapter(AthenaDialect dialect)
    {
        this.dialect = dialect;
    }

    public String getName()
    {
        // The name is fixed and does not depend on the wrapped dialect.
        return "Athena";
    }

    public AthenaDialect getDialect()
    {
        return dialect;
    }
}
